/*
 * Pairs a nullable time string and an Int follow value with a Finance.Report.
 */
package com.norrefen.livemall.entity.shop

data class Duration(
    var time: String?,
    var follow: Int,
    var live: Finance.Report
)
