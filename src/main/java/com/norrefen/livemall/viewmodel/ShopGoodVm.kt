/*
 * Pages through one shop's goods, filtered by type and merchid, and updates the inherited loading
 * flags as each page arrives.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.Transformations
import com.norrefen.livemall.net.RetrofitHelper

class ShopGoodVm(type: Int, merchid: Long): ListVm() {

    val goodList = Transformations.switchMap(page) { RetrofitHelper.service.getShopGood(merchid, type, it) }

    val goodPage = Transformations.map(goodList) {
        refreshing.value = false
        moreLoading.value = false
        // Paging continues only when a 200 response holds at least 1000 items, not PAGESIZE.
        hasMore.value = it.code == 200 && it.data != null && (it.data?.size ?: 0) >= 1000
        it
    }
}
