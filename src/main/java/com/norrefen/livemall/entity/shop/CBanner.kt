/*
 * Holds one banner entry; every field is nullable and defaults to null.
 */
package com.norrefen.livemall.entity.shop

data class CBanner(
    var pic: String? = null,
    var name: String? = null,
    var url: String? = null
)
