package com.norrefen.livemall.entity.shop

/**
 * Counts, price, rate and dates are all text, so parse them before doing arithmetic or
 * comparisons.
 */
data class Coupon(
    var id: Long,
    var num: String,
    var left_num: String,
    var use_num: String,
    var useprice: String,
    var rate: String,
    var start_date: String,
    var end_date: String
)
