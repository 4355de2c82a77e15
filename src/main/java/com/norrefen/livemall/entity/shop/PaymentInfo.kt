/*
 * Holds one payment record; all four fields are non-null and required at construction.
 */
package com.norrefen.livemall.entity.shop

data class PaymentInfo(
    var description: String,
    var price: String,
    var time: String,
    var type: Int
)
