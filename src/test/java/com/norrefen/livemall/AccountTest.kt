/*
 * Runs the home, sign-in, register, reset and policy screens under Robolectric against Server's
 * tables, checking toasts, started intents and the state sign-in leaves behind: AppData, the saved
 * "setting" preferences, the IM login and a broadcast. signIn builds a fully set-up LoginAct,
 * fills both fields and clicks, returning before any answer; toastOf reads only the toast of one
 * click. signedOut runs before each test, and the sign-in tests rely on a seeded account whose
 * userid is 1.
 */
package com.norrefen.livemall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norrefen.livemall.activity.AgreementAndPolicyAct
import com.norrefen.livemall.activity.CommWebAct
import com.norrefen.livemall.activity.ForgotAct
import com.norrefen.livemall.activity.LiveCategoryAct
import com.norrefen.livemall.activity.LoginAct
import com.norrefen.livemall.activity.MainAct
import com.norrefen.livemall.activity.RegisterAct
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.server.Server
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The home tab, sign in, register and password reset against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : ServerTest() {

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Clicks [id] and returns the toast it raised (checks answer at once, the server later). */
    private fun toastOf(a: Activity, id: Int): String? {
        // Clearing first keeps a toast from an earlier step from satisfying the wait at once.
        ShadowToast.reset()
        click(a, id)
        Screens.waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun signIn(mobile: String, password: String): ActivityController<LoginAct> {
        val controller = Robolectric.buildActivity(LoginAct::class.java).setup()
        type(controller.get(), R.id.phone, mobile)
        type(controller.get(), R.id.password, password)
        click(controller.get(), R.id.login)
        // The controller is returned so tests can drive the lifecycle, as signInSucceeds does with
        // pause().
        return controller
    }

    @Before
    fun signedOut() {
        // AppData is process-wide and outlives a test, so both fields are cleared to make each
        // test start signed out whatever ran before.
        AppData.user = null
        AppData.mobile = ""
    }

    @Test
    fun homeListsWhatTheServerHolds() {
        val main = Robolectric.buildActivity(MainAct::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.list)
        // A lambda so each call reads the adapter's current data after the asynchronous load.
        val feed = { (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as Good).name } }
        assertTrue(Screens.waitFor { feed().isNotEmpty() })
        // The feed must hold the names of rooms with isstart 1 plus the titles of goods with state
        // 1 that belong to no room (liveid 0) and have ischipped 0; sorting both sides ignores
        // order but still checks every entry and the count.
        val onAir = Server.table("lives").filter { it["isstart"].asInt == 1 }.map { it["name"].asString }
        val onSale = Server.table("goods").filter { it["state"].asInt == 1 && it["liveid"].asInt == 0 && it["ischipped"].asInt == 0 }
            .map { it["title"].asString }
        assertEquals((onAir + onSale).sorted(), feed().sortedBy { it })
        val head = (list.adapter as BaseQuickAdapter<*, *>).headerLayout!!
        val hot = head.findViewById<RecyclerView>(R.id.hot)
        val rooms = { (hot.adapter as BaseQuickAdapter<*, *>).data.map { it as Good } }
        // The hot row is expected to show every room marked hot or on air, e.g. a room with hot 0
        // and isstart 1 is included.
        val hotOrOnAir = Server.table("lives").filter { it["hot"].asInt == 1 || it["isstart"].asInt == 1 }.map { it["name"].asString }
        assertTrue(Screens.waitFor { rooms().map { it.name }.sortedBy { it } == hotOrOnAir.sorted() })
        // a joint room among them opens the joint rooms
        Shopper.rowClick(hot, rooms().indexOfFirst { it.type == "share" })
        // nextStartedActivity returns the latest start, here the one from clicking the first room
        // whose type is "share".
        val joints = shadowOf(main).nextStartedActivity
        assertEquals(LiveCategoryAct::class.java.name, joints.component?.className)
        assertEquals("live_joint", joints.getStringExtra("live_type"))
        assertEquals(View.VISIBLE, head.findViewById<View>(R.id.banner).visibility)

        // Signed out: the mask is shown and its button opens the sign-in screen.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mask).visibility)
        click(main, R.id.login)
        assertEquals(LoginAct::class.java.name, Screens.next(main))
    }

    @Test
    fun signInSucceeds() {
        val controller = signIn("13800000000", "123456")
        val login = controller.get()
        // The sign-in screen finishing is the sign that the pair was accepted.
        assertTrue(Screens.waitFor { login.isFinishing })
        val user = AppData.user!!
        assertEquals(1L, user.userid)
        assertEquals("13800000000", AppData.mobile)
        // The IM SDK must be signed in with the userid as text.
        assertEquals(user.userid.toString(), V2TIMManager.getInstance().loginUser)
        val saved = RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("user", "")!!
        // The trailing comma pins the value, so a saved userid of 12 would not match.
        assertTrue(saved.contains("userid:1,"))
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.any { it.action == "action_new_user" })
        controller.pause()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainAct::class.java.name, next.component?.className)
        assertEquals(16, next.getIntExtra("dest", 0))
    }

    @Test
    fun signInRefusals() {
        val login = Robolectric.buildActivity(LoginAct::class.java).setup().get()
        // Ten digits starting with 2 is refused with the format toast.
        type(login, R.id.phone, "2380000000")
        assertEquals("手机号格式不正确", toastOf(login, R.id.login))
        type(login, R.id.phone, "13800000000")
        type(login, R.id.password, "  ")
        assertEquals("请输入密码", toastOf(login, R.id.login))
        type(login, R.id.password, "654321")
        // A well-formed but wrong pair is refused; the screen stays open and no user is set.
        assertEquals("手机号或密码错误", toastOf(login, R.id.login))
        assertNull(AppData.user)
        assertFalse(login.isFinishing)
    }

    @Test
    fun registerWithTheIssuedCodeThenSignIn() {
        val reg = Robolectric.buildActivity(RegisterAct::class.java).setup().get()
        click(reg, R.id.agreement)
        val web = shadowOf(reg).nextStartedActivity
        assertEquals(CommWebAct::class.java.name, web.component?.className)
        assertEquals("用户协议", web.getStringExtra("title"))

        type(reg, R.id.phone, "13612345678")
        click(reg, R.id.send)
        // The code is read back from the server's store, so the test types exactly what was
        // issued.
        assertTrue(Screens.waitFor { Server.smsCode("13612345678") != null })
        val send = reg.findViewById<Button>(R.id.send)
        assertTrue(Screens.waitFor { !send.isEnabled })
        // Right after sending, the button is disabled and shows the countdown from 59.
        assertEquals("59秒后再试", send.text.toString())
        type(reg, R.id.password, "abc123")
        type(reg, R.id.code, Server.smsCode("13612345678")!!)
        reg.findViewById<CheckBox>(R.id.agree).isChecked = true
        click(reg, R.id.finish)
        assertTrue(Screens.waitFor { reg.isFinishing })
        // Advancing 61 seconds takes the countdown past zero, after which the button must be
        // enabled again.
        Screens.idle(61)
        assertTrue(send.isEnabled)

        signIn("13612345678", "abc123")
        assertTrue(Screens.waitFor { AppData.user != null })
        assertEquals("13612345678", AppData.user!!.mobile)
    }

    @Test
    fun privacyPolicyShowsTheServersText() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AgreementAndPolicyAct::class.java).putExtra("destination", RegisterAct.POLICY)
        val policy = Robolectric.buildActivity(AgreementAndPolicyAct::class.java, intent).setup().get()
        val content = policy.findViewById<TextView>(R.id.content)
        // The policy text comes from the server and is compared after trimming surrounding
        // whitespace.
        assertTrue(Screens.waitFor { content.text.toString().trim() == "我们仅在提供服务所需范围内使用您的信息。" })
    }

    @Test
    fun registerRefusals() {
        val reg = Robolectric.buildActivity(RegisterAct::class.java).setup().get()
        // The refusals follow the order of the checks: phone format (on both send and finish),
        // password, code present, agreement ticked, then code correct; each field is fixed just
        // before the next check can show.
        type(reg, R.id.phone, "1361234567")
        assertEquals("手机号格式不正确", toastOf(reg, R.id.send))
        assertEquals("手机号格式不正确", toastOf(reg, R.id.finish))
        type(reg, R.id.phone, "13612345678")
        assertEquals("请输入密码", toastOf(reg, R.id.finish))
        type(reg, R.id.password, "abc123")
        assertEquals("请输入验证码", toastOf(reg, R.id.finish))
        type(reg, R.id.code, "0000")
        assertEquals("请先阅读并同意用户协议和隐私政策", toastOf(reg, R.id.finish))
        reg.findViewById<CheckBox>(R.id.agree).isChecked = true
        // With everything else valid, 0000 is refused because it is not the issued code.
        assertEquals("验证码错误", toastOf(reg, R.id.finish))
        // A number that already has an account still receives a code, but finishing is refused.
        type(reg, R.id.phone, "13800000000")
        click(reg, R.id.send)
        assertTrue(Screens.waitFor { Server.smsCode("13800000000") != null })
        type(reg, R.id.code, Server.smsCode("13800000000")!!)
        assertEquals("该手机号已注册", toastOf(reg, R.id.finish))
        assertFalse(reg.isFinishing)
    }

    @Test
    fun resetThenSignInWithTheNewPassword() {
        val forgot = Robolectric.buildActivity(ForgotAct::class.java).setup().get()
        // Here an empty phone gets its own toast on both buttons, unlike the format toast of the
        // register screen.
        assertEquals("请输入手机号", toastOf(forgot, R.id.send))
        assertEquals("请输入手机号", toastOf(forgot, R.id.finish))
        type(forgot, R.id.phone, "13800000000")
        assertEquals("请输入密码", toastOf(forgot, R.id.finish))
        type(forgot, R.id.password, "newpass")
        assertEquals("请输入验证码", toastOf(forgot, R.id.finish))
        click(forgot, R.id.send)
        assertTrue(Screens.waitFor { Server.smsCode("13800000000") != null })
        type(forgot, R.id.code, Server.smsCode("13800000000")!!)
        click(forgot, R.id.finish)
        assertTrue(Screens.waitFor { forgot.isFinishing })

        // After the reset the old password is refused and the new one signs in as the same user 1.
        signIn("13800000000", "123456")
        // No reset here, so the wait passes only once the refusal toast is the latest.
        assertTrue(Screens.waitFor { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" })
        assertNull(AppData.user)
        signIn("13800000000", "newpass")
        assertTrue(Screens.waitFor { AppData.user?.userid == 1L })
    }

    @Test
    fun aNicknameWithQuotesIsSignedInAgainAtTheNextStart() {
        // Puts double quotes into user 1's nickname on the server before signing in.
        Server.table("users").first { it.get("id").asLong == 1L }.addProperty("nickname", "买家\"小李\"")
        val login = signIn("13800000000", "123456").get()
        assertTrue(Screens.waitFor { login.isFinishing })
        AppData.user = null
        // Re-running the application's onCreate must restore the user from what sign-in saved, so
        // the stored form has to keep the quotes intact.
        RuntimeEnvironment.getApplication().onCreate()
        assertEquals("买家\"小李\"", AppData.user?.nickname)
    }
}
