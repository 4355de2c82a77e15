/*
 * Drives the shop's live-room screens under Robolectric against the loopback server that
 * ServerTest starts, resetting it to the seed data before each test with nobody signed in. Each
 * test signs a seller in through login, which stores the user in AppData with the picked shop and
 * room, then builds a screen with Robolectric, taps and types through the Seller helpers, and
 * checks both what the screen shows and the rows read straight from Server.table. Server answers
 * arrive on other threads and reach the screen only when the main looper runs, so every check that
 * follows a request goes through Screens.waitFor.
 */
package com.norrefen.livemall

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.Seller.click
import com.norrefen.livemall.Seller.gallery
import com.norrefen.livemall.Seller.pick
import com.norrefen.livemall.Seller.popup
import com.norrefen.livemall.Seller.popupRow
import com.norrefen.livemall.Seller.row
import com.norrefen.livemall.Seller.text
import com.norrefen.livemall.Seller.toast
import com.norrefen.livemall.Seller.type
import com.norrefen.livemall.activity.shop.LiveActivity
import com.norrefen.livemall.activity.shop.LiveApplyActivity
import com.norrefen.livemall.activity.shop.LiveGoodActivity
import com.norrefen.livemall.activity.shop.LiveHomeActivity
import com.norrefen.livemall.activity.shop.LivePreviewActivity
import com.norrefen.livemall.activity.shop.LivePreviewManagerActivity
import com.norrefen.livemall.adapter.shop.SearchAdapter
import com.norrefen.livemall.fragment.shop.ReleaseFragment
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.server.Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The shop's live room: apply, go live and publish items, pick its goods. */
@RunWith(RobolectricTestRunner::class)
class ShopLiveTest : ServerTest() {

    /**
     * Asks the server for shop [shop]'s room status through the app's own service; the application
     * test reads 1 with no room, 2 once applied and 3 once approved.
     */
    private fun status(shop: Long) = await(RetrofitHelper.service.checkLiveRoom(shop)).data!!.status

    /**
     * Reads room [id] straight from the server's lives table; first throws when no row has that
     * id, which fails the test.
     */
    private fun room(id: Long) = Server.table("lives").first { it["id"].asLong == id }

    @Test
    fun applicationMovesTheRoomFromStatusOneToTwo() {
        login("13900000000", 1)
        // Shop 1's seeded room is deleted first so the shop starts with no room, which the status
        // check reads as 1.
        Server.table("lives").removeIf { it["merchid"].asLong == 1L }
        assertEquals(1, status(1))
        val apply = Robolectric.buildActivity(LiveApplyActivity::class.java).setup().get()
        // Confirm is tapped with each field still missing in turn: the screen checks name, then
        // category, then cover, and toasts the first one lacking, so these steps follow that
        // order.
        click(apply, R.id.confirm)
        assertEquals("请填写直播间名称", toast())
        type(apply, R.id.name, "老王翡翠专场")
        click(apply, R.id.confirm)
        assertEquals("请选择直播分类", toast())
        // The categories load from the server; opening the popup before the adapter holds data
        // would show no row to pick.
        assertTrue(Screens.waitFor { apply.categoryAdapter.data.isNotEmpty() })
        click(apply, R.id.ll2)
        // Row 1 of the category popup is picked; the check on the server row below expects
        // category id 2 for it.
        popupRow(R.id.rv, 1)
        click(apply, R.id.confirm)
        assertEquals("请选择直播间封面", toast())
        gallery(apply.findViewById(R.id.takephoto))
        pick()
        // The cover view only gets a tag once the picked photo has been uploaded, so the tag is
        // what the wait watches.
        assertTrue(Screens.waitFor { apply.findViewById<View>(R.id.cover).tag != null })
        click(apply, R.id.confirm)
        // A successful apply finishes the screen, so waiting on isFinishing covers the round trip
        // to the server.
        assertTrue(Screens.waitFor { apply.isFinishing })
        assertEquals(2, status(1))
        val l = Server.table("lives").first { it["merchid"].asLong == 1L }
        assertEquals("老王翡翠专场", l["name"].asString)
        assertEquals(2L, l["categoryid"].asLong)
        // Approving on the server side moves the room from status 2 to 3.
        Server.approvePending()
        assertEquals(3, status(1))
    }

