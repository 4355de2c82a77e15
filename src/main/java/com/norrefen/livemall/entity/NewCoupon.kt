package com.norrefen.livemall.entity

/**
 * 优惠券的金额与状态
 */
data class NewCoupon(
        var price: Int,
        var status: Int
)
