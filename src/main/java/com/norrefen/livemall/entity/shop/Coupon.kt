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
    var end_date: String,
    // The newer kind (coupon/addnew): a face value off an order of at least minAmount; sellerId 0
    // is a platform coupon. isSlow 1 = the buyer can still take it, couponStatus 0 unused, 1 used,
    // 2 expired.
    var couponName: String? = null,
    var couponValue: Int = 0,
    var minAmount: Int = 0,
    var couponType: Int = 0,
    var useStartTime: String? = null,
    var useEndTime: String? = null,
    var sendEndTime: String? = null,
    var totalLimitNum: Int? = 0,
    var receivedNum: Int? = 0,
    var sellerId: Long = 0,
    var seller_id: Long = 0,
    var storeName: String? = null,
    var couponStatus: Int = 0,
    var isSlow: Int = 0
)
