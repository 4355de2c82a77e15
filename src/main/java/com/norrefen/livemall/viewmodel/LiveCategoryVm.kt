package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

/**
 * The tabs of LiveCategoryAct: live-room categories or joint-purchase categories. A request is
 * sent only when its LiveData is observed.
 */
class LiveCategoryVm : ViewModel() {
    val liveCategoryList: LiveData<ApiResponse<ArrayList<Category>>> = RetrofitHelper.service.getLiveCategory()

    val jointCategoryList: LiveData<ApiResponse<ArrayList<Category>>> = RetrofitHelper.service.getShareCategory()
}
