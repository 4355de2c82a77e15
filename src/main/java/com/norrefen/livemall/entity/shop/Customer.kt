/*
 * Holds one customer's nickname, mobile, avatar, realname and level fields, all nullable, plus
 * non-null merchid and memberid.
 */
package com.norrefen.livemall.entity.shop

data class Customer(
    var nickname: String?,
    var mobile: String?,
    var avatar: String?,
    var merchid: Long,
    var memberid: Long,
    var realname: String?,
    var levelname: String?,
    var levelcode: String?
)
