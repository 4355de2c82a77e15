/*
 * Drives the shop side of the app, from the buyer's Mine page into the shop, and checks its
 * settings, admins, withdrawals, leaving and messages against the test server's stored rows.
 * ShopScreens gathers the steps. next polls the recorded intents until one for the wanted class
 * turns up. forResult skips started-for-result requests for other classes. result passes a
 * finished screen's result code and intent back to the screen that opened it, which Robolectric
 * does not do by itself. openShop follows a user's path: sign in, open MainAct on the Mine page,
 * tap the shop entry, pick row 0 of the shop popup and open MainActivity once it shows the shop's
 * name.
 */
package com.norrefen.livemall

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norrefen.livemall.activity.AssetAct
import com.norrefen.livemall.activity.MainAct
import com.norrefen.livemall.activity.shop.AddressActivity
import com.norrefen.livemall.activity.shop.AdminAddActivity
import com.norrefen.livemall.activity.shop.AdminListActivity
import com.norrefen.livemall.activity.shop.EditInfoActivity
import com.norrefen.livemall.activity.shop.ImActivity
import com.norrefen.livemall.activity.shop.MainActivity
import com.norrefen.livemall.activity.shop.PersonalActivity
import com.norrefen.livemall.activity.shop.SettingActivity
import com.norrefen.livemall.activity.shop.WithdrawActivity
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.fragment.shop.MessageFragment
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.server.Server
import com.norrefen.livemall.util.IMUtil
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Helpers of the shop side's tests. */
object ShopScreens {
    fun <T : Activity> start(next: Intent?, cls: Class<T>): T {
        // Fails when the intent is null or targets another class, so a test only builds the screen
        // it expects.
        assertEquals(cls.name, next?.component?.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** The screen of class [cls] that [from] starts (waiting for it when a server answer decides). */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var sent: Intent? = null
        // Each wait round pops one recorded intent, so intents for other classes started earlier
        // are dropped on the way. If none matches, sent keeps the last intent read, possibly null,
        // and start's assertion fails.
        Screens.waitFor { sent = shadowOf(from).nextStartedActivity; sent?.component?.className == cls.name }
        return start(sent, cls)
    }

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Row [position] of a list, laid out. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /**
     * Counts rows through the BaseQuickAdapter's data list, so the list's adapter must be one.
     */
    fun size(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.size

    /** The screen [from] started for a result (skipping the permission requests every screen makes). */
    fun <T : Activity> forResult(from: Activity, cls: Class<T>): T {
        // nextStartedActivityForResult returns null once nothing is left. The loop has no other
        // stop, so a class that was never started ends in a null pointer failure.
        var sent = shadowOf(from).nextStartedActivityForResult
        while (sent.intent.component?.className != cls.name) sent = shadowOf(from).nextStartedActivityForResult
        return Robolectric.buildActivity(cls, sent.intent).setup().get()
    }

    /** Hands [from]'s result to [to], as the system does when [from] finishes. */
    fun result(from: Activity, to: Activity) =
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)

    /** MineFg's "my shop" entry (in its list's header), once the header shows the user. */
    fun myShop(main: MainAct): View {
        // The header sits in the list under R.id.refresh. The shop entry is returned only after
        // the nickname has been filled in.
        val list = main.findViewById<View>(R.id.refresh).findViewById<RecyclerView>(R.id.list)
        assertTrue(Screens.waitFor { list.findViewById<TextView>(R.id.nickname)?.text?.isNotEmpty() == true })
        return list.findViewById(R.id.shop)
    }

    /** The shop side opened as MineFg's "my shop" list does: sign in, pick the shop, open it. */
    fun openShop(mobile: String, shopId: Long): MainActivity {
        login(mobile)
        // Setting dest to MainAct.MINE opens the main screen on the Mine page, where the shop
        // entry is.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainAct::class.java).putExtra("dest", MainAct.MINE)
        val main = Robolectric.buildActivity(MainAct::class.java, intent).setup().get()
        myShop(main).performClick()
        // The tap shows a popup of the user's shops. Choosing row 0 sets AppData.user's myShopId,
        // which must equal shopId before MainActivity is opened.
        assertTrue(Screens.waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true })
        row(popup().findViewById(R.id.list), 0).performClick()
        assertEquals(shopId, AppData.user!!.myShopId)
        val shop = next(main, MainActivity::class.java)
        // The shop screen fills its name after loading, so later reads of the screen see server
        // data.
        assertTrue(Screens.waitFor { text(shop, R.id.name).isNotEmpty() })
        return shop
    }
}

