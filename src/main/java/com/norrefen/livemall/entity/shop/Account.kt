package com.norrefen.livemall.entity.shop

/**
 * An admin account of the shop.
 */
data class Account(
    var memberid: Long = 0,
    var mobile: String? = null
)
