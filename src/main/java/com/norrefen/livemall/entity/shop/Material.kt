/*
 * Mutable record of integer id, code, status and orderno, plus a nullable name.
 */
package com.norrefen.livemall.entity.shop

data class Material(
    var id: Int,
    var name: String?,
    var code: Int,
    var status: Int,
    var orderno: Int
)
