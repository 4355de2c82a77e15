package com.norrefen.livemall.entity.shop

/**
 * The product home summary: product count, orders to ship, refunds to confirm, this and last
 * month's sales.
 */
data class WarehouseInfo(
    var info: Info = Info(),
    var goodsnum: Int = 0,
    var orderpay: Int = 0,
    var orderrefund: Int = 0,
    var orderprice_curr: String? = null,
    var orderprice_last: String? = null
) {
    data class Info(
        var avatar: String? = null,
        var store_name: String? = null
    )
}
