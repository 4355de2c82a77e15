/*
 * Plain data holder of seven non-null String fields; equality compares all seven.
 */
package com.norrefen.livemall.entity

data class ExpressCompany(var id: String, var name: String, var express: String,
                          var staus: String, var displayorder: String, var code: String, var coding: String)
