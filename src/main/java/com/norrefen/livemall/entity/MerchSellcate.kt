/*
 * Wraps a read-only list of Sellcate entries, which is empty when none is passed.
 */
package com.norrefen.livemall.entity

data class MerchSellcate(
    var list: List<Sellcate> = emptyList()
)
