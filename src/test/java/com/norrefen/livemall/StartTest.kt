/*
 * Robolectric tests of the splash flow: each test builds SplashAct, advances it with Screens.idle,
 * and checks Screens.dialog and Screens.next. The showguide flag in the setting preferences
 * decides whether a dialog appears. Confirm stores false and opens MainAct; cancel finishes the
 * splash and leaves the flag reading true.
 */
package com.norrefen.livemall

import android.content.Context
import android.view.View
import com.norrefen.livemall.activity.MainAct
import com.norrefen.livemall.activity.SplashAct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * A getter, so each use fetches the preferences of the application Robolectric builds for the
     * running test.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)

    @Test
    fun firstLaunchAsksThenConfirmOpensMain() {
        val splash = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        Screens.idle(2)
        // There is no dialog after idle(2) but there is one after a further idle(1), which pins
        // down when the dialog is shown.
        assertNull(Screens.dialog())
        Screens.idle(1)
        val dialog = Screens.dialog()!!
        dialog.findViewById<View>(R.id.confirm).performClick()
        assertEquals(MainAct::class.java.name, Screens.next(splash))
        assertTrue(splash.isFinishing)
        assertEquals(false, prefs.getBoolean("showguide", true))
    }

    @Test
    fun secondLaunchGoesStraightToMain() {
        // commit() writes before SplashAct is built, so the activity reads the flag as false from
        // the start.
        prefs.edit().putBoolean("showguide", false).commit()
        val splash = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        Screens.idle(3)
        assertNull(Screens.dialog())
        assertEquals(MainAct::class.java.name, Screens.next(splash))
    }

    @Test
    fun cancelFinishesAndAsksAgainNextTime() {
        val splash = Robolectric.buildActivity(SplashAct::class.java).setup().get()
        Screens.idle(3)
        Screens.dialog()!!.findViewById<View>(R.id.cancel).performClick()
        assertTrue(splash.isFinishing)
        assertNull(Screens.next(splash))
        assertEquals(true, prefs.getBoolean("showguide", true))
    }
}
