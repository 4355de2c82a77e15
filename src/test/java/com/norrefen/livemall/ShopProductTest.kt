/*
 * Drives the seller's product, auction and video screens under Robolectric and checks both what
 * the screens show and what the test server stores. The Seller object supplies the steps. next
 * builds the activity a screen started from the intent Robolectric recorded. row lays a
 * RecyclerView out so that its view holders exist, and popupRow taps a row inside the latest popup
 * window. gallery and pick answer the picture library's chooser: gallery clears its double-click
 * guard and pick feeds a result to its static listener. Each test signs in as the seller before
 * opening a screen, and Server.table reads back what the app saved.
 */
package com.norrefen.livemall

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.norrefen.livemall.Seller.click
import com.norrefen.livemall.Seller.gallery
import com.norrefen.livemall.Seller.next
import com.norrefen.livemall.Seller.pick
import com.norrefen.livemall.Seller.popup
import com.norrefen.livemall.Seller.popupRow
import com.norrefen.livemall.Seller.row
import com.norrefen.livemall.Seller.text
import com.norrefen.livemall.Seller.toast
import com.norrefen.livemall.Seller.type
import com.norrefen.livemall.activity.shop.AuctionActivity
import com.norrefen.livemall.activity.shop.ProductEditActivity
import com.norrefen.livemall.activity.shop.ProductHomeActivity
import com.norrefen.livemall.activity.shop.ProductListActivity
import com.norrefen.livemall.activity.shop.UploadVideoActivity
import com.norrefen.livemall.activity.shop.VideoListActivity
import com.norrefen.livemall.adapter.shop.ProductAdapter
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.server.Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Helpers of the seller's tests. */
object Seller {
    /** The screen [from] started, built from the intent it started it with. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Robolectric records each startActivity call and this pops the next one. If nothing was
        // started, the intent is null and the class assertion fails instead of a blank screen
        // being built.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        // setup runs the create, start and resume steps, so the screen's views and listeners exist
        // before the test touches them.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * click, type and text all look the id up in the activity's own layout, so an id missing from
     * it ends in a null pointer failure.
     */
    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Row [position] of a list, laid out. */
    fun row(list: RecyclerView, position: Int): View {
        // Without a measure and layout pass RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition returns null. A row that falls outside these 1080 by at
        // most 4000 pixels gets no holder either, and then the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads whichever popup the app showed last, so the matching popup must already be open when
     * this is called.
     */
    fun popup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /** Taps row [position] of the list [id] in the popup just shown. */
    fun popupRow(id: Int, position: Int) = row(popup().findViewById(id), position).performClick()

    /** Taps [view], which opens the gallery (the library ignores a second open within 800 ms). */
    fun gallery(view: View) {
        // DoubleUtils keeps the last click time in a static field. Setting it to 0 through
        // reflection makes the next tap count as a fresh one, so several gallery opens in one test
        // each go through.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        view.performClick()
    }

    /** Answers the open gallery with one picked file. */
    fun pick(mime: String = "image/jpeg") {
        // A real file in the cache directory gives the app a path that exists. The nanoTime suffix
        // keeps two picks in one test apart.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "pick${System.nanoTime()}.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Calls the listener that the opened chooser left in PictureSelectionConfig, so gallery
        // must run first. The result always holds exactly one item, carrying the given mime type.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { realPath = file.path; mimeType = mime }))
    }
}

/** The shop's products, auctions and short videos. */
@RunWith(RobolectricTestRunner::class)
class ShopProductTest : ServerTest() {

    /**
     * The server's stored goods rows, which the tests compare with what the screens sent.
     */
    private fun goods() = Server.table("goods")

    /**
     * Formats the moment fromNow milliseconds ahead in the pattern the auction time fields take.
     * For example, 3_600_000 gives one hour after the test runs and 0 gives the current time.
     */
    private fun time(fromNow: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(System.currentTimeMillis() + fromNow))

    private fun openHome(): ProductHomeActivity {
        // The seller signs in before ProductHomeActivity is built, so the screen starts with that
        // user.
        login("13900000000", 1)
        return Robolectric.buildActivity(ProductHomeActivity::class.java).setup().get()
    }

