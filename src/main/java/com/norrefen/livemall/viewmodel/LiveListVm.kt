/*
 * Each value set on the inherited page starts a getLiveList request for that page, and livePage
 * folds each answer into the ListVm flags.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.norrefen.livemall.entity.LiveCategory
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper

/**
 * Live rooms of one category (live/list); categoryId -1 is the followed rooms, -2 the hot ones.
 */
class LiveListVm(categoryId: Int) : ListVm() {

    val liveList: LiveData<ApiResponse<LiveCategory>> = Transformations.switchMap(page) {
        RetrofitHelper.service.getLiveList(categoryId.toString(), 0, it)
    }

    /**
     * The flags are reset only while livePage itself is observed, not liveList alone; a non-200
     * answer, a null list or a page shorter than PAGESIZE makes hasMore false, so loadMore then
     * does nothing.
     */
    val livePage: LiveData<ApiResponse<LiveCategory>> = Transformations.map(liveList) {
        refreshing.value = false
        moreLoading.value = false
        hasMore.value = it.code == 200 && (it.data?.list?.size ?: 0) >= PAGESIZE
        it
    }
}
