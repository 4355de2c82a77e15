/*
 * Pages the user's coupons in the same way as the other list ViewModels, and couponPage resets the
 * flags and sets hasMore.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.MerchVoucher
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class CouponVm : ListVm() {

    val couponList: LiveData<ApiResponse<ArrayList<MerchVoucher>>> =
        Transformations.switchMap(page) {
            // The page value only triggers this call and is not sent, so every trigger requests
            // the same list.
            RetrofitHelper.service.getCouponList(AppData.user?.userid ?: -1)
        }

    val couponPage: LiveData<ApiResponse<ArrayList<MerchVoucher>>> =
        Transformations.map(couponList) {

            refreshing.value = false
            moreLoading.value = false

            // hasMore needs code 200, non-null data and at least 10 items.
            hasMore.value = it.code == 200 && it.data != null && it.data!!.size >= 10

            it

        }
}
