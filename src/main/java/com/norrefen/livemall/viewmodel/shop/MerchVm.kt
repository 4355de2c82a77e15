/*
 * Merchant profile view model for the current user's shop, using -1 when no user is set; it
 * fetches and saves the shop info and checks its live room.
 */
package com.norrefen.livemall.viewmodel.shop

import com.norrefen.livemall.AppData
import com.norrefen.livemall.entity.shop.Merch
import com.norrefen.livemall.net.RetrofitHelper

class MerchVm : PhotoVm() {
    /**
     * Declared with get(), so each read builds a new request instead of reusing one.
     */
    val merchInfo get() = RetrofitHelper.service.getMerchInfo(AppData.user?.myShopId ?: -1)

    /**
     * Arguments are positional, so their order must match the service method; null text fields
     * become empty strings and the remaining fields are sent through toString.
     */
    fun updateMerchInfo(merch: Merch) = RetrofitHelper.service.updateMerchInfo(
        merch.merchinfo.id,
        merch.merchinfo.link ?: "",
        merch.merchinfo.mobile ?: "",
        merch.merchinfo.deposit ?: "",
        merch.merchinfo.defaults_open.toString(),
        merch.merchinfo.defaults_num.toString(),
        merch.merchinfo.refund_open.toString(),
        merch.merchinfo.refund_num.toString(),
        merch.merchinfo.level_open.toString(),
        merch.merchinfo.isstep.toString(),
        merch.merchinfo.autodeduct.toString(),
        merch.merchinfo.store_name ?: "",
        merch.merchinfo.description ?: "",
        merch.merchinfo.avatar ?: "",
        merch.merchinfo.refund_address ?: "",
        merch.merchinfo.refund_mobile ?: "",
        merch.merchinfo.refund_link ?: ""
    )

    fun checkLive() = RetrofitHelper.service.checkLiveRoom(AppData.user?.myShopId ?: -1)
}
