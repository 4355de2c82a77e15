/*
 * Wraps a read-only list of Business entries, which is empty when none is passed.
 */
package com.norrefen.livemall.entity

data class MerchBusiness(
    var list: List<Business> = emptyList()
)
