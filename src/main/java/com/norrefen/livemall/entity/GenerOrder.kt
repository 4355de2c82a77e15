/*
 * Holds two Long values plus orderno and price, both stored as strings.
 */
package com.norrefen.livemall.entity

data class GenerOrder(var times: Long, var orderid: Long, var orderno: String, var price: String)