    @Test
    fun approvedRoomGoesLiveAndStops() {
        // Shop 2's room 2 starts off air, with isstart 0 in the seed.
        login("13700000000", 2).myLiveId = 2
        assertEquals(0, room(2)["isstart"].asInt)
        val controller = Robolectric.buildActivity(LiveActivity::class.java, Intent().putExtra("livetype", 1)).setup()
        val live = controller.get()
        click(live, R.id.open)
        // The open button is hidden once the start has been accepted, so its visibility is the
        // signal to wait on; its text is still read after it is hidden.
        assertTrue(Screens.waitFor { live.findViewById<View>(R.id.open).visibility == View.GONE })
        assertEquals("关闭直播", text(live, R.id.open))
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.chatlayout).visibility)
        assertEquals(1, room(2)["isstart"].asInt)
        assertEquals("share", room(2)["type"].asString)
        // Close finishes the screen; the test then drives the controller through pause, stop and
        // destroy and polls the row until isstart is back to 0.
        click(live, R.id.close)
        assertTrue(live.isFinishing)
        controller.pause().stop().destroy()
        assertTrue(Screens.waitFor { room(2)["isstart"].asInt == 0 })
    }

    @Test
    fun goodsArePickedForTheRoomAndRemoved() {
        login("13900000000", 1).myLiveId = 1
        val screen = Robolectric.buildActivity(LiveGoodActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        val picked = list.adapter as SearchAdapter
        // Room 1 holds one good in the seed, which this wait expects before anything is added.
        assertTrue(Screens.waitFor { picked.data.size == 1 })
        click(screen, R.id.add)
        val search = popup().findViewById<EditText>(R.id.text)
        search.setText("平安扣")
        // The search runs on the editor's search action, as the keyboard would send it, and its
        // result list must hold exactly one match before that row is tapped.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(Screens.waitFor { popup().findViewById<RecyclerView>(R.id.list).adapter!!.itemCount == 1 })
        popupRow(R.id.list, 0)
        assertTrue(Screens.waitFor { picked.data.size == 2 })
        // Reads room 1's good ids from the server in table order, so the seeded good 2 comes
        // before the added good 1.
        fun roomGoods() = Server.table("livegoods").filter { it["liveid"].asLong == 1L }.map { it["good_id"].asLong }
        assertEquals(listOf(2L, 1L), roomGoods())
        // The row just added (the search result, appended last) is removed.
        row(list, 1).findViewById<View>(R.id.del).performClick()
        assertTrue(Screens.waitFor { picked.data.size == 1 })
        assertEquals(listOf(1L), roomGoods())
    }

    @Test
    fun liveHomeOpensInTheShopsMode() {
        // Shop 1 is not a joint shop: no joint or release entry on its Me tab, and its room opens
        // in auction mode, with the goods entry.
        val shop = ShopScreens.openShop("13900000000", 1)
        // Both the joint and the release entries of the Me tab are hidden for shop 1, which is not
        // a joint shop.
        assertEquals(View.GONE, shop.findViewById<View>(R.id.joint).visibility)
        assertEquals(View.GONE, shop.findViewById<View>(R.id.release).visibility)
        click(shop, R.id.live)
        // The good entry of the live home screen is visible, which marks auction mode.
        assertEquals(View.VISIBLE, ShopScreens.next(shop, LiveHomeActivity::class.java).findViewById<View>(R.id.good).visibility)
        // Joint shop 2 shows them, and its release tab opens the room in joint mode.
        val joint = ShopScreens.openShop("13700000000", 2)
        assertEquals(View.VISIBLE, joint.findViewById<View>(R.id.joint).visibility)
        assertEquals(View.VISIBLE, joint.findViewById<View>(R.id.release).visibility)
        (joint.findViewById<View>(R.id.home).parent as View).findViewById<View>(R.id.release).performClick()
        // Idling lets the fragment transaction run, so ReleaseFragment exists and has a view
        // before its live entry is tapped.
        Screens.idle()
        joint.supportFragmentManager.fragments.first { it is ReleaseFragment }.requireView().findViewById<View>(R.id.live).performClick()
        assertEquals(View.GONE, ShopScreens.next(joint, LiveHomeActivity::class.java).findViewById<View>(R.id.good).visibility)
    }

    @Test
    fun previewSavedIsShownToBuyers() {
        login("13900000000", 1).myLiveId = 1
        val manager = Robolectric.buildActivity(LivePreviewManagerActivity::class.java).setup().get()
        type(manager, R.id.et_live_theme, "翡翠专场预展")
        // The time is written straight into the text view, without the date picker; the far-future
        // value keeps the preview ahead of now.
        manager.findViewById<TextView>(R.id.tv_preview_time).text = "2099-01-01 20:00:00"
        click(manager, R.id.btn_live_preview)
        assertTrue(Screens.waitFor { manager.isFinishing })
        assertEquals("预展设置成功", toast())
        // A buyer signs in next; with no shop id given the user's shop stays 0.
        login("13800000000")
        val intent = Intent().putExtra("source", 1).putExtra("id", "1")
        val preview = Robolectric.buildActivity(LivePreviewActivity::class.java, intent).setup().get()
        assertTrue(Screens.waitFor { text(preview, R.id.tv_theme) == "翡翠专场预展" })
        assertEquals("开播提醒", text(preview, R.id.tv_priview_notify))
        // a preview that failed to load opens no shop
        val missing = Robolectric.buildActivity(LivePreviewActivity::class.java, Intent().putExtra("source", 1).putExtra("id", "999")).setup().get()
        assertTrue(Screens.waitFor { toast() == "直播间不存在" })
        click(missing, R.id.ll_shop_preview)
        assertNull(Screens.next(missing))
    }

    /** Shop 1's room (on air, auction) with the publish popup open on the buy-now tab. */
    private fun publishPopup(): LiveActivity {
        // Shop 1's room 1 is opened with livetype 0, the auction mode.
        login("13900000000", 1).myLiveId = 1
        val live = Robolectric.buildActivity(LiveActivity::class.java, Intent().putExtra("livetype", 0)).setup().get()
        // Quick opens the publish popup and deal switches it to the buy-now tab, whose photo slot
        // is the view held as close2.
        click(live, R.id.quick)
        live.deal.performClick()
        gallery(live.close2)
        pick()
        // The thumb gets a tag only after the picked photo is uploaded, so the popup is ready to
        // publish once it is set.
        assertTrue(Screens.waitFor { live.thumb.tag != null })
        return live
    }

    @Test
    fun publishedItemReachesTheRoomsGoods() {
        val live = publishPopup()
        live.name2.setText("满绿蛋面秒杀")
        live.price2.setText("199")
        live.publish.performClick()
        assertTrue(Screens.waitFor { toast() == "发布成功" })
        // Room 1's goods are read back through the app's service; the price typed as 199 comes
        // back with two decimals.
        val goods = await(RetrofitHelper.service.getLiveGood(1, 0)).data!!
        assertEquals("199.00", goods.first { it.name == "满绿蛋面秒杀" }.price)
    }

    @Test
    fun publishingWithoutAPriceIsRefused() {
        val live = publishPopup()
        // The goods count is taken before any attempt so the end can show that no refused publish
        // wrote a row.
        val count = Server.table("goods").size
        live.name2.setText("满绿蛋面秒杀")
        live.publish.performClick()
        assertEquals("请填写价格", toast())
        // A lone dot and a zero both get the same refusal as a price that is not above 0.
        live.price2.setText(".")
        live.publish.performClick()
        assertEquals("价格必须大于0", toast())
        live.price2.setText("0")
        live.publish.performClick()
        assertEquals("价格必须大于0", toast())
        // Bid switches the popup to the auction tab, which checks its own fields in turn: name,
        // floor price, then start time.
        live.bid.performClick()
        live.name1.setText("翡翠拍品")
        live.publish.performClick()
        assertEquals("请填写底价", toast())
        live.startprice.setText("100")
        live.stepprice.setText("10")
        live.publish.performClick()
        assertEquals("请选择竞拍开始时间", toast())
        // Idling runs anything still posted before the goods table is counted again.
        Screens.idle()
        assertEquals(count, Server.table("goods").size)
    }
}
