/*
 * Wraps a read-only list of Category entries, which is empty when none is passed.
 */
package com.norrefen.livemall.entity

data class MerchCategory(
    var list: List<Category> = emptyList()
)
