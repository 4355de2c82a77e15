/*
 * Drives the live room screen, LiveAct, against the test server and the chat SDK's group state.
 * Each test opens a room by id and kind, and waits for its name to load. It then acts on the
 * screen, or posts to the server as another viewer or the seller would. Posts made from outside
 * reach the open screen only later, so most checks wait for a view to change instead of reading it
 * at once. inRoom() adds login and waits for group membership; the chat, bid, follow and popup
 * tests need both before anything is sent.
 */
package com.norrefen.livemall

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.activity.LiveAct
import com.google.gson.JsonParser
import com.norrefen.livemall.activity.MainAct
import com.norrefen.livemall.activity.PayAct
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.server.Server
import com.pili.pldroid.player.widget.PLVideoView
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LiveTest : ServerTest() {

    /** As the room lists open it: the room as extra "live", and the room's kind. */
    private fun open(liveid: Long, type: String = LiveAct.TYPE_AUCTION): LiveAct {
        // The room travels as a Good whose id and liveid are both the room number. Its kind goes
        // under LiveAct.TYPE and defaults to an auction room.
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveAct::class.java)
            .putExtra("live", Good(id = liveid, liveid = liveid)).putExtra(LiveAct.TYPE, type)
        val act = Robolectric.buildActivity(LiveAct::class.java, intent).setup().get()
        // An empty name means the room's data has not arrived yet.
        assertTrue(Screens.waitFor { text(act, R.id.name).isNotEmpty() })
        return act
    }

    private fun text(act: LiveAct, id: Int) = act.findViewById<TextView>(id).text.toString()

    /** Signed in, in room 1 on air, and joined to its chat group. */
    private fun inRoom(): LiveAct {
        login()
        val act = open(1)
        // Chat and posted events are checked only after user "1" is a member of group "live1".
        assertTrue(Screens.waitFor { V2TIMManager.getInstance().isMember("1", "live1") })
        return act
    }

    @Test
    fun roomShowsItsDataAndPlaysOnlyWhenStarted() {
        val act = open(1)
        assertEquals("王记翡翠", text(act, R.id.name))
        assertEquals("王记翡翠直播间", text(act, R.id.shop))
        assertEquals("ID：1", text(act, R.id.id))
        // Room 1 is on air, so the player is given the room's stream address.
        assertEquals("rtmp://127.0.0.1/live/1", act.findViewById<PLVideoView>(R.id.live).path)
        // the room's first auction item floats over the video
        assertEquals("直播翡翠蛋面", text(act, R.id.goodname))

        val off = open(2, LiveAct.TYPE_JOINT)
        assertEquals("和田玉坊", text(off, R.id.name))
        // Room 2 has not started: its player gets no path, and a toast is shown instead.
        assertNull(off.findViewById<PLVideoView>(R.id.live).path)
        assertEquals("该直播间还未开播", ShadowToast.getTextOfLatestToast())

        // the test screen plays its room
        val test = Robolectric.buildActivity(TestAct::class.java).setup().get()
        assertTrue(Screens.waitFor { test.findViewById<PLVideoView>(R.id.lvideo).path == "rtmp://127.0.0.1/live/1000091" })
    }

    @Test
    fun theRoomsOpenJointsAreInTheTabThatBuys() {
        val act = open(2, LiveAct.TYPE_JOINT)
        // Opens the joint tab. Its buying list should hold only the one open joint, and its
        // completing list nothing.
        act.findViewById<View>(R.id.joint).performClick()
        val joints = act.jointPageAdapter!!
        assertTrue(Screens.waitFor { joints.buyingAdapter.data.map { it.name } == listOf("缅甸翡翠原石合买") })
        assertTrue(joints.completingAdapter.data.isEmpty())
    }

    /** Sends [text] from the room's input and returns the chat list's one row. */
    private fun say(act: LiveAct, text: String): String {
        val input = act.findViewById<EditText>(R.id.input)
        input.setText(text)
        // Calls the editor action the way the keyboard's send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        val chat = act.findViewById<RecyclerView>(R.id.chat)
        // Waits for the chat list to hold exactly one item before dumping it.
        assertTrue(Screens.waitFor { chat.adapter!!.itemCount == 1 })
        return Buyer.rows(chat)
    }

    @Test
    fun chatMessageAppearsInTheChatList() {
        val act = inRoom()
        val row = say(act, "今天有什么好货")
        // The row shows the sender, then a full-width colon, then the text. The row itself is
        // passed as the failure message so a mismatch prints it.
        assertTrue(row, row.contains("：今天有什么好货"))
        assertTrue(row, row.contains("买家小李"))
        // Exactly one message reached room 1's chat group.
        assertEquals(1, V2TIMManager.getInstance().getGroupMessages("live1").size)
    }

    @Test
    fun bidAboveIsAcceptedAndBelowIsRefused() {
        val act = inRoom()
        // Good 7, the room's auction item, starts at 200.00.
        assertEquals("￥200.00", text(act, R.id.current))
        act.findViewById<TextView>(R.id.goodopt).performClick()
        act.findViewById<TextView>(R.id.plus).performClick()
        act.findViewById<TextView>(R.id.offer).performClick()
        // One plus raises the offer by 20, from 200 to 220. The bid bar shows it with one decimal,
        // 220.0, while the current price and the stored bid use two.
        assertTrue(Screens.waitFor { text(act, R.id.offerprice) == "￥220.0" })
        assertEquals("220.00", Server.table("bids").single().get("price").asString)
        assertEquals("买家小李", text(act, R.id.offernick))
        assertTrue(Screens.waitFor { text(act, R.id.current) == "￥220.00" })

        // another viewer bids 300; this screen still offers 240, which is below it
        post("live/offer", "userid=3&goodid=7&price=300")
        // Plus steps this screen's own offer from 220 to 240. That does not beat 300, so the bid
        // is refused.
        act.findViewById<TextView>(R.id.plus).performClick()
        act.findViewById<TextView>(R.id.offer).performClick()
        assertTrue(Screens.waitFor { ShadowToast.getTextOfLatestToast() == "出价必须高于当前最高价" })
        // Only 220 and 300 are stored; the refused 240 added no row.
        assertEquals(2, Server.table("bids").size)
    }

    @Test
    fun followedRoomShowsInTheFollowTab() {
        val act = inRoom()
        act.findViewById<TextView>(R.id.follow).performClick()
        assertTrue(Screens.waitFor { text(act, R.id.follow) == "已关注" })
        // Opens the main screen straight on its follow tab.
        val main = Robolectric.buildActivity(MainAct::class.java, Intent().putExtra(MainAct.DEST, MainAct.FOLLOW)).setup().get()
        assertTrue(Screens.waitFor { Screens.dump(main).contains("王记翡翠直播间") })
    }

    @Test
    fun sellersAuctionEndOpensTheWinPopupWithPayForTheWinner() {
        val act = inRoom()
        // The 300 bid is posted as user 1, the member inRoom() waited for, so this screen's user
        // is the winner.
        post("live/offer", "userid=1&goodid=7&price=300")
        // the seller's countdown ran out: its screen asks the server for the highest bid's order
        post("live/generorder", "liveid=1&goodid=7")
        assertTrue(Screens.waitFor { act.winTheBid.isShowing })
        assertEquals("买家小李", act.winUser.text.toString())
        assertEquals("支付￥300.00", act.winPay.text.toString())
        act.winPay.performClick()
        // Paying starts PayAct. It must carry the order the server created for good 7, matched by
        // orderid.
        val pay = shadowOf(act).nextStartedActivity
        assertEquals(PayAct::class.java.name, pay.component!!.className)
        val order = Server.table("orders").single { it["goodid"].asLong == 7L }
        assertEquals(order["orderid"].asString, pay.getParcelableExtra<Order>("order")!!.orderid)
    }

    @Test
    fun privateSaleFloatsOnlyForTheBuyerItIsFor() {
        val act = inRoom()
        // The private-sale bar stays hidden unless an item is addressed to this user.
        val personal = act.findViewById<View>(R.id.personal)
        // This first item goes to member 3, not to the signed-in user 1.
        post("merch/publiclivedgood", "liveid=1&type=2&name=私卖手镯&img=/files/a.png&price=99&tomemberid=3")
        assertTrue(Screens.waitFor { V2TIMManager.getInstance().getGroupMessages("live1").size == 1 })
        // Lets the group message be handled before the bar is checked. This way GONE is a real
        // answer, not a bar that simply has not updated yet.
        Screens.idle()
        assertEquals(View.GONE, personal.visibility)
        // This second item goes to member 1, so the bar must show it under its own name.
        post("merch/publiclivedgood", "liveid=1&type=2&name=私卖玉镯&img=/files/a.png&price=88&tomemberid=1")
        assertTrue(Screens.waitFor { personal.visibility == View.VISIBLE && text(act, R.id.goodname2) == "私卖玉镯" })
    }

    @Test
    fun jointRoomHearsItsGoodSharesPaidAndLotsDrawn() {
        login()
        // Changes room 2's status on the server before the screen opens, as the seller's side
        // would.
        post("merchlive/upd_live_status", "id=2&type=1&livetype=1")
        val act = open(2, LiveAct.TYPE_JOINT)
        assertTrue(Screens.waitFor { V2TIMManager.getInstance().isMember("1", "live2") })
        // Five shares of 100 make up the 500 price, so the share counter starts at 0/5.
        post("merch/publicshare", "liveid=2&name=和田籽料合买&img=/files/a.png&chipped_num=5&price=500&chipped_price=100&auction_end_time=2099-01-01")
        assertTrue(Screens.waitFor { text(act, R.id.goodname) == "和田籽料合买" && text(act, R.id.rate) == "0/5份" })
        val good = Server.table("goods").first()["id"].asLong
        // Buys one share of the first good row. share/submit answers with the order number as a
        // string under data.
        val orderno = JsonParser.parseString(post("share/submit", "userid=1&goodid=$good&addressid=1&num=1")).asJsonObject["data"].asString
        // With payAnswer set to SUCCESS, the order query counts the share as paid. The counter
        // then reaches 1/5, and a chat row names the buyer.
        Server.payAnswer = "SUCCESS"
        post("pay/orderquery", "merOrderId=$orderno")
        assertTrue(Screens.waitFor { text(act, R.id.rate) == "1/5份" })
        val chat = act.findViewById<RecyclerView>(R.id.chat)
        assertTrue(Buyer.rows(chat).contains("买家小李"))
        // Drawing lots adds a second chat row that names the winner and lot number 1.
        post("merchlots/draw_lots", "goodsid=$good")
        assertTrue(Screens.waitFor { chat.adapter!!.itemCount == 2 })
        assertTrue(Buyer.rows(chat), Buyer.rows(chat).contains("恭喜用户买家小李获得和田籽料合买的1号签"))
    }

    @Test
    fun aNicknameWithQuotesShowsWithTheChatMessage() {
        // The stored nickname gets double quotes before the room opens and the profile is loaded.
        Server.table("users").first { it.get("id").asLong == 1L }.addProperty("nickname", "买家\"小李\"")
        val row = say(inRoom(), "有货吗")
        // The expected row keeps the nickname's own quotes, unescaped, inside the outer pair.
        assertTrue(row, row.contains("#nick \"买家\"小李\"\""))
    }
}
