/*
 * Runs a paged live search over the inherited page value and clears the loading flags as each
 * result is mapped.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.Transformations
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper

class SearchLiveVm: ListVm() {

    /**
     * switchMap captures this when page emits, so a new keyword takes effect only with the next
     * page value.
     */
    var keyword = ""

    val resultList = Transformations.switchMap(page) { RetrofitHelper.service.searchLive(keyword, it) }

    val resultPage = Transformations.map(resultList) {
        refreshing.value = false
        moreLoading.value = false
        // A non-200 code, null data or fewer than PAGESIZE items sets hasMore false.
        hasMore.value = it.code == 200 && it.data != null && (it.data?.size ?: 0) >= PAGESIZE
        it
    }

}
