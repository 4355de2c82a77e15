/*
 * Sends the joint-listing, lot and delivery calls; addGood posts under the user's myLiveId (-1
 * when null), while draw and uploadData read myShopId through user!!, so they throw
 * NullPointerException when no user is signed in. meterial is a getter, so each read starts a new
 * getMaterial call.
 */
package com.norrefen.livemall.viewmodel.shop

import com.norrefen.livemall.AppData
import com.norrefen.livemall.net.RetrofitHelper

class ChippedVm : PhotoVm() {
    val meterial get() = RetrofitHelper.service.getMaterial()

    fun addGood(
        name: String,
        material: String,
        chipped_num: String,
        price: String,
        chipped_price: String,
        auction_start_time: String,
        auction_end_time: String,
        img: String
    ) = RetrofitHelper.service.addJoint(
        AppData.user?.myLiveId?:-1,
        name,
        material,
        chipped_num,
        price,
        chipped_price,
        auction_start_time,
        auction_end_time,
        img
    )

    /**
     * drawLots receives imgs before videos, the reverse of this method's parameter order.
     */
    fun draw(id: Long, videos: String, imgs: String) =
        RetrofitHelper.service.drawLots(AppData.user!!.myShopId, id, imgs, videos)

    fun uploadData(id: Long, videos: String, imgs: String, type: Int) =
        RetrofitHelper.service.addLotsInfo(id, AppData.user!!.myShopId, imgs, type, videos)

    fun getExpressCompany() =
        RetrofitHelper.service.getExpressCompany()

    fun deliver(id: Long, expresssn: String, expressid: String, expressname: String, express: String) =
        RetrofitHelper.service.send(id, expresssn, expressid, expressname, express)

	fun getChippedDetail(orderid: String) =
        RetrofitHelper.service.getChippedDetail(orderid)

}
