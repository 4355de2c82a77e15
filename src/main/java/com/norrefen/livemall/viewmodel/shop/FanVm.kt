/*
 * Pages the shop's followers: each page value re-runs getFollowList2 with myShopId (-1 when null),
 * and fanPage clears both loading flags and keeps hasMore only for a code-200 answer with at least
 * 10 items.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.ListVm

class FanVm : ListVm() {
    private val fanList = Transformations.switchMap(page) {
        RetrofitHelper.service.getFollowList2(
            AppData.user?.myShopId ?: -1,
            it
        )
    }

    val fanPage = Transformations.map(fanList) {
        refreshing.value = false
        moreLoading.value = false
        // A full page of 10 means more items may follow
        hasMore.value = it.code == 200 && it.data != null && it.data!!.list.size >= 10
        it
    }
}
