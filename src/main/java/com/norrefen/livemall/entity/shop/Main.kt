/*
 * Mutable record of chipped status, count and time, paid count, nullable thumb and float paid
 * price.
 */
package com.norrefen.livemall.entity.shop

data class Main(
    var chipped_status: Int,
    var payed_num: Int,
    var chipped_time: String?,
    var thumb: String?,
    var chipped_num: Int,
    var realpayprice: Float
)
