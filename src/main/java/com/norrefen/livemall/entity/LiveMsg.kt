/*
 * Tags a nullable payload of generic type T with an integer type.
 */
package com.norrefen.livemall.entity

data class LiveMsg<T>(
    var type:Int,
    var data:T?
)
