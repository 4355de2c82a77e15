/*
 * Exercises the "me" tab, the message tab and the screens they lead to, against the test server.
 * Covered are profile and password edits, the pay-password form, messages, chat with a shop,
 * feedback, help topics and the two-step shop application. Tests move through the app as a user
 * would: they tap a view, then follow() builds the activity from the intent the previous screen
 * started. Results are checked both on screen and in Server's tables, with Screens.waitFor
 * covering the asynchronous loads. code() turns an API LiveData into its response code.
 * Shopper.grant() runs before each test.
 */
package com.norrefen.livemall

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.google.android.material.tabs.TabLayout
import com.norrefen.livemall.activity.FeedbackAct
import com.norrefen.livemall.activity.HelpAct
import com.norrefen.livemall.activity.ImAct
import com.norrefen.livemall.activity.MainAct
import com.norrefen.livemall.activity.MessageAct
import com.norrefen.livemall.activity.NicknameAct
import com.norrefen.livemall.activity.PasswordAct
import com.norrefen.livemall.activity.PaySafeAct
import com.norrefen.livemall.activity.ShopAuthAct
import com.norrefen.livemall.activity.ShopInfoAct
import com.norrefen.livemall.activity.ShopOpenAct
import com.norrefen.livemall.activity.UserInfoAct
import com.norrefen.livemall.adapter.MessageAdapter
import com.norrefen.livemall.fragment.MessageFg
import com.norrefen.livemall.fragment.MineFg
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.server.Server
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The "me" and message tabs. */
@RunWith(RobolectricTestRunner::class)
class MineTest : ServerTest() {
    /**
     * Read on every use rather than kept, since Robolectric gives each test a fresh application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grant() = Shopper.grant()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Observes forever, so the response arrives without any lifecycle owner being active. It waits
     * for the first value, and the test fails if none comes.
     */
    private fun <T> code(data: LiveData<ApiResponse<T>>): Int {
        var res: ApiResponse<T>? = null
        data.observeForever { res = it }
        assertTrue(Screens.waitFor { res != null })
        return res!!.code
    }

    /**
     * Opens MainAct already set up, on the tab given by the "dest" extra.
     */
    private fun main(dest: Int) = Robolectric.buildActivity(MainAct::class.java, Intent(app, MainAct::class.java).putExtra("dest", dest)).setup()

    /**
     * Reified, so the activity class comes from the type argument. It is built from the intent the
     * given screen started last.
     */
    private inline fun <reified A : Activity> follow(from: Activity) =
        Robolectric.buildActivity(A::class.java, shadowOf(from).nextStartedActivity).setup()

