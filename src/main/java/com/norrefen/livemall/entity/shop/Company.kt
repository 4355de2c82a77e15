/*
 * A plain mutable record of a company entry whose fields, id and displayorder included, are all
 * Strings.
 */
package com.norrefen.livemall.entity.shop

data class Company(
    var id: String,
    var name: String,
    var express: String,
    var staus: String,
    var displayorder: String,
    var code: String,
    var coding: String
)
