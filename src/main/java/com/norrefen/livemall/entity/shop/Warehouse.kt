package com.norrefen.livemall.entity.shop

/**
 * A warehouse (产品库) that products are filed under.
 */
data class Warehouse(
    var id: Int = 0,
    var name: String? = null,
    var status: Int = 0
)
