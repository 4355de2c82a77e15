/*
 * Maps the player's error code to a message, falling back to a generic one for unlisted codes,
 * logs both, and returns true for every code.
 */
package com.norrefen.livemall.activity

import com.pili.pldroid.player.PLOnErrorListener
import com.norrefen.livemall.util.LogUtil

object PlayerErrorListener: PLOnErrorListener {
    override fun onError(errorCode: Int): Boolean {
        val errorMsg = when (errorCode) {
            -2 -> "播放器打开失败"
            -3 -> "网络异常"
            -4 -> "拖动失败"
            -2008 -> "播放器已被销毁"
            -5 -> "预加载失败"
            -9527 -> "so库版本不匹配"
            -2003 -> "硬解失败"
            -4410 -> "音频初始化失败"
            else -> "未知错误"
        }
        LogUtil.d("errorCode:$errorCode\nerrorMsg:$errorMsg")
        return true
    }
}
