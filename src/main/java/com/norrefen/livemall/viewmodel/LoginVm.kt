/*
 * Holds the account calls used by the login screens. Each method hands its arguments, unchanged,
 * to RetrofitHelper.service and returns the LiveData that call gives. The view model keeps no
 * state of its own, so callers observe the returned LiveData for each result.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norrefen.livemall.entity.Policy
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class LoginVm: ViewModel() {

    fun login(phone: String, password: String): LiveData<ApiResponse<User>> {
        return RetrofitHelper.service.login(phone, password)
    }

    fun register(phone: String, password: String, vcode: String): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.register(phone, password, vcode)
    }

    fun getSms(phone: String): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.sendSms(phone)
    }

    fun getPolicy(type: String): LiveData<ApiResponse<Policy>> {
        return RetrofitHelper.service.getPolicy(type)
    }

    /**
     * The new password comes before the current one, so callers must pass them in that order.
     */
    fun editPassword(phone: String, newPassword: String, password: String): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.editPassword(phone, newPassword, password)
    }

    fun forgot(phone: String, password: String, vcode: String): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.forgot(phone, password, vcode)
    }
}
