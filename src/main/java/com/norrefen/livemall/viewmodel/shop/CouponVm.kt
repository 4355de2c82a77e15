package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Coupon
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.ListVm

/**
 * The shop's old-kind coupons (getCouponList, addCoupon) and the paged lists of the newer kind:
 * the shop's own (couponPage), the buyer's coupon centre, the buyer's coupons for an order
 * (couponSubmitPage, filtered by merchId, productType, goodsType, productPrice) and the buyer's
 * coupons (newCenterPage). type is the factory argument; no list depends on it.
 */
class CouponVm(var type: Int = 0) : ListVm() {
    var merchId: Long = 0
    var productType: Int = 0
    var goodsType: Int = 0
    var productPrice: String? = null

    fun getCouponList() = RetrofitHelper.service.getCouponList2(AppData.user?.myShopId ?: -1)
    /**
     * Only these coupon fields are sent. The shop id falls back to -1 without a user.
     */
    fun addCoupon(coupon: Coupon) =
        RetrofitHelper.service.addCoupon(
            AppData.user?.myShopId ?: -1,
            coupon.useprice, coupon.rate, coupon.start_date, coupon.end_date, coupon.num
        )

    fun delectCoupon(id: Long) = RetrofitHelper.service.deleteCoupon(AppData.user?.myShopId ?: -1, id)

    /**
     * Takes coupon id for the signed-in buyer.
     */
    fun memberGetCouponList(id: Long) = RetrofitHelper.service.receiveCoupon(AppData.user?.userid ?: -1, id)

    val couponPage = paged(Transformations.switchMap(page) {
        RetrofitHelper.service.getShopCouponList(AppData.user?.myShopId ?: -1, it)
    })

    val couponCenterPage = paged(Transformations.switchMap(page) {
        RetrofitHelper.service.getCouponCenter(AppData.user?.userid ?: -1, merchId, it)
    })

    val couponOrderShopPage = couponCenterPage

    val couponSubmitPage = paged(Transformations.switchMap(page) {
        RetrofitHelper.service.getUsableCoupons(AppData.user?.userid ?: -1, merchId, productType, goodsType, productPrice, it)
    })

    val newCenterPage = paged(Transformations.switchMap(page) {
        RetrofitHelper.service.memberCouponList(AppData.user?.userid ?: -1, 0, it)
    })

    /**
     * Clears the loading flags on every answer; more pages only after a full page of 10.
     */
    private fun paged(list: LiveData<ApiResponse<ArrayList<Coupon>>>): LiveData<ApiResponse<ArrayList<Coupon>>> =
        Transformations.map(list) {
            refreshing.value = false
            moreLoading.value = false
            hasMore.value = it.code == 200 && (it.data?.size ?: -1) >= 10
            it
        }

    class CouponVmFactory(var type: Int) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            if (CouponVm::class.java.isAssignableFrom(modelClass)) CouponVm(type) as T else super.create(modelClass)
    }
}
