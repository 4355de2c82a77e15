/*
 * Lists the user's shared orders for the status given at construction, re-requesting them on every
 * page change. jointPage passes each result through after clearing both loading flags and setting
 * hasMore to false.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class MyJointVm(status: Int): ListVm() {
    val jointList: LiveData<ApiResponse<List<Order>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.getMyShareList(AppData.user?.userid ?: -1, status)
    }

    val jointPage: LiveData<ApiResponse<List<Order>>> = Transformations.map(jointList) {
        refreshing.value = false
        moreLoading.value = false
        hasMore.value = false
        return@map it
    }
}
