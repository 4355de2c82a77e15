/*
 * Exposes the consult title list, whose LiveData is created once at construction, and fetches the
 * detail for one title on each call.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class ConsultVm : ViewModel() {

    val consultList: LiveData<ApiResponse<List<String>>> =
        RetrofitHelper.service.getConsultList()

    fun getConsultDetail(title: String): LiveData<ApiResponse<String>> {
        return RetrofitHelper.service.getConsultDetail(title)
    }

}
