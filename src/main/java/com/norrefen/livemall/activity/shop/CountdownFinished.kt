/*
 * Logs a fixed debug message when invoked and ignores its argument.
 */
package com.norrefen.livemall.activity.shop

import com.norrefen.livemall.util.LogUtil

internal object CountdownFinished : (Any) -> Unit {
    override fun invoke(it: Any) {
        LogUtil.d("竞拍结束")
    }
}
