package com.norrefen.livemall.entity.shop

/**
 * A shop's auction item.
 */
data class Auction(
    var id: Long = 0,
    var thumb: String = "",
    var title: String? = null,
    var curr_price: String? = null,
    var bidsnum: Int = 0,
    var state: Int = 0
)
