package com.norrefen.livemall.entity

/**
 * 商品数据
 */
data class Goods(
        var goodimg: String,
        var goodimgs: String,
        var name: String,
        var goodid: String,
        var type: Int,
        var goodprice: Int,
        var marketprice: Int
)
