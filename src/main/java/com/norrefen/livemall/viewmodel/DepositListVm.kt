/*
 * Serves deposit screens with paged deposit lists for one status, by user or by shop, unpaged shop
 * margin and payment summaries, and one-shot refund, detail and upload calls. Each list
 * re-requests through switchMap whenever the inherited page changes. Its paired map resets the
 * inherited loading flags, but only while that mapped LiveData is observed. Most refund amounts go
 * out multiplied by 100.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Deposit
import com.norrefen.livemall.entity.PayRequest
import com.norrefen.livemall.entity.shop.PaymentInfo
import com.norrefen.livemall.entity.shop.ShopAssert
import com.norrefen.livemall.entity.shop.ShopDeposit
import com.norrefen.livemall.entity.shop.ShopPayment
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper
import okhttp3.MultipartBody

class DepositListVm(var status: Int) : ListVm() {

    /**
     * Sends the user id, or -1 when there is no user; depositMineList below sends the shop id
     * instead.
     */
    val depositList: LiveData<ApiResponse<ArrayList<Deposit>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.getFalsifyList(status,it, AppData.user?.userid ?: -1)
    }

    val depositPage: LiveData<ApiResponse<ArrayList<Deposit>>> = Transformations.map(depositList) {
        refreshing.value = false
        moreLoading.value = false
        // A page counts as full when at least PAGESIZE items come back with code 200; null data
        // counts as -1, so loading stops.
        hasMore.value = it.code == 200 && (it.data?.size ?: -1) >= PAGESIZE
        it
    }

    val depositMineList: LiveData<ApiResponse<ArrayList<Deposit>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.getMerchList(status,it,AppData.user?.myShopId ?: -1)
    }

    val depositMinePage: LiveData<ApiResponse<ArrayList<Deposit>>> = Transformations.map(depositMineList) {
        refreshing.value = false
        moreLoading.value = false
        hasMore.value = it.code == 200 && (it.data?.size ?: -1) >= PAGESIZE
        it
    }

    val depositShopList: LiveData<ApiResponse<ArrayList<ShopPayment>>> = Transformations.switchMap(page) {
        // The page number is ignored, so every page change repeats the same request; with no user
        // or no shop id, the !! throws when the page emits.
        RetrofitHelper.service.marginList(AppData.user!!.myShopId!!,2)
    }

    val depositShopPage: LiveData<ApiResponse<ArrayList<ShopPayment>>> = Transformations.map(depositShopList) {
        refreshing.value = false
        moreLoading.value = false
        // The list carries no page, so it is a single page and load-more stops after it.
        hasMore.value = false
        it
    }

    val paymentInfoList: LiveData<ApiResponse<ArrayList<PaymentInfo>>> = Transformations.switchMap(page) {
        // As above, the page only triggers a reload, and the shop id must be present.
        RetrofitHelper.service.merSumList(AppData.user!!.myShopId!!)
    }

    val paymentInfoPage: LiveData<ApiResponse<ArrayList<PaymentInfo>>> = Transformations.map(paymentInfoList) {
        refreshing.value = false
        moreLoading.value = false
        hasMore.value = false
        it
    }

    fun payRefund(falsifyId: String, refundAmount: String): LiveData<PayRequest> = liveData {
        // The conversion runs inside the coroutine once the result is observed: " 12.34 " trims to
        // 12.34 and becomes "1234", and "12.345" gives 1234.5, cut to "1234"; non-numeric text
        // throws NumberFormatException.
        emit(RetrofitHelper.service.falsifyRefund3(falsifyId, refundAmount.trim().toBigDecimal().movePointRight(2).toLong().toString() ))
    }

    /**
     * Unlike payRefund, the amount is converted at call time, so bad input throws here; the
     * service returns the LiveData directly.
     */
    fun payRefund2(falsifyId: String, refundAmount: String): LiveData<ApiResponse<Any>> = RetrofitHelper.service.falsifyRefund(falsifyId, refundAmount.trim().toBigDecimal().movePointRight(2).toLong().toString() )

    fun falsifyDetail(falsifyId: String): LiveData<ApiResponse<ShopDeposit>> = RetrofitHelper.service.falsifyDetail(falsifyId)

    fun merSumTake(): LiveData<ApiResponse<ShopAssert>> = RetrofitHelper.service.merSumTake(AppData.user!!.myShopId!!)

    /**
     * The amount is sent as typed, without the times-100 conversion the other refund calls apply.
     */
    fun falsifyRefundNew1(falsifyId: String, refundAmount: String,imgs:String,description:String): LiveData<ApiResponse<Any>> =   RetrofitHelper.service.falsifyRefundNew1(falsifyId, refundAmount,imgs,description )

    fun falsifyRefundNew2(falsifyId: String, refundAmount: String,description:String): LiveData<ApiResponse<Any>> =  RetrofitHelper.service.falsifyRefundNew2(falsifyId, refundAmount,description )

    fun merchRefund(status:Int,falsifyId: String, refundAmount: String): LiveData<ApiResponse<Any>> = RetrofitHelper.service.merchRefund(status,falsifyId,refundAmount.trim().toBigDecimal().movePointRight(2).toLong().toString())

    fun merchRefund2(status:Int,falsifyId: String, refundAmount: String,refusal_instructions:String): LiveData<ApiResponse<Any>> = RetrofitHelper.service.merchRefund2(status,falsifyId,refundAmount.trim().toBigDecimal().movePointRight(2).toLong().toString(),refusal_instructions)

    /**
     * Sends all parts in one request under the fixed "feedback" tag, and the result holds one list
     * of strings.
     */
    fun upload(files: List<MultipartBody.Part>): LiveData<ApiResponse<ArrayList<String>>> = RetrofitHelper.service.uploadFiles(files,"feedback")

}
