/*
 * Pairs a nullable error code with a nullable response string.
 */
package com.norrefen.livemall.entity

data class Info(
        var errCode: String?,
        var respStr: String?
)
