package com.norrefen.livemall.entity

/**
 * 直播列表项的数据
 */
data class ItemLive (
        var id: Int,
        var name: String,
        var isstart: Int
)
