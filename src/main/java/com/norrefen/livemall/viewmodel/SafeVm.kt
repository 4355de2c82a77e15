/*
 * Sets a payment password for the current user, checked by ID card number and name, through the
 * network service.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class SafeVm: ViewModel() {

    fun setPayPassword(idcard: String, name: String, paypassword: String): LiveData<ApiResponse<Any>> {
        // When AppData.user or its userid is null, -1 is sent as the user id, and nothing stops
        // the request locally.
        return RetrofitHelper.service.setPayPassword(AppData.user?.userid?:-1L, idcard, name, paypassword)
    }

}
