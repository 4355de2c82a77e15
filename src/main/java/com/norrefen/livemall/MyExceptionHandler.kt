package com.norrefen.livemall

import android.util.Log
import com.norrefen.livemall.util.LogUtil

/**
 * Logs an uncaught exception, then hands it on to the handler that was in place before.
 */
class MyExceptionHandler : Thread.UncaughtExceptionHandler {
    private val default = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e(LogUtil.getTag(), "uncaught exception in ${t.name}", e)
        default?.uncaughtException(t, e)
    }
}
