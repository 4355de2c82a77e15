/*
 * Pairs a non-null integer number with a non-null nickname.
 */
package com.norrefen.livemall.entity.shop

data class Draw(
    var no: Int,
    var nickname: String
)
