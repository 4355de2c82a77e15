/*
 * Forwards a single order's detail, refund, express and delivery requests to the service and
 * returns its results directly. payRefund is the only method that builds its own LiveData.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.norrefen.livemall.entity.shop.Order
import com.norrefen.livemall.net.RetrofitHelper

class OrderVm : ViewModel() {
    fun getOrderDetail(order: Order) =
        RetrofitHelper.service.getOrderDetail(order.orderid ?: "")
    fun getRefundInfo(order: Order) = RetrofitHelper.service.getRefundInfo(order.id)
    fun getRefundExpress(order: Order) = RetrofitHelper.service.getOrderExpress(order.id, 1)

    val expressCompany get() = RetrofitHelper.service.getExpressCompany()

    fun deliver(
        id: Long,
        expresssn: String,
        expressid: String,
        expressname: String,
        express: String
    ) =
        RetrofitHelper.service.send(id, expresssn, expressid, expressname, express)

    fun refund(refundid: Long, opt: Int) =
        RetrofitHelper.service.optRefund(refundid, opt)

    /**
     * The liveData block runs only once the result is observed, so a null price or orderid throws
     * at that point, not when this is called.
     */
    fun payRefund(order: Order) = liveData {
        //退款金额
        val price = order.realpayprice!!
        // Turns the price text into whole hundredths. For example, " 12.5" becomes 1250. toLong
        // cuts off any further digits, so "1.999" becomes 199. Non-numeric text throws
        // NumberFormatException.
        val p = price.trim().toBigDecimal().movePointRight(2).toLong().toString()
        emit(
            RetrofitHelper.service.payRefund(
                order.orderid!!,
                p
            )
        )
    }

    /**
     * Here a null orderid throws at once, when the method is called.
     */
    fun queryRefund(order: Order) = RetrofitHelper.service.queryRefundInfo(order.orderid!!)
}
