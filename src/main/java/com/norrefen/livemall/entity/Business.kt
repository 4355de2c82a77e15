/*
 * Plain value holder for an id, a name and a status, with no parceling.
 */
package com.norrefen.livemall.entity

data class Business(
    var id: Int,
    var name: String,
    var status: String
)
