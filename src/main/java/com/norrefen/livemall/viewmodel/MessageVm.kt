package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Message
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import java.text.SimpleDateFormat

class MessageVm: ListVm() {

    /**
     * Every page change reissues the request. Without a logged-in user, -1 is sent as the user id.
     */
    val messageList: LiveData<ApiResponse<List<Message>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.getMessageList(AppData.user?.userid ?: -1)
    }

    /**
     * This map runs only while messagePage is observed, so the loading flags reset only for an
     * observer.
     */
    val messagePage: LiveData<ApiResponse<List<Message>>> = Transformations.map(messageList) {
        refreshing.value = false
        moreLoading.value = false
        // The list carries no page, so it is a single page and load-more stops after it.
        hasMore.value = false
        it
    }

    fun getMessageDetail(sendid: Long): LiveData<ApiResponse<List<Message>>> {
        return RetrofitHelper.service.getMessageDetail(sendid, AppData.user?.userid ?: -1)
    }

    fun deleteMessage(sendid: Long): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.deleteMessage(sendid, AppData.user?.userid ?: -1)
    }

    /**
     * SimpleDateFormat is not thread-safe, so use it from one thread only.
     */
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    var message: Any? = null
}
