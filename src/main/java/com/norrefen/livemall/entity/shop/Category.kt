package com.norrefen.livemall.entity.shop

/**
 * A category on the shop side; children holds the next level, empty or null at the last level.
 */
data class Category(
    var id: Int = 0,
    var pid: Int = 0,
    var level: Int = 0,
    var name: String? = null,
    var pic: String? = null,
    var description: String? = null,
    var sort: Int = 0,
    var status: Int = 0,
    var children: List<Category>? = null
)
