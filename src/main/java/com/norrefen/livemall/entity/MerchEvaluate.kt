/*
 * Holds Int counts and flags, nullable String fields and a required mutable list of Comment
 * entries.
 */
package com.norrefen.livemall.entity

/**
 * commentlist has no default and can be changed in place by anyone holding this object.
 */
data class MerchEvaluate(
    var isopen: Int,
    var margin: String?,
    var level: String?,
    var avatar: String?,
    var allnum: Int,
    var imgnum: Int,
    var isoem: Int,
    var postage: Int,
    var score: String?,
    var name: String?,
    var isdirect: Int,
    var state: Int,
    var isquality: Int,
    var refund: Int,
    var commentlist: MutableList<Comment>
)
