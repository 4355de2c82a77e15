package com.norrefen.livemall.entity.shop

/**
 * One page of a shop-side list.
 */
data class Page<T>(
    var list: List<T> = emptyList()
)