    /** Fills every field of a new buy-now product, up to the price. */
    private fun fill(edit: ProductEditActivity, title: String) {
        // The popups opened next list rows from these adapters, so the test waits until both hold
        // server data.
        assertTrue(Screens.waitFor { edit.categoryAdapter.data.isNotEmpty() && edit.warehouseAdapter.data.isNotEmpty() })
        click(edit, R.id.type)
        // Row 0 of the type popup is the buy-now type, which leads the form to the price fields
        // rather than the auction ones.
        popupRow(R.id.recyclerView, 0)
        click(edit, R.id.category)
        popupRow(R.id.recycler, 0)
        type(edit, R.id.material, "翡翠")
        type(edit, R.id.origin, "缅甸")
        type(edit, R.id.specification, "内径56mm")
        type(edit, R.id.name, title)
        type(edit, R.id.description, "冰种满绿")
        gallery(edit.findViewById(R.id.thumb))
        pick()
        // The test takes a non-null tag on the image view as the sign that the thumbnail was
        // taken, before it opens the gallery again.
        assertTrue(Screens.waitFor { edit.findViewById<ImageView>(R.id.image).tag != null })
        // The add button sits in row 0 of the photo2 list. After a single pick the wait expects
        // the photo adapter to hold two entries.
        gallery(row(edit.findViewById(R.id.photo2), 0).findViewById(R.id.addphoto))
        pick()
        assertTrue(Screens.waitFor { edit.photoAdapter.data.size == 2 })
        type(edit, R.id.stock, "3")
        // Opens the warehouse popup and chooses row 1, which only counts once confirm is tapped.
        // The first test expects warehouse 2 stored for this row.
        click(edit, R.id.add)
        popupRow(R.id.recyclerView, 1)
        popup().findViewById<View>(R.id.confirm).performClick()
        type(edit, R.id.expressprice, "12")
    }

    @Test
    fun publishedProductIsListedForTheShopAndFoundByTheBuyer() {
        val home = openHome()
        click(home, R.id.add)
        val edit = next(home, ProductEditActivity::class.java)
        fill(edit, "冰种满绿手镯")
        type(edit, R.id.price, "1888")
        type(edit, R.id.marketprice, "2500")
        // operate submits the form, and the test takes the editor finishing as the end of the save
        // before reading the stored row.
        click(edit, R.id.operate)
        assertTrue(Screens.waitFor { edit.isFinishing })
        val g = goods().first { it["title"].asString == "冰种满绿手镯" }
        // The typed 1888 is stored as 1888.00. Row 1 of the warehouse popup is stored as warehouse
        // 2, and row 0 of the category popup as category 11.
        assertEquals("1888.00", g["productprice"].asString)
        assertEquals("2", g["warehouse"].asString)
        assertEquals(11L, g["category_id"].asLong)
        assertTrue(g["thumb"].asString.isNotEmpty() && g["thumbs"].asString.isNotEmpty())

        click(home, R.id.product)
        val list = next(home, ProductListActivity::class.java).findViewById<RecyclerView>(R.id.list)
        assertTrue(Screens.waitFor { (list.adapter as ProductAdapter).data.any { it.title == "冰种满绿手镯" } })
        // Searches as a buyer through the same Retrofit service. The list equality means a part of
        // the title finds this product and nothing else.
        val found = await(RetrofitHelper.service.searchGood("满绿手镯", 1)).data!!
        assertEquals(listOf("冰种满绿手镯"), found.map { it.name })
    }

