package com.norrefen.livemall.entity

/**
 * A main business category (主营类目) of a shop.
 */
data class Sellcate(
    var id: Int = 0,
    var name: String? = null
)
