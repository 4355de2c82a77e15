package com.norrefen.livemall.entity.shop

/**
 * The live sessions of one day: per session its start (create_time), sales, buyers (concurrent)
 * and length in seconds (diff), with the day's totals and maxima.
 */
data class ReportDay(
    var liveList: ArrayList<Live?>?,
    var total: Total?
) {
    data class Live(
        var create_time: String?,
        var price: String?,
        var concurrent: Int,
        var diff: Long
    )

    data class Total(
        var priceTotal: String?,
        var concurrentTotal: Int,
        var diffTotal: Long,
        var priceMax: Int,
        var concurrentMax: Int,
        var diffMax: Int
    )
}
