/*
 * Walks search, categories, filters, shops, follows, paging, live rooms, videos and records under
 * Robolectric, reading each list's BaseQuickAdapter data and comparing it with Server's tables or
 * fixed seed names. The helpers find a ViewPager2 page by its fragment tag, turn adapter items
 * into display names, lay a list out so a row can be clicked, and search through the keyboard
 * action. signedOut clears AppData.user before each test; tests that need a user call login first.
 */
package com.norrefen.livemall

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.nex3z.flowlayout.FlowLayout
import com.norrefen.livemall.activity.ClassifyAct
import com.norrefen.livemall.activity.FilterAct
import com.norrefen.livemall.activity.CollectAct
import com.norrefen.livemall.activity.LiveCategoryAct
import com.norrefen.livemall.activity.MainAct
import com.norrefen.livemall.activity.MerchCategoryAct
import com.norrefen.livemall.activity.RecordAct
import com.norrefen.livemall.activity.TraceAct
import com.norrefen.livemall.activity.VideoAct
import com.norrefen.livemall.activity.VideoCategoryAct
import com.norrefen.livemall.activity.VideoPlayAct
import com.norrefen.livemall.activity.SearchAct
import com.norrefen.livemall.activity.ShopAct
import com.norrefen.livemall.activity.ShopImpressionAct
import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Shop
import com.norrefen.livemall.fragment.FollowFg
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.server.Server
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Search, categories and filters, following a shop, and paging of the lists. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest : ServerTest() {

    @Before
    fun signedOut() {
        AppData.user = null
    }

    /** Page [position] of a ViewPager2 of fragments (FragmentStateAdapter tags them "f<position>"). */
    private fun page(a: FragmentActivity, position: Int): Fragment {
        // The page's fragment may not exist or have a view yet, so the wait comes before the
        // forced non-null read.
        assertTrue(Screens.waitFor { a.supportFragmentManager.findFragmentByTag("f$position")?.view != null })
        return a.supportFragmentManager.findFragmentByTag("f$position")!!
    }

    private fun list(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.list)

    /** What a list shows: goods and lives by name, shops by shop name. */
    private fun names(f: Fragment): List<String?> = (list(f).adapter as BaseQuickAdapter<*, *>).data.map {
        // Raw maps prefer store_name over name, so a shop map holding both shows its shop name; a
        // map with neither gives null.
        when (it) {
            is Good -> it.name
            is Shop -> it.store_name
            is Map<*, *> -> (it["store_name"] ?: it["name"])?.toString()
            else -> it.toString()
        }
    }

    /** Row [position] of a list, laid out. */
    private fun row(list: RecyclerView, position: Int): View {
        // RecyclerView binds rows only during layout; a 1080-wide, up-to-4000-tall pass binds the
        // rows within the first 4000 px, and a row beyond that has no holder, so the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun search(a: SearchAct, keyword: String) = a.findViewById<EditText>(R.id.keyword).run {
        setText(keyword)
        // Sends the keyboard's search action, the same path as tapping search on the soft
        // keyboard.
        onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun searchFindsOnlyWhatIsStoredUnderTheName() {
        val act = Robolectric.buildActivity(SearchAct::class.java).setup().get()
        val goods = page(act, 0)
        val shops = page(act, 1)
        val lives = page(act, 2)
        // One search fills all three tabs: goods, shops and rooms.
        search(act, "翡翠")
        assertTrue(Screens.waitFor { names(goods).sortedBy { it } == listOf("冰种翡翠手镯", "翡翠原石拍品", "翡翠平安扣吊坠").sorted() })
        assertTrue(Screens.waitFor { names(shops) == listOf("王记翡翠") })
        assertTrue(Screens.waitFor { names(lives) == listOf("王记翡翠直播间") })
        // A full title matches one good only, leaving shops and rooms empty.
        search(act, "和田玉籽料手串")
        assertTrue(Screens.waitFor { names(goods) == listOf("和田玉籽料手串") })
        assertTrue(Screens.waitFor { names(shops).isEmpty() && names(lives).isEmpty() })
    }

    @Test
    fun aCategoryNarrowsTheGoods() {
        val classify = Robolectric.buildActivity(ClassifyAct::class.java).setup().get()
        val parents = classify.findViewById<RecyclerView>(R.id.type)
        val children = classify.findViewById<RecyclerView>(R.id.list)
        val childAdapter = children.adapter as BaseQuickAdapter<*, *>
        // shown() gives the first block's category name and how many children it lists, or null
        // before data arrives.
        val shown = { (childAdapter.data.firstOrNull() as? Pair<*, *>)?.let { (it.first as Category).name to (it.second as List<*>).size } }
        // Four parent rows; before any click the first block is the default category with three
        // children.
        assertTrue(Screens.waitFor { parents.adapter!!.itemCount == 4 && shown() == ("推荐" to 3) })
        // Clicking the second parent switches the first block to its category, with two children.
        row(parents, 1).performClick()
        assertTrue(Screens.waitFor { shown() == ("翡翠" to 2) })
        val labels = row(children, 1).findViewById<FlowLayout>(R.id.label)
        assertEquals("手镯", (labels.getChildAt(0) as TextView).text.toString())
        // The label's click starts FilterAct, whose intent is then used to build it.
        labels.getChildAt(0).performClick()

        val intent = shadowOf(classify).nextStartedActivity
        assertEquals(FilterAct::class.java.name, intent.component?.className)
        val filter = Robolectric.buildActivity(FilterAct::class.java, intent).setup().get()
        val auction = page(filter, 0)
        val buyNow = page(filter, 1)
        // The filter screen splits the matching goods by tab: one auction good on page 0, one
        // buy-now good on page 1.
        assertTrue(Screens.waitFor { names(auction) == listOf("翡翠原石拍品") })
        assertTrue(Screens.waitFor { names(buyNow) == listOf("冰种翡翠手镯") })
    }

    @Test
    fun aFollowedShopShowsInTheFollowTabUntilUnfollowed() {
        login("13800000000")
        val merch = Robolectric.buildActivity(MerchCategoryAct::class.java).setup().get()
        // The pager gets its three tabs only once the categories arrive.
        assertTrue(Screens.waitFor { merch.findViewById<ViewPager2>(R.id.page).adapter?.itemCount == 3 })
        merch.findViewById<ViewPager2>(R.id.page).currentItem = 1
        val company = page(merch, 1)
        assertTrue(Screens.waitFor { names(company) == listOf("和田玉坊") })
        row(list(company), 0).findViewById<View>(R.id.toshop).performClick()
        val shopIntent = shadowOf(merch).nextStartedActivity
        assertEquals(ShopAct::class.java.name, shopIntent.component?.className)
        val shop = Robolectric.buildActivity(ShopAct::class.java, shopIntent).setup().get()
        val focus = shop.findViewById<View>(R.id.focus)
        assertTrue(Screens.waitFor { shop.findViewById<TextView>(R.id.name).text.toString() == "和田玉坊" })
        // Not followed at first; selected only once the follow request has answered.
        assertFalse(focus.isSelected)
        shop.findViewById<View>(R.id.avatar).performClick()
        val impression = Robolectric.buildActivity(ShopImpressionAct::class.java, shadowOf(shop).nextStartedActivity).setup().get()
        val brief = page(impression, 0).requireView().findViewById<TextView>(R.id.introduce)
        assertTrue(Screens.waitFor { brief.text.toString() == "店铺介绍   新疆和田玉籽料，合买专场" })
        focus.performClick()
        assertTrue(Screens.waitFor { focus.isSelected })

        // Opening MainAct with dest 17 must show exactly one FollowFg, which single() checks.
        val main = Robolectric.buildActivity(MainAct::class.java, Intent().putExtra("dest", 17)).setup()
        Screens.idle()
        val followFg = main.get().supportFragmentManager.fragments.filterIsInstance<FollowFg>().single()
        followFg.requireView().findViewById<ViewPager2>(R.id.page).currentItem = 1
        // The pages of FollowFg's pager live in its child fragment manager, so the tag is looked
        // up there; null until that page has a view.
        val shops = { followFg.childFragmentManager.findFragmentByTag("f1")?.takeIf { it.view != null }?.let { names(it) } }
        // Compared as a set, since order is not fixed and one shop is followed besides the new
        // one.
        assertTrue(Screens.waitFor { shops()?.toSet() == setOf("王记翡翠", "和田玉坊") })

        // A fresh ShopAct from the same intent must read the followed state back.
        val again = Robolectric.buildActivity(ShopAct::class.java, shopIntent).setup().get()
        val focus2 = again.findViewById<View>(R.id.focus)
        assertTrue(Screens.waitFor { focus2.isSelected })
        focus2.performClick()
        assertTrue(Screens.waitFor { !focus2.isSelected })
        // Pausing and resuming main must reload the follow list, which now lacks the unfollowed
        // shop.
        main.pause().resume()
        assertTrue(Screens.waitFor { shops() == listOf("王记翡翠") })
    }

    @Test
    fun pagingLoadsTheNextPageAndStopsAtTheEnd() {
        // Adds 25 goods with ids 1001 to 1025 whose titles all contain the search word and that
        // meet state 1, liveid 0 and ischipped 0.
        for (i in 1..25) Server.table("goods").add(JsonObject().apply {
            addProperty("id", 1000 + i); addProperty("merchid", 1); addProperty("type", 0); addProperty("title", "测试玉$i")
            addProperty("category_id", 11); addProperty("state", 1); addProperty("liveid", 0); addProperty("ischipped", 0)
            addProperty("productprice", "10.00"); addProperty("stock", 1); addProperty("createtime", "2024-01-01 00:00:00")
        })
        val act = Robolectric.buildActivity(SearchAct::class.java).setup().get()
        val goods = page(act, 0)
        search(act, "测试玉")
        // The first page holds 10 rows; 25 then loads as 10 + 10 + 5, and the short third page
        // makes the next autoLoadMore return false.
        assertTrue(Screens.waitFor { names(goods).size == 10 && names(goods).all { it!!.startsWith("测试玉") } })
        val refresh = goods.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        assertTrue(refresh.autoLoadMore())
        assertTrue(Screens.waitFor { names(goods).size == 20 })
        Screens.idle(1)
        assertTrue(refresh.autoLoadMore())
        assertTrue(Screens.waitFor { names(goods).size == 25 })
        Screens.idle(1)
        assertFalse(refresh.autoLoadMore())
        // The size of 25 waited for above plus this set of 25 titles shows no title came twice or
        // went missing.
        assertEquals((1..25).map { "测试玉$it" }.toSet(), names(goods).toSet())
    }

    @Test
    fun liveRoomsByCategory() {
        val app = RuntimeEnvironment.getApplication()
        val lives = Robolectric.buildActivity(LiveCategoryAct::class.java).setup().get()
        // Page 1 is expected to list the two rooms in this order, with the header row showing the
        // first room's status and shop.
        val hot = page(lives, 1)
        assertTrue(Screens.waitFor { names(hot) == listOf("王记翡翠直播间", "和田玉坊测试直播间") })
        val top = (list(hot).adapter as BaseQuickAdapter<*, *>).headerLayout!!
        assertEquals("直播中", top.findViewById<TextView>(R.id.living).text.toString())
        assertEquals("王记翡翠", top.findViewById<TextView>(R.id.shop).text.toString())
        // The live_joint extra switches the screen to joint rooms.
        val joint = Robolectric.buildActivity(LiveCategoryAct::class.java,
            Intent(app, LiveCategoryAct::class.java).putExtra("live_type", "live_joint")).setup().get()
        assertTrue(Screens.waitFor { names(page(joint, 1)) == listOf("和田玉坊合买间") })
    }

    @Test
    fun shortVideosPlayAndAFavouriteIsListed() {
        login("13800000000")
        val videos = Robolectric.buildActivity(VideoCategoryAct::class.java).setup().get()
        assertTrue(Screens.waitFor { videos.findViewById<TextView>(R.id.name).text.toString() == "冰种手镯鉴赏" })
        val first = page(videos, 0)
        assertTrue(Screens.waitFor { names(first) == listOf("冰种手镯鉴赏") })
        videos.findViewById<View>(R.id.preview).performClick()
        val play = shadowOf(videos).nextStartedActivity
        assertEquals(VideoPlayAct::class.java.name, play.component?.className)
        Robolectric.buildActivity(VideoPlayAct::class.java, play).setup()
        // Building VideoPlayAct must record one play, after which video 1's playnum is expected to
        // be 301.
        assertTrue(Screens.waitFor { Server.table("videos").first { it["id"].asLong == 1L }["playnum"].asInt == 301 })

        // The Good taken from the list is handed to VideoAct as its video extra.
        val video = (list(first).adapter as BaseQuickAdapter<*, *>).data[0] as Good
        val detail = Robolectric.buildActivity(VideoAct::class.java,
            Intent(RuntimeEnvironment.getApplication(), VideoAct::class.java).putExtra("video", video)).setup().get()
        val fav = detail.findViewById<View>(R.id.fav)
        assertTrue(Screens.waitFor { detail.findViewById<TextView>(R.id.name).text.isNotEmpty() })
        assertFalse(fav.isSelected)
        fav.performClick()
        // The favourite flag turns on only after the server has answered.
        assertTrue(Screens.waitFor { fav.isSelected })

        val collect = Robolectric.buildActivity(CollectAct::class.java).setup().get()
        collect.findViewById<ViewPager2>(R.id.page).currentItem = 1
        // Page 1 of CollectAct must then list the video just favourited.
        assertTrue(Screens.waitFor { collect.supportFragmentManager.findFragmentByTag("f1")?.view != null && names(page(collect, 1)) == listOf("冰种手镯鉴赏") })
    }

    @Test
    fun historyAndAuctionRecordsListWhatWasStored() {
        login("13800000000")
        var done = 0
        // Two requests sent straight through RetrofitHelper; each observer counts one answer, and
        // the screens below rely on what they stored: a view of good 2 and the offer.
        RetrofitHelper.service.getGoodDetail(2).observeForever { done++ }
        RetrofitHelper.service.offer(1, 3, "600").observeForever { done++ }
        assertTrue(Screens.waitFor { done == 2 })

        val trace = Robolectric.buildActivity(TraceAct::class.java).setup().get()
        trace.findViewById<ViewPager2>(R.id.page).currentItem = 1
        // The history page shows the good opened above.
        assertTrue(Screens.waitFor { trace.supportFragmentManager.findFragmentByTag("f1")?.view != null && names(page(trace, 1)) == listOf("翡翠平安扣吊坠") })

        val record = Robolectric.buildActivity(RecordAct::class.java).setup().get()
        record.findViewById<ViewPager2>(R.id.page).currentItem = 2
        // Page 2 of the records lists the auction good the offer went to.
        assertTrue(Screens.waitFor { record.supportFragmentManager.findFragmentByTag("f2")?.view != null && names(page(record, 2)) == listOf("翡翠原石拍品") })
    }
}
