/*
 * Wraps the shop's payment requests for orders, bonds, refunds, auction deposits and live-room
 * fees as single calls on RetrofitHelper.service, handed to the UI as LiveData. Calls made inside
 * a liveData block run when that LiveData is first observed and emit one result. The other methods
 * return the service's LiveData unchanged.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.google.gson.JsonObject

import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.entity.PayRequest
import com.norrefen.livemall.entity.PayResult
import com.norrefen.livemall.entity.WXRequest
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper

class PayVm : ViewModel() {

    /**
     * Sends the order price in cents as a whole-number string: " 12.34" is trimmed to 12.34,
     * shifted to 1234 and sent as "1234". A third decimal is cut off, so 12.345 also sends "1234".
     * A null orderid or goodprice throws, and so does a price that is not a number.
     */
    fun pay(order: Order, type: String): LiveData<PayRequest> = liveData {
        emit(RetrofitHelper.service.pay(order.orderid!!, order.goodprice!!.trim().toBigDecimal().movePointRight(2).toLong().toString(), type))
    }

    /**
     * Converts the amount the same way as pay, but sends it through the service's pay2 call.
     */
    fun pay2(order: Order, type: String): LiveData<PayRequest> = liveData {
        emit(RetrofitHelper.service.pay2(order.orderid!!, order.goodprice!!.trim().toBigDecimal().movePointRight(2).toLong().toString(), type))
    }

    /**
     * Converts totalAmount to cents as pay does, and passes merchid last.
     */
    fun payBond(totalAmount: String, type: String, merchid:String): LiveData<PayRequest> = liveData {
        emit(RetrofitHelper.service.payBond(totalAmount.trim().toBigDecimal().movePointRight(2).toLong().toString(), type, merchid))
    }

    /**
     * Looks up a payment by the order's id. queryBond sends the same request with a merOrderId
     * that the caller already holds.
     */
    fun query(order: Order): LiveData<ApiResponse<PayResult>> {
        return RetrofitHelper.service.queryPayResult(order.orderid!!)
    }

    fun queryBond(merOrderId: String): LiveData<ApiResponse<PayResult>> {
        return RetrofitHelper.service.queryPayResult(merOrderId)
    }

    fun upload(order: Order, message: String): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.uploadPayInfo(order.orderid!!, message)
    }

    /**
     * Takes the shop Order type, not the entity Order used elsewhere here. Its price is sent in
     * cents as in pay, with no pay type.
     */
    fun payRefund(order: com.norrefen.livemall.entity.shop.Order): LiveData<PayRequest> = liveData {
        emit(RetrofitHelper.service.payRefund(order.orderid!!, order.goodprice!!.trim().toBigDecimal().movePointRight(2).toLong().toString()))
    }

    fun queryRefund(order: com.norrefen.livemall.entity.shop.Order): LiveData<ApiResponse<PayResult>> {
        return RetrofitHelper.service.queryRefundInfo(order.orderid!!)
    }

    fun payWx(order: Order): LiveData<ApiResponse<WXRequest>> {
        return RetrofitHelper.service.payWx(order.orderid!!, order.goodprice!!.trim().toBigDecimal().movePointRight(2).toLong().toString())
    }

    /**
     * Unlike payBond, this call passes merchid before the amount.
     */
    fun payWx2(totalAmount: String, merchid: String): LiveData<ApiResponse<WXRequest>> {
        return RetrofitHelper.service.payWx2(merchid, totalAmount.trim().toBigDecimal().movePointRight(2).toLong().toString())
    }

    fun getOrderPrice(order: Order): LiveData<ApiResponse<Any>> {
        return RetrofitHelper.service.getOrderPrice(order.orderid!!, order.goodprice!!.trim().toBigDecimal().movePointRight(2).toLong().toString())
    }

    /**
     * An auction deposit for a good (falsify in yuan): WeChat answers its pay fields plus
     * falsifyId, the other channels a PayRequest; falsifyQuery answers 200 once it is paid.
     */
    fun wxPayfalsify(goodid: Long, goodstype: Int, falsify: String?): LiveData<ApiResponse<JsonObject>> =
        RetrofitHelper.service.wxPayfalsify(goodid, goodstype, falsify)

    /**
     * Unlike wxPayfalsify, this call runs inside a liveData block and emits a PayRequest. The
     * deposit amount is sent as given.
     */
    fun zfbFalsify(payType: String, goodid: Long, goodstype: Int, falsify: String?): LiveData<PayRequest> = liveData {
        emit(RetrofitHelper.service.zfbFalsify(payType, goodid, goodstype, falsify))
    }

    fun falsifyQuery(merOrderId: String): LiveData<ApiResponse<Any>> = RetrofitHelper.service.falsifyQuery(merOrderId)

    /**
     * The shop bond top-up (marginRenew) or the fee of bond record tagId (marginRenew2); type 1 is
     * WeChat. The result is checked with queryBond.
     */
    fun marginRenew(type: Int, merchid: String, falsify: String?): LiveData<ApiResponse<JsonObject>> =
        RetrofitHelper.service.marginRenew(type, merchid, falsify)

    fun marginRenew2(tagId: Int, type: Int, merchid: String, falsify: String?): LiveData<ApiResponse<JsonObject>> =
        RetrofitHelper.service.marginRenew2(tagId, type, merchid, falsify)

    /**
     * The live-room fee: type 1 WeChat, 0 Alipay, 2 UnionPay; payLiveIsOrder answers 200 once paid.
     */
    fun payLive(type: Int, merchid: String, falsify: String): LiveData<ApiResponse<JsonObject>> =
        RetrofitHelper.service.payLive(type, merchid, falsify)

    /**
     * Sends the same payLive request as payLive, so only type picks the channel.
     */
    fun zfbPayLive(type: Int, merchid: String, falsify: String): LiveData<ApiResponse<JsonObject>> =
        RetrofitHelper.service.payLive(type, merchid, falsify)

    fun payLiveIsOrder(merOrderId: String): LiveData<ApiResponse<Any>> = RetrofitHelper.service.payLiveIsOrder(merOrderId)

}
