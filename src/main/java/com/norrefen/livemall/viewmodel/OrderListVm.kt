/*
 * Loads the current user's orders of one status type page by page. It also fetches five fixed
 * status lists when it is constructed. Paging is driven by ListVm's page: each new page value
 * starts a request through switchMap, and orderPage then resets the loading flags and works out
 * whether to offer more.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.Transformations
import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.RetrofitHelper

class OrderListVm(type: Int) : ListVm() {
    /**
     * These properties start their requests during construction, in declaration order, always for
     * page 1, with -1 as the user id when nobody is logged in.
     */
    val orderListUnPay = RetrofitHelper.service.getOrderList(0, AppData.user?.userid ?: -1, 1)
    val orderListUnSend = RetrofitHelper.service.getOrderList(1, AppData.user?.userid ?: -1, 1)
    val orderListUnRece = RetrofitHelper.service.getOrderList(2, AppData.user?.userid ?: -1, 1)
    val orderListUnRemark = RetrofitHelper.service.getOrderList(3, AppData.user?.userid ?: -1, 1)
    val orderListUnResolve = RetrofitHelper.service.getOrderList(6, AppData.user?.userid ?: -1, 1)

    /**
     * switchMap drops the previous page's source, so only the latest page's result reaches
     * orderList.
     */
    val orderList = Transformations.switchMap(page) {
        println("type->$type")
        println("userid->${AppData.user?.userid}")
        RetrofitHelper.service.getOrderList(type, AppData.user?.userid ?: -1, it)
    }

    /**
     * orderPage updates the flags only while something observes it; the response itself passes
     * through unchanged.
     */
    val orderPage = Transformations.map(orderList) {
        refreshing.value = false
        moreLoading.value = false
        // A full page of 10 orders means more may follow
        hasMore.value = it.code == 200 && it.data != null && it.data!!.size >= 10
        it
    }

    fun remind(order: Order) = RetrofitHelper.service.remindSend(order.id)
    fun receive(order: Order) = RetrofitHelper.service.receive(order.id)
}
