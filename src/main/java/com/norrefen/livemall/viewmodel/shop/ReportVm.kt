/*
 * Issues the shop's report requests through RetrofitHelper.service and returns each call's
 * LiveData for the report screens to observe. Every method sends the current shop id and falls
 * back to -1 when AppData.user is null, so none of them throws without a user. Each request starts
 * when its method is called.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.LiveData
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Duration
import com.norrefen.livemall.entity.shop.Finance
import com.norrefen.livemall.entity.shop.ReportDay
import com.norrefen.livemall.entity.shop.ReportLive
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.ListVm

/**
 * The shop's reports. The range reports take "yyyy-MM-dd HH:mm:ss" bounds; the paging flags of
 * ListVm are observed by the report screens but nothing pages these lists.
 */
class ReportVm : ListVm() {
    fun getFinanceReport(): LiveData<ApiResponse<Finance>> {
        return RetrofitHelper.service.getFinanceReport(AppData.user?.myShopId ?: -1)
    }

    fun getLiveReport(): LiveData<ApiResponse<Duration>> {
        return RetrofitHelper.service.getMerchReport(AppData.user?.myShopId ?: -1)
    }

    fun staticLiveNumList(timeStart: String, timeEnd: String): LiveData<ApiResponse<ReportLive>> =
        RetrofitHelper.service.staticLiveNumList(AppData.user?.myShopId ?: -1, timeStart, timeEnd)

    /**
     * Unlike the other range calls, both bounds here may be null and are passed on as null.
     */
    fun dayLiveNumList(timeStart: String?, timeEnd: String?): LiveData<ApiResponse<ReportDay>> =
        RetrofitHelper.service.dayLiveNumList(AppData.user?.myShopId ?: -1, timeStart, timeEnd)

    /**
     * The result is typed Any?, so the caller must read the response body itself; type is
     * forwarded unchanged.
     */
    fun getMerLiveReportList(type: Int, timeStart: String, timeEnd: String): LiveData<ApiResponse<Any?>> =
        RetrofitHelper.service.getMerLiveReportList(AppData.user?.myShopId ?: -1, type, timeStart, timeEnd)

    fun getAuditLiveList(type: Int, timeStart: String, timeEnd: String): LiveData<ApiResponse<Any?>> =
        RetrofitHelper.service.getAuditLiveList(AppData.user?.myShopId ?: -1, type, timeStart, timeEnd)
}
