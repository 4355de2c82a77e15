package com.norrefen.livemall.entity

/**
 * 直播的观看数与关注数
 */
data class LiveInfo(
        var watchnum: Int,
        var focusnum: Int
)
