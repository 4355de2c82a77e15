/*
 * Requests the top categories and top images when the view model is built; getChildList fetches a
 * category's secondary categories by its id on each call.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel

import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.net.RetrofitHelper

class FilterCategoryVm:ViewModel() {
    val parentList= RetrofitHelper.service.getTopCategory()
    val topImg = RetrofitHelper.service.getTopImg(4)
    fun getChildList(category: Category)=RetrofitHelper.service.getSecondaryCategory(category.id)
}
