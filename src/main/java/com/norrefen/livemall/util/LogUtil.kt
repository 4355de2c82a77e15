/*
 * Logging stub: d discards every message and getTag returns the fixed tag.
 */
package com.norrefen.livemall.util

object LogUtil {
    private val tag = "xwh"

    fun d(message : String){
        // 不输出日志
    }

    fun getTag() = tag
}