@RunWith(RobolectricTestRunner::class)
class ShopTest : ServerTest() {
    @Test
    fun approvedShopOpensWithItsInfo() = with(ShopScreens) {
        val shop = openShop("13900000000", 1)
        assertEquals("王记翡翠", text(shop, R.id.name))
        // The seller of shop 1 has a stored credit of 1200.00, shown on the asset entry with the 元
        // > suffix.
        assertEquals("1200.00元 >", text(shop, R.id.asset_))
        assertEquals(1L, AppData.user!!.myShop!!.id)
        // A buyer without a shop is told so.
        login("13800000000")
        // A bare Intent carrying only dest is enough here, since buildActivity supplies the
        // activity class.
        val main = Robolectric.buildActivity(MainAct::class.java, Intent().putExtra("dest", MainAct.MINE)).setup().get()
        myShop(main).performClick()
        assertTrue(Screens.waitFor { toast() == "您未申请开店或店铺正在审核" })
    }

    @Test
    fun settingSavedIsShownAgain() = with(ShopScreens) {
        val shop = openShop("13900000000", 1)
        click(shop, R.id.edit)
        val personal = next(shop, PersonalActivity::class.java)
        type(personal, R.id.shop_name_, "王记翡翠二号店")
        // The edit screen saves and finishes. A new MainActivity must then show the new name, so
        // the name was stored and not only kept on screen.
        click(personal, R.id.confirm)
        assertTrue(Screens.waitFor { personal.isFinishing })
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Screens.waitFor { text(again, R.id.name) == "王记翡翠二号店" })

