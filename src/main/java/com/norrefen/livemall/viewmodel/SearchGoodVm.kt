/*
 * Runs a paged goods search, and each result it maps back resets the inherited loading flags.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.Transformations
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper

class SearchGoodVm: ListVm() {

    /**
     * This is read only when page changes, so set it before posting a new page value.
     */
    var keyword = ""

    val resultList = Transformations.switchMap(page) { RetrofitHelper.service.searchGood(keyword, it) }

    val resultPage = Transformations.map(resultList) {
        refreshing.value = false
        moreLoading.value = false
        // More pages are expected only after a 200 response with at least PAGESIZE items, so an
        // empty or short page stops paging.
        hasMore.value = it.code == 200 && it.data != null && (it.data?.size ?: 0) >= PAGESIZE
        it
    }

}
