/*
 * Each change of page starts a new request for that page through switchMap. jointPage then passes
 * the response on after clearing the loading flags and updating hasMore. The flags change only
 * while jointPage is observed, because map runs only for active observers.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.norrefen.livemall.entity.LiveCategory
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper

/**
 * Joint-purchase rooms of one category (share/list); categoryId -1 is the followed ones, -2 the hot ones.
 */
class JointListVm(categoryId: Int) : ListVm() {

    val jointList: LiveData<ApiResponse<LiveCategory>> = Transformations.switchMap(page) {
        // it is the page number taken from page.
        RetrofitHelper.service.getShareCategoryList(categoryId.toString(), 0, it)
    }

    val jointPage: LiveData<ApiResponse<LiveCategory>> = Transformations.map(jointList) {
        refreshing.value = false
        moreLoading.value = false
        // Load-more stays on only for a 200 response holding at least PAGESIZE rows; a short page,
        // a null list or any other code turns it off.
        hasMore.value = it.code == 200 && (it.data?.list?.size ?: 0) >= PAGESIZE
        it
    }
}