    @Test
    fun eachRequiredFieldIsChecked() {
        val home = openHome()
        click(home, R.id.add)
        val edit = next(home, ProductEditActivity::class.java)
        // Counted first so the end can show that no refused attempt added a row.
        val count = goods().size
        // Each refusal taps submit and compares the latest toast with msg, so the steps below
        // follow the order in which the screen checks its fields.
        fun refused(msg: String) {
            click(edit, R.id.operate)
            assertEquals(msg, toast())
        }
        // Before a type is chosen the first check fires, even before the category and warehouse
        // lists have loaded.
        refused("请选择产品类型")
        assertTrue(Screens.waitFor { edit.categoryAdapter.data.isNotEmpty() && edit.warehouseAdapter.data.isNotEmpty() })
        click(edit, R.id.type)
        // Row 1 is the auction type, so after stock and warehouse the auction fields are checked
        // instead of the price.
        popupRow(R.id.recyclerView, 1)
        refused("请选择产品分类")
        click(edit, R.id.category)
        popupRow(R.id.recycler, 0)
        refused("请填写产品材质")
        type(edit, R.id.material, "A货2号")
        // Material and origin are refused when they contain a digit, as A货2号 and 1区 show. Each is
        // then replaced with a value without digits.
        refused("产品材质不能包含数字")
        type(edit, R.id.material, "翡翠")
        refused("请填写产品产地")
        type(edit, R.id.origin, "1区")
        refused("产品产地不能包含数字")
        type(edit, R.id.origin, "缅甸")
        refused("请填写产品规格")
        // The specification accepts digits: 56mm passes and the next check moves on to the title.
        type(edit, R.id.specification, "56mm")
        refused("请填写产品标题")
        type(edit, R.id.name, "翡翠原石")
        refused("请填写产品描述")
        type(edit, R.id.description, "老坑")
        refused("请上传产品缩略图")
        gallery(edit.findViewById(R.id.thumb))
        pick()
        assertTrue(Screens.waitFor { edit.findViewById<ImageView>(R.id.image).tag != null })
        refused("请上传产品图片")
        gallery(row(edit.findViewById(R.id.photo2), 0).findViewById(R.id.addphoto))
        pick()
        assertTrue(Screens.waitFor { edit.photoAdapter.data.size == 2 })
        refused("请填写产品库存")
        type(edit, R.id.stock, "1")
        refused("请选择产品库")
        click(edit, R.id.add)
        popupRow(R.id.recyclerView, 0)
        popup().findViewById<View>(R.id.confirm).performClick()
        refused("请填写邮费")
        // Tapping shipping clears the postage check without a postage being typed, so the next
        // refusal is an auction field.
        click(edit, R.id.shipping)
        // An auction (type row 1) asks for its own fields.
        refused("请填写产品底价")
        type(edit, R.id.startprice, "500")
        refused("请填写市场估价")
        type(edit, R.id.marketprice2, "800")
        refused("请填写产品加价幅度")
        type(edit, R.id.stepprice, "50")
        refused("请选择竞拍起始时间")
        type(edit, R.id.starttime, time(3_600_000))
        refused("请选择竞拍结束时间")
        // Every check so far ran in the app, so the goods table still holds count rows.
        assertEquals(count, goods().size)
        // The server refuses an auction that ends before it starts.
        type(edit, R.id.endtime, time(0))
        click(edit, R.id.operate)
        assertTrue(Screens.waitFor { toast() == "结束时间必须晚于开始时间" })
        assertEquals(count, goods().size)
    }

    /** The shop's product list, loaded. */
    private fun openList(): ProductListActivity {
        val home = openHome()
        click(home, R.id.product)
        val list = next(home, ProductListActivity::class.java)
        // Waits until the adapter has rows, so row 0 exists for the tests that tap or swipe it.
        assertTrue(Screens.waitFor { (list.findViewById<RecyclerView>(R.id.list).adapter as ProductAdapter).data.isNotEmpty() })
        return list
    }

