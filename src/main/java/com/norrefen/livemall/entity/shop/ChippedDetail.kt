/*
 * A mutable data holder for one chipped order's item, merchant, price and status, with optional
 * lists of lot info and child orders.
 */
package com.norrefen.livemall.entity.shop

import com.norrefen.livemall.entity.LotInfo

data class ChippedDetail(
    var resttimes: Long,
    var finishtime: String?,
    var material: String?,
    var thumb: String?,
    var price: String?,
    var merchname: String?,
    var name: String?,
    var status: String?,
    var merchid: Long,
    var lotinfo: List<LotInfo>?,
    var childorderinfo: List<ChippedChild>?
) {

}
