package com.norrefen.livemall.entity.shop

/**
 * One buyer's lot in a joint purchase (ChippedDetail.childorderinfo): id is the child order that
 * gets shipped, memberid the buyer the shop can chat with.
 */
data class ChippedChild(
    var id: Long,
    var memberid: Long,
    var lotsno: String?,
    var username: String?,
    var status: String?,
    var orderstatus: String?
)
