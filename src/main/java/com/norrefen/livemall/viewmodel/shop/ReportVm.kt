package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Duration
import com.norrefen.livemall.entity.shop.Finance
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class ReportVm : ViewModel() {
    /**
     * With no signed-in user, shop id -1 is sent instead of throwing, as in getLiveReport.
     */
    fun getFinanceReport(): LiveData<ApiResponse<Finance>> {
        return RetrofitHelper.service.getFinanceReport(AppData.user?.myShopId ?: -1)
    }

    fun getLiveReport(): LiveData<ApiResponse<Duration>> {
        return RetrofitHelper.service.getMerchReport(AppData.user?.myShopId ?: -1)
    }
}
