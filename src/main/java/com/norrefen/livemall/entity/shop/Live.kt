/*
 * Mutable record of an id, an integer status and two nullable time strings.
 */
package com.norrefen.livemall.entity.shop

data class Live(
    var id: Long,
    var status: Int,
    var starttime: String?,
    var endtime: String?
)
