/*
 * Both the report and its nested Info are Serializable, so the whole object can be serialized.
 */
package com.norrefen.livemall.entity.shop

import java.io.Serializable

data class LiveReport(
    var time: String?,
    var follow: Int,
    var liveNum: Int,
    var live: Info
) : Serializable {
    data class Info(
        var price: String?,
        var num: String?
    ) : Serializable
}
