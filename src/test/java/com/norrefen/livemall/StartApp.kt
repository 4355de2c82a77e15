package com.norrefen.livemall

import android.content.Intent
import com.norrefen.livemall.activity.MainAct
import com.norrefen.livemall.activity.SplashAct
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): runs the app in its host, Robolectric, from the launcher and prints
 * each screen it reaches. Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : ServerTest() {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        println(Screens.dump(splash))
        Screens.idle(3)
        Screens.dialog()?.let { dialog ->
            println("== dialog\n" + Screens.dump(dialog.window!!.decorView))
            dialog.findViewById<android.view.View>(R.id.confirm).performClick()
        }
        val intent: Intent = shadowOf(splash).nextStartedActivity
        val main = Robolectric.buildActivity(MainAct::class.java, intent).setup().get()
        Screens.idle(1)
        println(Screens.dump(main))
    }
}
