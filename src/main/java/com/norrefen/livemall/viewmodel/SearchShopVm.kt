/*
 * Runs a paged shop search on the inherited page value and settles the loading and hasMore flags
 * on each mapped result.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.Transformations
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper

class SearchShopVm: ListVm() {

    /**
     * This must be assigned before page changes, because the request reads it only at that moment.
     */
    var keyword = ""

    val resultList = Transformations.switchMap(page) { RetrofitHelper.service.searchShop(keyword, it) }

    val resultPage = Transformations.map(resultList) {
        refreshing.value = false
        moreLoading.value = false
        // A full page of at least PAGESIZE items on code 200 leaves hasMore true, and anything
        // else ends paging.
        hasMore.value = it.code == 200 && it.data != null && (it.data?.size ?: 0) >= PAGESIZE
        it
    }

}
