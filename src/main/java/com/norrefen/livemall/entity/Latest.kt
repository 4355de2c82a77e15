package com.norrefen.livemall.entity

/**
 * auctionlist and resttimes are required; only newprice may be null.
 */
data class Latest(
        var auctionlist: List<Auction>,
        var newprice: String?,
        var resttimes: Long
)
