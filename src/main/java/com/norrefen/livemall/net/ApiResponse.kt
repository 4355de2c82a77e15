/*
 * Server reply envelope: payload, status code, optional message.
 */
package com.norrefen.livemall.net

data class ApiResponse<T>(
    var data:T?,
    var code:Int,
    var msg:String?
)
