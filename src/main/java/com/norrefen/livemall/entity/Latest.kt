package com.norrefen.livemall.entity

/**
 * auctionlist and resttimes are required; only newprice may be null.
 */
data class Latest(
        var auctionlist: List<Auction>,
        var newprice: String?,
        var resttimes: Long,
        // 2: 24-hour mode, where the latest bid is shown as the deal price
        var buymode: Int = 0
)
