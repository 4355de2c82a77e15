/*
 * Loads the shop's chipped list for one status; each page change reloads the whole list, since the
 * page value is not sent, and chippedPage clears the loading flags and always sets hasMore false.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.ListVm

class ChippedListVm(status: Int) : ListVm() {
    private val chippedList = Transformations.switchMap(page) {
        RetrofitHelper.service.getChippedList(AppData.user?.myShopId?:-1, status)
    }

    val chippedPage = Transformations.map(chippedList) {
        refreshing.value = false
        moreLoading.value = false
        hasMore.value = false
        it
    }
}
