/*
 * Mutable record linking order, member and merchant ids to a lots entry; lots_status is a string
 * while status is an integer.
 */
package com.norrefen.livemall.entity.shop

data class Lots(
    var orderid: Long,
    var lots_status: String,
    var lots_log_id: Long,
    var nickname: String?,
    var mobile: String?,
    var lots_info_id: Long,
    var lots_log_no: Long,
    var memberid: Long,
    var merchid: Long,
    var status: Int,
    var goodname: String
)
