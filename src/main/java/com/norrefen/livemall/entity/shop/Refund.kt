package com.norrefen.livemall.entity.shop

/**
 * A refund request as the shop sees it. type 1 is refund only, 2 return and refund; sn, expressname
 * and remark describe the buyer's return shipment.
 */
data class Refund(
    var id: Long = 0,
    var status: Int = 0,
    var type: Int = 0,
    var reason: String? = null,
    var text: String? = null,
    var imgs: List<String>? = null,
    var sn: String? = null,
    var expressname: String? = null,
    var remark: String? = null
)
