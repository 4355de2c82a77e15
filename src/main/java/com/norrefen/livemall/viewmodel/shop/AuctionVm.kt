/*
 * Pages the shop's auction list: each new value of page re-runs getAuctionList2 with myShopId,
 * type + 1 as text (type 0 sends "1") and the page. auctionPage, while observed, clears both
 * loading flags and sets hasMore only for a code-200 answer holding at least PAGESIZE items.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.ListVm

class AuctionVm(type: Int) : ListVm() {
    private val auctionList = Transformations.switchMap(page) {
        RetrofitHelper.service.getAuctionList2(
            AppData.user?.myShopId ?: -1, (type + 1).toString(), it)
    }

    val auctionPage = Transformations.map(auctionList) {
        refreshing.value = false
        moreLoading.value = false
        // A full page of 10 means more items may follow
        hasMore.value = it.code == 200 && it.data != null && it.data!!.list.size >= PAGESIZE
        it
    }

    fun shelf(id: Long, type: Int) = RetrofitHelper.service.shelf(id, type)
}
