package com.norrefen.livemall.entity.shop

/**
 * One day of a money report (dateName, amount, count), or the total of the range. Unlike
 * Finance.Report, the values are text as shown.
 */
data class Report(
    var dateName: String?,
    var price: String?,
    var num: String?
)
