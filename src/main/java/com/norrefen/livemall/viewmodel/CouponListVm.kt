/*
 * Loads the user's coupons of one type page by page: each new page value starts a request, and
 * each result resets the loading flags.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Coupon
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class CouponListVm(var type: Int) : ListVm() {

    val couponList: LiveData<ApiResponse<ArrayList<Coupon>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.memberCouponList(AppData.user?.userid ?: -1, type, it)
    }

    val couponPage: LiveData<ApiResponse<ArrayList<Coupon>>> = Transformations.map(couponList) {
        refreshing.value = false
        moreLoading.value = false
        // 10 items means more may follow, while 7 items, null data (-1) or a non-200 code clear
        // it.
        hasMore.value = it.code == 200 && (it.data?.size ?: -1) >= 10
        it
    }
}
