/*
 * Sends a new coupon's form values, as given, to the coupon-creation request and hands back its
 * LiveData. The shop id comes from AppData.user, falling back to -1 when there is no user or
 * myShopId is null; no field is checked here.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class CouponCreateVm : ViewModel() {
    fun addCouponNew(
        couponName: String,
        couponValue: String,
        minAmount: String,
        useStartTime: String,
        useEndTime: String,
        personLimitNum: String,
        totalLimitNum: String,
        productType: Int,
        goodsType: Int,
        couponType: Int
    ): LiveData<ApiResponse<Any>> =
        RetrofitHelper.service.addCouponNew(
            AppData.user?.myShopId?:-1,
            couponName,
            couponValue,
            minAmount,
            useStartTime,
            useEndTime,
            personLimitNum,
            totalLimitNum,
            productType,
            goodsType,
            couponType
        )

}