    /** Taps an image slot (or its upload label) and picks one photo in the served PictureSelector; waits for its upload. */
    private fun pick(v: ImageView, tap: View = v) {
        Thread.sleep(850) // the selector ignores a second open within 800 ms
        tap.performClick()
        // The picked file is a new temp file holding three bytes. It is handed as compressPath to
        // the selector's static result listener, which completes the pick that the tap opened.
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { compressPath = photo.path }))
        // A null tag means the upload has not finished yet.
        assertTrue(Screens.waitFor { v.tag != null })
    }

    @Test
    fun theProfileChangeIsShownAfterReload() {
        login()
        val ctl = main(MainAct.MINE)
        // The only MineFg among the activity's fragments is the "me" tab.
        val mine = ctl.get().supportFragmentManager.fragments.filterIsInstance<MineFg>().single()
        val list = mine.requireView().findViewById<RecyclerView>(R.id.list)
        assertTrue(Screens.waitFor { Shopper.rows(list).contains("买家小李") })
        list.findViewById<View>(R.id.info).performClick()
        val info = follow<UserInfoAct>(ctl.get()).get()
        info.findViewById<View>(R.id.nickname).performClick()
        // NicknameAct is started for a result, and the same intent is replayed into receiveResult
        // below.
        val nickIntent = shadowOf(info).nextStartedActivityForResult.intent
        val nick = Robolectric.buildActivity(NicknameAct::class.java, nickIntent).setup().get()
        nick.findViewById<EditText>(R.id.input).setText("小李爱翡翠")
        nick.findViewById<View>(R.id.save).performClick()
        assertTrue(Screens.waitFor { nick.isFinishing })
        // Save finishes with RESULT_OK once the server holds the new name.
        assertEquals(Activity.RESULT_OK, shadowOf(nick).resultCode)
        assertEquals("小李爱翡翠", Server.table("users").first { it.get("id").asLong == 1L }.get("nickname").asString)
        shadowOf(info).receiveResult(nickIntent, Activity.RESULT_OK, null)
        // Delivering the result updates the info screen without reopening it.
        assertEquals("小李爱翡翠", info.findViewById<TextView>(R.id.nickname_).text.toString())

        // back on the "me" tab, the profile is read again from the server
        AppData.user!!.nickname = "旧的"
        // If the tab did not reload, the stale local nickname set just above would show. Request
        // code 1000 with RESULT_OK is the result the tab acts on.
        mine.onActivityResult(1000, Activity.RESULT_OK, null)
        assertTrue(Screens.waitFor { Shopper.rows(list).contains("小李爱翡翠") })
    }

    @Test
    fun growthRulesPutTheHeadersLevelInItsRange() {
        login()
        val mine = main(MainAct.MINE).get().supportFragmentManager.fragments.filterIsInstance<MineFg>().single()
        val list = mine.requireView().findViewById<RecyclerView>(R.id.list)
        assertTrue(Screens.waitFor { Shopper.rows(list).contains("成长值:120") })
        // A growth value of 120 shows level name 2.
        assertEquals("2", list.findViewById<TextView>(R.id.levelname).text.toString())
        list.findViewById<View>(R.id.level).performClick()
        val rules = Screens.dialog()!!.findViewById<RecyclerView>(R.id.table)
        assertTrue(Screens.waitFor { (rules.adapter?.itemCount ?: 0) == 4 })
        // Lays out the rules list so the second row's view holder exists.
        Shopper.rows(rules)
        val second = rules.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("白银会员", second.findViewById<TextView>(R.id.tv2).text.toString())
        // The second rule's range, 101-500, is the one that holds 120.
        assertEquals("101-500", second.findViewById<TextView>(R.id.exp).text.toString())
    }

    @Test
    fun theLiveBannerOpensNoRoomWhileNoFollowedRoomIsOnAir() {
        login()
        val main = main(MainAct.MINE).get()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFg>().single()
        val warning = mine.requireView().findViewById<View>(R.id.warning)
        // Waits until the banner has a click listener before tapping it.
        assertTrue(Screens.waitFor { warning.hasOnClickListeners() })
        warning.performClick()
        // No activity starts, as none of the followed rooms is on air.
        assertNull(Screens.next(main))
    }

    @Test
    fun aChangedPasswordSignsInAndTheOldOneNoLonger() {
        login()
        val act = Robolectric.buildActivity(PasswordAct::class.java).setup().get()
        act.findViewById<EditText>(R.id.pwd_old).setText("123456")
        act.findViewById<EditText>(R.id.pwd_new).setText("654321")
        act.findViewById<EditText>(R.id.pwd_repeat).setText("654321")
        act.findViewById<View>(R.id.confirm).performClick()
        assertTrue(Screens.waitFor { act.isFinishing })
        assertEquals("修改成功", toast())
        // A successful change clears the signed-in user and returns to MainAct.
        assertNull(AppData.user)
        assertEquals(MainAct::class.java.name, Screens.next(act))
        // Both logins go straight through the API. The new password gets code 200; the old one
        // gets any other code.
        assertEquals(200, code(RetrofitHelper.service.login("13800000000", "654321")))
        assertNotEquals(200, code(RetrofitHelper.service.login("13800000000", "123456")))
    }

    @Test
    fun profileFormsRefuseBlanksAndAMismatchedConfirmation() {
        login()
        val act = Robolectric.buildActivity(PasswordAct::class.java).setup().get()
        act.findViewById<View>(R.id.confirm).performClick()
        // The empty form stops at its first blank field, the old password.
        assertEquals("请输入旧密码", toast())
        act.findViewById<EditText>(R.id.pwd_old).setText("123456")
        act.findViewById<EditText>(R.id.pwd_new).setText("654321")
        act.findViewById<EditText>(R.id.pwd_repeat).setText("654322")
        act.findViewById<View>(R.id.confirm).performClick()
        assertEquals("两次输入密码不一致", toast())
        // Lets queued work run before the server is read, so the unchanged password is not just a
        // request still in flight.
        Screens.idle(1)
        assertEquals("123456", Server.table("users").first { it.get("id").asLong == 1L }.get("password").asString)

        val safe = Robolectric.buildActivity(PaySafeAct::class.java).setup().get()
        safe.findViewById<View>(R.id.confirm).performClick()
        assertEquals("请输入支付密码", toast())
        safe.findViewById<EditText>(R.id.password).setText("112233")
        safe.findViewById<EditText>(R.id.realname).setText("李明")
        safe.findViewById<EditText>(R.id.idcard).setText("110101199001011234")
        safe.findViewById<View>(R.id.confirm).performClick()
        // With every field filled but the consent box unchecked, the form is still refused.
        assertEquals("请先阅读并同意个人信息使用授权书", toast())
        safe.findViewById<CheckBox>(R.id.auth).isChecked = true
        safe.findViewById<View>(R.id.confirm).performClick()
        assertTrue(Screens.waitFor { safe.isFinishing })
        val user = Server.table("users").first { it.get("id").asLong == 1L }
        assertEquals("李明", user.get("realname").asString)
        // The pay password is stored as entered.
        assertEquals("112233", user.get("paypassword").asString)
    }

    @Test
    fun aSystemMessageIsListedOpenedAndDeleted() {
        login()
        val ctl = main(MainAct.MESSAGE)
        val fg = ctl.get().supportFragmentManager.fragments.filterIsInstance<MessageFg>().single()
        val list = fg.requireView().findViewById<RecyclerView>(R.id.list)
        assertTrue(Screens.waitFor { Shopper.rows(list).contains("系统消息") })
        // The list can hold other kinds of item, hence the type check. Among the Message items,
        // type 2 is the thread opened here.
        val position = fg.adapter.data.indexOfFirst { it is com.norrefen.livemall.entity.Message && it.type == 2 }
        Shopper.rowClick(list, position)

        val msg = follow<MessageAct>(ctl.get()).get()
        assertEquals("系统消息", msg.findViewById<TextView>(R.id.subject).text.toString())
        val thread = msg.findViewById<RecyclerView>(R.id.list)
        assertTrue(Screens.waitFor { Shopper.rows(thread).contains("欢迎来到LiveMall，新人券已为您准备好") })

        // a swipe on the row deletes the thread on the server
        Shopper.rows(list)
        val holder = list.findViewHolderForAdapterPosition(position)!!
        val swipe = (list.adapter as MessageAdapter).draggableModule.itemTouchHelperCallback
        // Drives the adapter's swipe callback directly: first selection, then a left swipe, as a
        // finger drag would.
        swipe.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_SWIPE)
        swipe.onSwiped(holder, ItemTouchHelper.LEFT)
        // The thread counts as deleted once no message from sender 0 to user 1 remains.
        assertTrue(Screens.waitFor { Server.table("messages").none { it.get("sendid").asLong == 0L && it.get("receiveid").asLong == 1L } })
    }

    @Test
    fun aChatMessageSentShowsInTheConversation() {
        login()
        var merch: com.norrefen.livemall.entity.Merch? = null
        // Fetches shop 1 through the API, since ImAct is opened with the shop as an extra.
        RetrofitHelper.service.getShopDetail(1).observeForever { merch = it.data }
        assertTrue(Screens.waitFor { merch != null })
        // as ShopAct opens the chat with the shop
        val act = Robolectric.buildActivity(ImAct::class.java, Intent(app, ImAct::class.java).putExtra("type", "merch").putExtra("merch", merch)).setup().get()
        val chat = act.findViewById<ChatLayout>(R.id.chat)
        // Waits for the chat layout to be given its conversation before typing.
        assertTrue(Screens.waitFor { chat.chatInfo != null })
        chat.inputLayout.inputText.setText("请问手镯还有吗")
        chat.inputLayout.sendButton.performClick()
        Screens.idle()
        // The sent text must appear both in the layout's data and in the SDK's conversation for
        // the shop's imid. Its sender is "1".
        assertEquals("请问手镯还有吗", chat.adapter.getmDataSource().last().timMessage.textElem.text)
        val sent = V2TIMManager.getConversationManager().getMessages(merch!!.imid)
        assertEquals("请问手镯还有吗", sent.last().textElem.text)
        assertEquals("1", sent.last().sender)
    }

    @Test
    fun feedbackWithTextIsStored() {
        login()
        val act = Robolectric.buildActivity(FeedbackAct::class.java).setup().get()
        // Tapping this category makes the stored feedback type 2.
        act.findViewById<View>(R.id.feedback_function).performClick()
        act.findViewById<EditText>(R.id.feedback_input).setText("希望增加夜间模式")
        act.findViewById<View>(R.id.feedback_submit).performClick()
        assertTrue(Screens.waitFor { act.isFinishing })
        assertEquals("提交成功", toast())
        val stored = Server.table("feedbacks").single()
        assertEquals("希望增加夜间模式", stored.get("content").asString)
        assertEquals(2, stored.get("type").asInt)
    }

    @Test
    fun helpTopicsAreTabs() {
        val help = Robolectric.buildActivity(HelpAct::class.java).setup().get()
        val tabs = help.findViewById<TabLayout>(R.id.tab)
        // The topics come from the server; two are expected.
        assertTrue(Screens.waitFor { tabs.tabCount == 2 })
        assertEquals("新手指南", tabs.getTabAt(0)!!.text.toString())
        assertEquals("售后服务", tabs.getTabAt(1)!!.text.toString())
    }

    @Test
    fun bothShopStepsWithTheirChecksCreateAnApplication() {
        login()
        val open = Robolectric.buildActivity(ShopOpenAct::class.java).setup().get()
        open.findViewById<View>(R.id.opennow).performClick()
        val info = follow<ShopInfoAct>(open).get()
        info.findViewById<View>(R.id.next).performClick()
        // Next with nothing filled in stops first at the missing avatar.
        assertEquals("请上传店铺头像", toast())
        pick(info.findViewById(R.id.thumb))
        // The background slot is opened by tapping its upload label, not the image.
        pick(info.findViewById(R.id.background), info.findViewById(R.id.upload2))
        info.findViewById<EditText>(R.id.store).setText("小李翡翠铺")
        info.findViewById<EditText>(R.id.introduce).setText("只卖A货")
        // A 7-digit phone number is refused; the 11-digit one below passes.
        info.findViewById<EditText>(R.id.phone).setText("1380000")
        info.findViewById<View>(R.id.next).performClick()
        assertEquals("手机号格式不正确", toast())
        info.findViewById<EditText>(R.id.phone).setText("13800000000")
        info.findViewById<View>(R.id.next).performClick()
        assertTrue(Screens.waitFor { info.isFinishing })
        // Step one creates the shop row for member 1 on the server.
        val merch = Server.table("merchs").first { it.get("member_id").asLong == 1L }
        assertEquals("小李翡翠铺", merch.get("store_name").asString)

        val auth = follow<ShopAuthAct>(info).get()
        auth.findViewById<View>(R.id.next).performClick()
        assertEquals("请选择店铺类型", toast())
        for (id in listOf(R.id.shoptype, R.id.shopown, R.id.shopmain)) {
            auth.findViewById<View>(id).performClick()
            // Each of the three pickers opens a popup list. The owner picker takes the row whose
            // name is "个人"; the others take row 0.
            assertTrue(Screens.waitFor { shadowOf(app).latestPopupWindow?.isShowing == true })
            val rows = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler)
            val personal = if (id == R.id.shopown) (rows.adapter as com.norrefen.livemall.adapter.ListPopupAdapter).data
                .indexOfFirst { (it as com.norrefen.livemall.entity.Business).name == "个人" } else 0
            Shopper.rowClick(rows, personal)
        }
        auth.findViewById<EditText>(R.id.name).setText("李明")
        auth.findViewById<EditText>(R.id.idcard).setText("110101199001011234")
        auth.findViewById<View>(R.id.next).performClick()
        // Once the text fields are filled, the missing ID photos are reported next.
        assertEquals("请上传身份证人像面", toast())
        for (id in listOf(R.id.sfz1, R.id.sfz2, R.id.sfz3)) pick(auth.findViewById(id))
        auth.findViewById<View>(R.id.next).performClick()
        // With the photos done, the agreement box is the last check.
        assertEquals("请先同意协议", toast())
        auth.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        auth.findViewById<View>(R.id.next).performClick()
        // Reads the row fetched after step one again. A step of 2 means the auth data was saved.
        assertTrue(Screens.waitFor { merch.get("step").asInt == 2 })
        assertEquals("李明", merch.get("realname").asString)
        assertTrue(merch.get("idcard_hold").asString.isNotEmpty())

        // under review there is no shop to enter; once approved it is among "my shops" on the "me" tab
        val ctl = main(MainAct.MINE)
        val mine = ctl.get().supportFragmentManager.fragments.filterIsInstance<MineFg>().single()
        val list = mine.requireView().findViewById<RecyclerView>(R.id.list)
        assertTrue(Screens.waitFor { Shopper.rows(list).contains("买家小李") })
        list.findViewById<View>(R.id.shop).performClick()
        // Before approval, the shop button only shows a toast.
        assertTrue(Screens.waitFor { toast() == "您未申请开店或店铺正在审核" })
        // After the pending application is approved, the second tap lists the shop.
        Server.approvePending()
        list.findViewById<View>(R.id.shop).performClick()
        assertTrue(Screens.waitFor { mine.shopAdapter.data.isNotEmpty() })
        // Picking the first shop stores its id on the user and opens the shop's MainActivity.
        Shopper.rowClick(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.list), 0)
        assertEquals(merch.get("id").asLong, AppData.user!!.myShopId)
        assertEquals(com.norrefen.livemall.activity.shop.MainActivity::class.java.name, Screens.next(ctl.get()))
    }

    @Test
    fun theMessageListIsOnePageAndIsNotLoadedAgain() {
        // Adds eight messages from senders 101 to 108 to user 1 before the tab loads.
        for (i in 1..8) Server.table("messages").add(JsonObject().apply {
            addProperty("id", 100 + i); addProperty("sendid", 100 + i); addProperty("receiveid", 1); addProperty("type", 1); addProperty("content", "消息$i")
        })
        login()
        val fg = main(MainAct.MESSAGE).get().supportFragmentManager.fragments.filterIsInstance<MessageFg>().single()
        // Together with the messages already held for user 1, the list shows 10 Message items on
        // one page.
        assertTrue(Screens.waitFor { fg.adapter.data.count { it is com.norrefen.livemall.entity.Message } == 10 })
        // A false result from autoLoadMore() means the layout starts no further page load.
        assertFalse(fg.requireView().findViewById<SmartRefreshLayout>(R.id.refresh).autoLoadMore())
    }
}
