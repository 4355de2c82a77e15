/*
 * Holds one record of mutable properties, where the Int fields have no defaults and must be
 * passed, while each String field may be null.
 */
package com.norrefen.livemall.entity

/**
 * As a data class, equality and copy() cover all seventeen properties.
 */
data class MerchBrief(
    var isopen: Int,
    var margin: String?,
    var createtime: String?,
    var levelname: String?,
    var levelcode: String?,
    var description: String?,
    var avatar: String?,
    var isoem: Int,
    var postage: Int,
    var score: String?,
    var name: String?,
    var refund_address: String?,
    var isdirect: Int,
    var state: Int,
    var isquality: Int,
    var refund: Int,
    var deposit: String?
)
