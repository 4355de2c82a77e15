package com.norrefen.livemall

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** Test helpers: run the main looper, read what a screen shows, follow started activities. */
object Screens {
    fun idle(seconds: Long = 0) {
        if (seconds > 0) ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
    }

    /** Runs the main looper until [done] holds (network answers arrive on other threads), at most 10 s. */
    fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The ids and texts of the visible views under [root], one per line. */
    fun dump(root: View): String = StringBuilder().also { dump(root, it, 0) }.toString()

    private fun dump(v: View, out: StringBuilder, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        if (id != null || text != null) {
            out.append("  ".repeat(depth)).append(v.javaClass.simpleName)
            id?.let { out.append(" #").append(it) }
            text?.let { out.append(" \"").append(it).append('"') }
            out.append('\n')
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), out, depth + 1)
    }

    fun dump(activity: Activity): String = "== ${activity.javaClass.simpleName}\n" + dump(activity.window.decorView)

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The class name of the next activity [activity] started, or null. */
    fun next(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className
}
