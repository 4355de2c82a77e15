/*
 * Carries an action status, error code and error text, none nullable.
 */
package com.norrefen.livemall.entity

data class IMResp(var ActionStatus: String,
                  var ErrorCode: String,
                  var ErrorInfo: String)
