/*
 * Drives the goods detail screen against the test server under Robolectric. Each test opens
 * GoodAct with a Good extra and waits for the screen's data to arrive. It then taps views and
 * compares their text, or reads the server's tables. Buyer lays out a RecyclerView so that its
 * rows can be read as text, and LiveTest uses it too. Favouring and bidding call login() first.
 * The bid test depends on the order of its own posts and polls.
 */
package com.norrefen.livemall

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.activity.CollectAct
import com.norrefen.livemall.activity.GoodAct
import com.norrefen.livemall.activity.LoginAct
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.server.Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Signing in, and what another user does on the server, for the goods and live-room tests. */
object Buyer {
    /** The views of a list's rows, laid out. */
    fun rows(list: RecyclerView): String {
        // RecyclerView creates and binds its row views only while it is measured and laid out, so
        // without these two calls the dump would hold no rows. The width is exactly 1080 and the
        // height at most 4000.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return Screens.dump(list)
    }
}

@RunWith(RobolectricTestRunner::class)
class GoodTest : ServerTest() {

    /** As the lists open it: the good from the list as extra "good". */
    private fun open(goodid: Long): GoodAct {
        // Both id and goodid carry the requested number.
        val intent = Intent(RuntimeEnvironment.getApplication(), GoodAct::class.java).putExtra("good", Good(id = goodid, goodid = goodid))
        // setup() runs create, start and resume, so the screen has begun loading by the time this
        // returns.
        val act = Robolectric.buildActivity(GoodAct::class.java, intent).setup().get()
        assertTrue(Screens.waitFor { act.vm.good.value != null })
        return act
    }

    @Test
    fun detailShowsTheServersProduct() {
        val act = open(3)
        assertEquals("翡翠原石拍品", act.name.text.toString())
        assertEquals("起拍价：￥500.00", act.begin.text.toString())
        assertEquals("王记翡翠", act.name2.text.toString())
        assertTrue(act.detail.text.toString().contains("莫西沙场口原石"))
        assertTrue(act.description.text.toString().contains("加价幅度：50"))
        // the shop's other goods under the detail
        assertTrue(Screens.waitFor { act.adapter.data.map { (it as Good).name }.containsAll(listOf("冰种翡翠手镯", "翡翠平安扣吊坠")) })
    }

    @Test
    fun favouriteThenAppearsInCollect() {
        login()
        val act = open(1)
        // The favourite state is awaited before the collection list opens, which must then list
        // good 1 by name.
        act.fav.performClick()
        assertTrue(Screens.waitFor { act.fav.isSelected })
        val collect = Robolectric.buildActivity(CollectAct::class.java).setup().get()
        assertTrue(Screens.waitFor { Screens.dump(collect).contains("冰种翡翠手镯") })
    }

    @Test
    fun bidAboveIsAcceptedAndNotAboveIsRefused() {
        login()
        val act = open(3)
        // Before any bid, the offered price is the 500.00 opening price.
        assertTrue(Screens.waitFor { act.increment.text.toString() == "￥500.00" })
        act.findViewById<View>(R.id.buy).performClick()
        act.increase.performClick()
        // One tap on increase adds the 50 step: 500 + 50 = 550. It is read at once, without
        // waiting.
        assertEquals("￥550.00", act.increment.text.toString())
        act.confirm2.performClick()
        assertTrue(Screens.waitFor { Server.table("bids").any { it.get("price").asString == "550.00" } })
        // the next poll of the latest price shows the raised price
        Screens.idle(1)
        assertTrue(Screens.waitFor { act.current.text.toString() == "领先价:￥550.00" })
        // Once 550 leads, the offer moves on by one step to 600.
        assertEquals("￥600.00", act.increment.text.toString())
        assertTrue(Buyer.rows(act.offerList).contains("领先"))

        // another buyer goes higher before this screen polls again: 600 is no longer above
        post("good/offer", "userid=3&goodid=3&price=700")
        act.findViewById<View>(R.id.buy).performClick()
        act.confirm2.performClick()
        assertTrue(Screens.waitFor { ShadowToast.getTextOfLatestToast() == "出价必须高于当前最高价" })
        // Only the 550 bid and the posted 700 are stored; the refused 600 added no row.
        assertEquals(2, Server.table("bids").size)
    }

    @Test
    fun signedOutBidGoesToLogin() {
        // With no signed-in user, tapping buy must open the login screen instead of placing a bid.
        AppData.user = null
        val act = open(3)
        act.findViewById<View>(R.id.buy).performClick()
        assertEquals(LoginAct::class.java.name, Screens.next(act))
    }
}
