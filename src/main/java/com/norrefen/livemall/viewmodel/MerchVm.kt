/*
 * Keeps the detail LiveData for one merchId, requested at construction, plus a nullable merch slot
 * for the screen. doFollow sends the logged-in user's id, or -1 when no user is set.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Merch
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class MerchVm(var merchId: Long): ViewModel() {
    val detail = RetrofitHelper.service.getShopDetail(merchId)

    var merch: Merch? = null

    fun doFollow(id: Long): LiveData<ApiResponse<Any>> {
       return RetrofitHelper.service.doFollow(AppData.user?.userid ?: -1, 1,id)
    }
}
