/*
 * Pages through the user's favourites of the given type, and collectPage updates the list flags
 * before passing each response on.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class CollectListVm(type: Int) : ListVm() {
    val collectList: LiveData<ApiResponse<ArrayList<Good>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.getFavList(AppData.user?.userid ?: -1, type, it)
    }

    val collectPage: LiveData<ApiResponse<ArrayList<Good>>> = Transformations.map(collectList) {

        refreshing.value = false
        moreLoading.value = false

        // hasMore is true only for a 200 reply with non-null data of at least 10 items, so a reply
        // with 7 items sets it to false.
        hasMore.value = it.code == 200 && it.data != null && it.data!!.size >= 10

        it

    }
}