    @Test
    fun editChangesTheStoredProduct() {
        val list = openList()
        // Tapping a row opens the editor with that product in the "product" parcelable extra, and
        // the test takes its id from there.
        row(list.findViewById(R.id.list), 0).performClick()
        val edit = next(list, ProductEditActivity::class.java)
        val id = edit.intent.getParcelableExtra<com.norrefen.livemall.entity.shop.Good>("product")!!.id
        // The editor fills its name and second warehouse list after loading, and the test types
        // only once both have arrived.
        assertTrue(Screens.waitFor { text(edit, R.id.name).isNotEmpty() && edit.warehouseAdapter2.data.isNotEmpty() })
        type(edit, R.id.name, "改过的标题")
        type(edit, R.id.price, "999")
        click(edit, R.id.operate)
        assertTrue(Screens.waitFor { edit.isFinishing })
        // The row is looked up by the id the editor received, so the checks apply to the edited
        // product. The typed 999 is stored as 999.00.
        val g = goods().first { it["id"].asLong == id }
        assertEquals("改过的标题", g["title"].asString)
        assertEquals("999.00", g["productprice"].asString)
        // The list shows the edited product in place.
        val result = shadowOf(edit).resultIntent
        // Robolectric does not deliver results by itself. Handing the editor's result intent to
        // the list runs its result handling, after which row 0 shows the new title without a
        // reload.
        shadowOf(list).receiveResult(Intent(list, ProductEditActivity::class.java), Activity.RESULT_OK, result)
        val rv = list.findViewById<RecyclerView>(R.id.list)
        assertEquals("改过的标题", row(rv, 0).findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun swipingAProductDeletesIt() {
        val rv = openList().findViewById<RecyclerView>(R.id.list)
        val adapter = rv.adapter as ProductAdapter
        val id = adapter.data[0].id
        // The swipe goes straight through the draggable module's touch helper callback instead of
        // a touch gesture. The holder is first selected for swiping, then reported as swiped left.
        val holder = rv.getChildViewHolder(row(rv, 0))
        val swipe = adapter.draggableModule.itemTouchHelperCallback
        swipe.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_SWIPE)
        swipe.onSwiped(holder, ItemTouchHelper.LEFT)
        // The delete reaches the server asynchronously, so the stored row is waited for before the
        // adapter is checked.
        assertTrue(Screens.waitFor { goods().none { it["id"].asLong == id } })
        assertTrue(adapter.data.none { it.id == id })
    }

    @Test
    fun runningAuctionIsUnshelvedAndShelved() {
        login("13900000000", 1)
        // AuctionActivity shows its list inside a fragment. Each wait round looks the list up
        // again through the first fragment's view until its adapter has data.
        val screen = Robolectric.buildActivity(AuctionActivity::class.java).setup().get()
        var list: RecyclerView? = null
        assertTrue(Screens.waitFor {
            list = screen.supportFragmentManager.fragments.firstOrNull()?.view?.findViewById(R.id.list)
            (list?.adapter as? BaseQuickAdapter<*, *>)?.data?.isNotEmpty() == true
        })
        fun shelf() = row(list!!, 0).findViewById<TextView>(R.id.shelf)
        // Reads the stored state of the auction titled 翡翠原石拍品 afresh on each call.
        fun state() = goods().first { it["title"].asString == "翡翠原石拍品" }["state"].asInt
        // The running auction's button reads 下架. One tap stores state 0 and relabels the button
        // 上架, and a second tap restores state 1 and 下架.
        assertEquals("下架", shelf().text.toString())
        shelf().performClick()
        assertTrue(Screens.waitFor { state() == 0 && shelf().text.toString() == "上架" })
        shelf().performClick()
        assertTrue(Screens.waitFor { state() == 1 && shelf().text.toString() == "下架" })
    }

    @Test
    fun addedVideoIsListed() {
        login("13900000000", 1)
        val videos = Robolectric.buildActivity(VideoListActivity::class.java).setup().get()
        val rv = videos.findViewById<RecyclerView>(R.id.list)
        // The adapter is kept so that its size can be compared once the upload's result has been
        // delivered.
        val shown = rv.adapter as BaseQuickAdapter<*, *>
        assertTrue(Screens.waitFor { shown.data.isNotEmpty() })
        val before = shown.data.size
        click(videos, R.id.upload)
        val upload = next(videos, UploadVideoActivity::class.java)
        // With nothing picked, submitting is refused first for the missing preview image.
        click(upload, R.id.submit)
        assertEquals("请上传预览图", toast())
        gallery(upload.findViewById(R.id.preview))
        pick()
        // The video is picked with mime type video/mp4. The success toast and a non-empty img on
        // vd are waited for before the text fields are typed.
        gallery(upload.findViewById(R.id.video))
        pick("video/mp4")
        assertTrue(Screens.waitFor { toast() == "上传成功" && upload.vd.img!!.isNotEmpty() })
        type(upload, R.id.name, "手镯鉴赏")
        type(upload, R.id.brief, "看种水")
        click(upload, R.id.submit)
        // With preview, video, name and brief all set, the only refusal left is the missing linked
        // product.
        assertEquals("请选择关联商品", toast())
        assertTrue(Screens.waitFor { upload.searchAdapter.data.isNotEmpty() })
        click(upload, R.id.link)
        // Row 0 of the search popup becomes the linked product, and the stored video's good_id
        // must equal that row's id.
        popupRow(R.id.recycler_view, 0)
        popup().findViewById<View>(R.id.confirm).performClick()
        click(upload, R.id.submit)
        assertTrue(Screens.waitFor { upload.isFinishing })
        val v = Server.table("videos").first { it["name"].asString == "手镯鉴赏" }
        assertEquals(upload.searchAdapter.data[0].id, v["good_id"].asLong)
        // Delivering the upload's result adds the new video to the list's adapter in place, so its
        // size goes from before to before plus one.
        shadowOf(videos).receiveResult(Intent(videos, UploadVideoActivity::class.java), Activity.RESULT_OK, shadowOf(upload).resultIntent)
        assertEquals(before + 1, shown.data.size)
        // The buyer's video list shows it too.
        assertTrue(await(RetrofitHelper.service.getVideoList(0, 1)).data!!.any { it.name == "手镯鉴赏" })
    }
}
