package com.norrefen.livemall.entity

/**
 * A coupon in a shop's coupon list.
 */
data class Voucher(
    var price: String? = null,
    var comment: String? = null,
    var starttime: String? = null,
    var endtime: String? = null
)
