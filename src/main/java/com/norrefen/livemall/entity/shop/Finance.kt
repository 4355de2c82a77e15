/*
 * Holds four totals, each a nested Report pairing a float price with an integer num.
 */
package com.norrefen.livemall.entity.shop

data class Finance(
    var earn: Report,
    var pay: Report,
    var ok: Report,
    var refund: Report,
) {
    data class Report(
        var price: Float,
        var num: Int
    )
}
