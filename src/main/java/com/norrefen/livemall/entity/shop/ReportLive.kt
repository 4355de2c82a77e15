package com.norrefen.livemall.entity.shop

/**
 * Live sessions per day over a range; total.liveNumMax is the largest daily count.
 */
data class ReportLive(
    var liveList: ArrayList<Live>?,
    var total: Total?
) {
    /**
     * One day: its label, how many sessions were held, and the day's bounds as
     * "yyyy-MM-dd HH:mm:ss".
     */
    data class Live(
        var dateName: String?,
        var liveNum: Int,
        var startTime: String?,
        var endTime: String?
    )

    data class Total(
        var liveNumMax: Int
    )
}
