/*
 * Loads the order list of the signed-in user's shop, one page at a time, filtered by the order
 * type passed to the constructor. Each new value of the inherited page LiveData starts a fetch
 * through switchMap. orderPage passes each response on, and as it does so it clears the refresh
 * and load-more flags and decides whether another page may exist.
 */
package com.norrefen.livemall.viewmodel.shop

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Order
import com.norrefen.livemall.entity.shop.Page
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.ApiService.Companion.PAGESIZE
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.ListVm

class OrderListVm(var type: Int) : ListVm() {
    /**
     * switchMap drops the previous request when page changes, so only the latest page's response
     * reaches orderPage. With no user the shop id is -1. Type 0 sends an empty string, and any
     * other type sends its digits, so 3 becomes "3".
     */
    private val orderList: LiveData<ApiResponse<Page<Order>>> = Transformations.switchMap(page) {
        RetrofitHelper.service.getMerchOrderList(
            AppData.user?.myShopId ?: -1,
            if(type==0) "" else type.toString() ,
            it
        )
    }
    val orderPage = Transformations.map(orderList) {
        // The flags are reset on every response, error responses included, and only while
        // orderPage has an observer.
        refreshing.value = false
        moreLoading.value = false
        val data = it.data
        // A page with fewer than PAGESIZE items, a non-200 code or null data stops further paging.
        hasMore.value = (it.code == 200 && data != null && data.list.size >= PAGESIZE)
        it
    }
    val expressCompany get() = RetrofitHelper.service.getExpressCompany()
    fun deliver(id:Long,expresssn:String,expressid:String,expressname:String,express:String) = RetrofitHelper.service.send(id,expresssn,expressid,expressname,express)
    fun refund(refundid: Long,opt:Int) = RetrofitHelper.service.optRefund(refundid, opt)
}
