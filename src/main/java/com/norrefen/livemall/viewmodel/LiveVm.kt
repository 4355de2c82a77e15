/*
 * Gives the viewer side of one room its server requests; those about the room use the id passed
 * in, and the detail and follow calls send -1 as the user id when nobody is signed in. liveRoom
 * and watchnum are created once with the ViewModel, while each other request member starts a new
 * request on every call or read.
 */
package com.norrefen.livemall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.RetrofitHelper
import kotlinx.coroutines.delay
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 观众端直播间: one room, keyed by its liveid through LiveVmFactory. The shop side's room is
 * viewmodel.shop.LiveVm.
 */
class LiveVm(val id: Long) : ViewModel() {

    /**
     * Two decimals rounded half up, e.g. 2.125 gives "2.13" and 3 gives "3.00".
     */
    val decimalFormat = DecimalFormat("0.00").apply {
        roundingMode = RoundingMode.HALF_UP
    }

    val liveRoom = RetrofitHelper.service.getLiveDetail(id, AppData.user?.userid ?: -1)

    // Polls the viewer count every 15 seconds while observed
    val watchnum = liveData {
        // The block waits before its first emit, so the first count arrives 15 seconds after
        // observation starts; the loop ends only when the liveData builder cancels it.
        while (true) {
            delay(15000L)
            emit(RetrofitHelper.service.getWatchnum(id))
        }
    }

    val shareGoods get() = RetrofitHelper.service.getShareGoods(id)

    fun getLiveGood(type: Int) = RetrofitHelper.service.getLiveGood(id, type)

    fun getLiveGoods(type: Int) = RetrofitHelper.service.getLiveGoods(id, type)

    fun getSharingList(merchid: Long, status: Int) =
        RetrofitHelper.service.getSharingList(id, merchid, status)

    fun getLatestPrice(goodid: Long) = RetrofitHelper.service.getLatestPrice(goodid)

    fun offerLive(goodid: Long, price: String) = RetrofitHelper.service.offerLive(goodid, price)

    fun getLotsResult(goodid: Long) = RetrofitHelper.service.getLotsResult(goodid)

    /**
     * 关注直播间 (type 0)
     */
    fun followLive() = RetrofitHelper.service.doFollow(AppData.user?.userid ?: -1, 0, id)

    /**
     * 关注店铺 (type 1)
     */
    fun followMerch(merchid: Long) = RetrofitHelper.service.doFollow(AppData.user?.userid ?: -1, 1, merchid)
}
