/*
 * Pages the current user's messages: each page emission requests that page, and messagePage resets
 * the refreshing and loading flags before passing the result on.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.ListVm

class MessageVm : ListVm() {
    private val messageList = Transformations.switchMap(page) {
        RetrofitHelper.service.getMessageList2(AppData.user?.userid ?: -1, it)
    }

    val messagePage = Transformations.map(messageList) {
        refreshing.value = false
        moreLoading.value = false
        // More pages are assumed only when a 200 response holds at least PAGESIZE messages.
        hasMore.value = it.code == 200 && it.data != null && it.data!!.size >= PAGESIZE
        it
    }

    fun deleteMessage(sendid: Long) =
        RetrofitHelper.service.deleteMessage(sendid, AppData.user?.userid ?: -1)
}