        click(again, R.id.setting)
        val setting = next(again, SettingActivity::class.java)
        click(setting, R.id.address)
        // Skips any other screens started for a result first and builds the address screen.
        val address = forResult(setting, AddressActivity::class.java)
        // With the detail cleared and no region picked, confirm is refused first for the region.
        type(address, R.id.detail, "")
        click(address, R.id.confirm)
        assertEquals("请填写所在地区", toast())
        // The region comes from the three-level picker (广东省 / 广州市 / 天河区).
        assertTrue(Screens.waitFor { click(address, R.id.location); Screens.dialog() != null })
        // The wait above repeats the click on each round until a dialog shows. Each clickOnItem
        // then picks in the dialog current at that time: 2 at the first level, 0 at the second, 0
        // at the third.
        for (i in listOf(2, 0, 0)) shadowOf(Screens.dialog() as android.app.AlertDialog).clickOnItem(i)
        click(address, R.id.confirm)
        assertEquals("请填写详细地址", toast())
        type(address, R.id.detail, "玉器街2号")
        click(address, R.id.confirm)
        assertTrue(Screens.waitFor { address.isFinishing })
        // The settings screen shows the region and detail joined, followed by " >".
        result(address, setting)
        assertEquals("广东省广州市天河区玉器街2号 >", text(setting, R.id.address_))
        click(setting, R.id.mobile)
        val mobile = forResult(setting, EditInfoActivity::class.java)
        type(mobile, R.id.input, "13911112222")
        click(mobile, R.id.save)
        assertTrue(Screens.waitFor { mobile.isFinishing })
        result(mobile, setting)
        assertEquals("13911112222", text(setting, R.id.mobile_))
        // A new MainActivity and settings screen show the same address, so it was stored on the
        // server and not held by the first settings screen.
        val reopened = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Screens.waitFor { text(reopened, R.id.name).isNotEmpty() })
        click(reopened, R.id.setting)
        assertEquals("广东省广州市天河区玉器街2号 >", text(next(reopened, SettingActivity::class.java), R.id.address_))
    }

    @Test
    fun adminAddedIsListedAndRemoved() = with(ShopScreens) {
        val shop = openShop("13900000000", 1)
        // Three admins already (accounts the list leaves out): the app allows five, so a fourth is taken.
        val held = Server.table("merchs").first { it.get("id").asLong == 1L }.getAsJsonArray("admins")
        // Adds ids 11 to 13 to shop 1's stored admins. The last assertion expects the array back
        // to these three after the added admin is deleted.
        for (id in 11L..13L) held.add(id)
        click(shop, R.id.admin)
        val admins = next(shop, AdminListActivity::class.java)
        assertTrue(Screens.waitFor { text(admins, R.id.count) == "店铺管理员（0/5）" })
        click(admins, R.id.add)
        val add = forResult(admins, AdminAddActivity::class.java)
        // The account and its repeat are checked on the screen and read at once. The unregistered
        // number is refused only after the server answers, so that toast is waited for.
        click(add, R.id.add)
        assertEquals("请输入管理员账号", toast())
        type(add, R.id.account, "13600000000")
        click(add, R.id.add)
        assertEquals("请确认管理员账号", toast())
        type(add, R.id.account_, "13600000000")
        click(add, R.id.add)
        assertTrue(Screens.waitFor { toast() == "该手机号未注册" })
        // A refused account keeps the add screen open so the fields can be corrected.
        assertFalse(add.isFinishing)
        type(add, R.id.account, "13800000000")
        type(add, R.id.account_, "13800000000")
        click(add, R.id.add)
        assertTrue(Screens.waitFor { add.isFinishing })
        result(add, admins)
        val list = admins.findViewById<RecyclerView>(R.id.list)
        assertTrue(Screens.waitFor { size(list) == 1 })
        // The new row shows the added mobile and the counter moves to 1/5. Deleting the row takes
        // the counter back to 0/5.
        assertEquals("管理员账号：13800000000", row(list, 0).findViewById<TextView>(R.id.mobile).text.toString())
        assertEquals("店铺管理员（1/5）", text(admins, R.id.count))
        row(list, 0).findViewById<View>(R.id.delete).performClick()
        assertTrue(Screens.waitFor { size(list) == 0 })
        assertEquals("店铺管理员（0/5）", text(admins, R.id.count))
        assertEquals(3, held.size())
    }

    @Test
    fun withdrawalAboveTheCreditIsRefused() = with(ShopScreens) {
        val shop = openShop("13900000000", 1)
        click(shop, R.id.asset)
        val asset = next(shop, AssetAct::class.java)
        assertEquals("1200.00", text(asset, R.id.asset))
        click(asset, R.id.getcash)
        val withdraw = next(asset, WithdrawActivity::class.java)
        click(withdraw, R.id.withdraw)
        assertEquals("请填写提取金额", toast())
        // A lone "." counts as no amount and gets the same toast as an empty field.
        type(withdraw, R.id.money, ".")
        click(withdraw, R.id.withdraw)
        assertEquals("请填写提取金额", toast())
        // 1200.01 is one cent above the 1200.00 credit, and the screen refuses it before any
        // server call.
        type(withdraw, R.id.money, "1200.01")
        click(withdraw, R.id.withdraw)
        assertEquals("余额不足!", toast())
        // The total button fills in the whole 1200.00 credit, which the 200 typed next replaces.
        click(withdraw, R.id.total)
        assertEquals("1200.00", text(withdraw, R.id.money))
        type(withdraw, R.id.money, "200")
        type(withdraw, R.id.name, "王大明")
        type(withdraw, R.id.bank, "中国工商银行")
        type(withdraw, R.id.card1, "6222000011112222")
        type(withdraw, R.id.card2, "6222000011113333")
        click(withdraw, R.id.withdraw)
        assertEquals("两次输入银行卡号不一致", toast())
        type(withdraw, R.id.card2, "6222000011112222")
        click(withdraw, R.id.withdraw)
        assertTrue(Screens.waitFor { withdraw.isFinishing })
        assertEquals("操作成功!", toast())
        // Withdrawing 200 from 1200.00 leaves 1000.00 stored as the shop's credit.
        assertEquals("1000.00", Server.table("merchs").first { it.get("id").asLong == 1L }.get("credit").asString)
        // A screen opened before that still shows 1200.00: the server refuses what is no longer there.
        val stale = Robolectric.buildActivity(WithdrawActivity::class.java, withdraw.intent).setup().get()
        // The second screen is built from the same intent, so 1100 passes its own 1200.00 check
        // and reaches the server, which holds only 1000.00.
        for ((id, value) in listOf(R.id.money to "1100", R.id.name to "王大明", R.id.bank to "中国工商银行",
                R.id.card1 to "6222000011112222", R.id.card2 to "6222000011112222")) type(stale, id, value)
        click(stale, R.id.withdraw)
        assertTrue(Screens.waitFor { toast() == "提现金额不能大于可提现余额" })
        assertFalse(stale.isFinishing)
    }

    @Test
    fun logoutAndHomeReturnToTheBuyerSide() = with(ShopScreens) {
        val shop = openShop("13900000000", 1)
        click(shop, R.id.home)
        assertTrue(shop.isFinishing)
        // The home button finishes the shop screen and starts MainAct with dest 16. Logging out
        // below ends on the same dest.
        assertEquals(16, start(shadowOf(shop).nextStartedActivity, MainAct::class.java).intent.getIntExtra("dest", -1))

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Screens.waitFor { text(again, R.id.name).isNotEmpty() })
        click(again, R.id.setting)
        val setting = next(again, SettingActivity::class.java)
        click(setting, R.id.logout)
        // Logout finishes the settings screen, clears AppData.user and removes the "user" entry
        // from the "setting" preferences.
        assertTrue(setting.isFinishing)
        assertNull(AppData.user)
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).contains("user"))
        assertEquals(16, start(shadowOf(setting).nextStartedActivity, MainAct::class.java).intent.getIntExtra("dest", -1))
    }

    @Test
    fun buyersMessageReachesTheShopsConversations() = with(ShopScreens) {
        val shop = openShop("13900000000", 1)
        // Signing in also signs in to the IM, as LoginAct does.
        IMUtil.login(shop)
        // The wait ends once the IM reports a login user, which is then taken as the seller.
        assertTrue(Screens.waitFor { V2TIMManager.getInstance().loginUser != null })
        val seller = V2TIMManager.getInstance().loginUser
        // Registers user 1 with a buyer nickname and sends a text as that user to the seller, so
        // the seller has one conversation.
        V2TIMManager.getInstance().putUser("1", "买家小李", null)
        V2TIMManager.getInstance().sendMessageAs("1", V2TIMManager.getMessageManager().createTextMessage("这只手镯还有吗"), seller, null)
        click(shop, R.id.message)
        Screens.idle()
        // Shows the message tab's second page. ViewPager2 tags its fragments "f" plus their item
        // id, which by default is the position, hence the "f1" lookup below.
        shop.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.page).currentItem = 1
        Screens.idle(1)
        val messages = shop.supportFragmentManager.fragments.first { it is MessageFragment }
        val list = messages.childFragmentManager.findFragmentByTag("f1")!!.requireView().findViewById<RecyclerView>(R.id.list)
        assertTrue(Screens.waitFor { size(list) == 1 })
        val conversation = row(list, 0)
        assertEquals("这只手镯还有吗", conversation.findViewById<TextView>(R.id.text).text.toString())
        // The unread marker on the shop screen turns visible for the unread message.
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.unread2).visibility)
        conversation.performClick()
        val im = next(shop, ImActivity::class.java)
        assertTrue(Screens.waitFor { Screens.dump(im).contains("这只手镯还有吗") })
        val chat = im.findViewById<com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout>(R.id.chat)
        chat.inputLayout.inputText.setText("还有，欢迎来看直播")
        // Sending from the chat screen adds the reply to conversation 1, which then holds two
        // messages with the reply second.
        chat.inputLayout.sendButton.performClick()
        assertTrue(Screens.waitFor { V2TIMManager.getConversationManager().getMessages("1").size == 2 })
        assertEquals("还有，欢迎来看直播", V2TIMManager.getConversationManager().getMessages("1")[1].textElem.text)
    }
}
