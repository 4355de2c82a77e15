package com.norrefen.livemall.entity.shop

/**
 * The counts of auction items by state.
 */
data class Number(
    var num: Int = 0,
    var num1: Int = 0,
    var num2: Int = 0,
    var num3: Int = 0,
    var num4: Int = 0
)
