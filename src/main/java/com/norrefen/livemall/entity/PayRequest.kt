/*
 * Payment request data in which merOrderId is the only nullable field.
 */
package com.norrefen.livemall.entity

data class PayRequest(
        var returninfo: String,
        var config: String,
        var merOrderId: String?
)
