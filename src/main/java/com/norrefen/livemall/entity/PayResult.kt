/*
 * Payment outcome that carries only a status string.
 */
package com.norrefen.livemall.entity

data class PayResult(
        var status: String
)
