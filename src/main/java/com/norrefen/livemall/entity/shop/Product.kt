/*
 * Holds four integer counts split between fixed and auction entries; none has a default.
 */
package com.norrefen.livemall.entity.shop

data class Product(
    var fixedPutOn: Int,
    var fixedPullOff: Int,
    var auctionPutOn: Int,
    var auctionPutOff: Int
)
