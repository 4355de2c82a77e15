/*
 * Calls the service for the merchandise categories and the top carousel images once, at
 * construction. It keeps both LiveData so they last as long as the view model.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norrefen.livemall.entity.Carousel
import com.norrefen.livemall.entity.MerchCategory
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class MerchCategoryVm: ViewModel() {

    val categoryList: LiveData<ApiResponse<MerchCategory>> = RetrofitHelper.service.getMerchCategory()
    val topImg: LiveData<ApiResponse<Carousel>> = RetrofitHelper.service.getTopImg(3)
}
