package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.ViewModel
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Coupon
import com.norrefen.livemall.net.RetrofitHelper

class CouponVm : ViewModel() {
    fun getCouponList() = RetrofitHelper.service.getCouponList2(AppData.user?.myShopId ?: -1)
    /**
     * Only these coupon fields are sent. The shop id falls back to -1 without a user.
     */
    fun addCoupon(coupon: Coupon) =
        RetrofitHelper.service.addCoupon(
            AppData.user?.myShopId ?: -1,
            coupon.useprice, coupon.rate, coupon.start_date, coupon.end_date, coupon.num
        )
}
