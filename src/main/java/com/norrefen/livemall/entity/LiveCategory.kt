/*
 * Pairs an optional top Good with an optional list of Goods.
 */
package com.norrefen.livemall.entity

data class LiveCategory(
        var top: Good?,
        var list:List<Good>?
)
