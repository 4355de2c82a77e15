/*
 * Fetches express information for the id and type given at construction, creating the request
 * LiveData once.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class ExpressVm(id: Long, type: Int) : ListVm() {

    val expressInfo: LiveData<ApiResponse<Any>> = RetrofitHelper.service.getOrderExpress(id, type)
}
