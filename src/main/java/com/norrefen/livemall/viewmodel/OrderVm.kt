/*
 * Gives order screens direct access to the service calls for product detail, user info, order
 * submission, order details and order actions. Most calls take the user id from AppData and send
 * -1 when no user is logged in. generOrder is the exception: it needs a logged-in user.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.RetrofitHelper

class OrderVm : ViewModel() {
    /**
     * Despite its name, this fetches the product detail for goodid.
     */
    fun refreshCoupon(goodid: Long) =
            RetrofitHelper.service.getGoodDetail(goodid)

    /**
     * Requested once, when the view model is constructed.
     */
    val userInfo = RetrofitHelper.service.getUserInfo(AppData.user?.userid ?: -1)

    fun submitOrder(addressid: Long, couponid: String, merchid: Long, goodid: Long, num: Int, price: Float) =
            RetrofitHelper.service.submitOrder(addressid, couponid, merchid, goodid, AppData.user?.userid ?: -1, num, price)

    fun submitJoint(addressid: Long, merchid: Long, goodid: Long, num: Int, price: Float, isprepay: Int) =
            RetrofitHelper.service.submitJoint(addressid, merchid, goodid, AppData.user?.userid
                    ?: -1, num, price, isprepay)

    fun getOrderDict() = RetrofitHelper.service.getOrderDict()

    /**
     * An order with no orderid is queried with an empty string.
     */
    fun getOrderDetail(order: Order) = RetrofitHelper.service.getOrderDetail(order.orderid ?: "")
    fun remind(order: Order) = RetrofitHelper.service.remindSend(order.id)
    fun receive(order: Order) = RetrofitHelper.service.receive(order.id)
    /**
     * Unlike the other calls, this uses !!, so it throws if no user is logged in.
     */
    fun generOrder(liveid: Long, goodid: Long) = RetrofitHelper.service.generOrder2(liveid, goodid, AppData.user!!.userid)

}
