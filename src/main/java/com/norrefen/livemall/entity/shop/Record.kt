package com.norrefen.livemall.entity.shop

/**
 * The pictures and video of one drawing step of a joint purchase.
 */
data class Record(
    var id: Long = 0,
    var goodsid: Long = 0,
    var type: Int = 0,
    var imgs: String? = null,
    var videos: String? = null,
    var createtime: String? = null
)
