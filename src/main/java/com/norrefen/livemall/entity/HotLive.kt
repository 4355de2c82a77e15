package com.norrefen.livemall.entity

/**
 * 热门直播的数据
 */
data class HotLive(
        var id: Int,
        var name: String,
        var isstart: Int
)
