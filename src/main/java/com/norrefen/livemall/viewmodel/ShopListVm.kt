/*
 * Pages through the shops of one category, clears the inherited loading flags for each result and
 * fetches a top image set alongside.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.Transformations
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper

class ShopListVm(categoryid: Int): ListVm() {

    val shopList = Transformations.switchMap(page) {
        println(categoryid + it)
        RetrofitHelper.service.getShopList(categoryid, it)
    }

    val shopPage = Transformations.map(shopList) {
        refreshing.value = false
        moreLoading.value = false
        hasMore.value = it.code == 200 && it.data != null && (it.data?.size ?: 0) >= PAGESIZE
        it
    }

    /**
     * This is requested once at construction rather than per page, so a list refresh does not
     * reload it.
     */
    val topImg = RetrofitHelper.service.getTopImg(3)

}
