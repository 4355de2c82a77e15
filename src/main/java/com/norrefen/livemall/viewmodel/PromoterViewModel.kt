/*
 * Passes a name, phone and details to the service's userAgencyInfo request and returns the
 * resulting LiveData response.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData

import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class PromoterViewModel : ListVm() {
    fun userAgencyInfo(name: String, phone: String, details: String): LiveData<ApiResponse<Any>> =
        RetrofitHelper.service.userAgencyInfo(name, phone, details)
}
