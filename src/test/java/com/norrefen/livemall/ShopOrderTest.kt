/*
 * Tests the shop's order handling and joint purchases end to end against the loopback server, with
 * ShopScreens supplying the screen helpers inside each with block. A buyer first places and, when
 * asked, pays for shop 1's 680 pendant through the app's service; the tests then sign in as the
 * seller, open the order screens and follow the order through its tabs, shipping and refund. Pay
 * and refund answers follow Server.payAnswer, and some steps write an order's status on the server
 * row directly to steer the next answer. Pager tabs are read through tab, which waits until the
 * page's first load has finished before the list is inspected.
 */
package com.norrefen.livemall

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.norrefen.livemall.activity.DeliverAct
import com.norrefen.livemall.activity.OrderDetailAct
import com.norrefen.livemall.activity.shop.ChippedGoodActivity
import com.norrefen.livemall.activity.shop.ChippedOptActivity
import com.norrefen.livemall.activity.shop.ChippedOrderActivity
import com.norrefen.livemall.activity.shop.OrderActivity
import com.norrefen.livemall.activity.shop.OrderDetailActivity
import com.norrefen.livemall.entity.PayRequest
import com.norrefen.livemall.entity.shop.Order
import com.norrefen.livemall.fragment.shop.ListFragment
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.server.Server
import com.norrefen.livemall.viewmodel.shop.OrderVm
import com.uuzuche.lib_zxing.activity.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

/** The shop's orders and joint purchases. */
@RunWith(RobolectricTestRunner::class)
class ShopOrderTest : ServerTest() {
    /**
     * Reads an order row straight from the server by its order number; the tests later write
     * status into this row with addProperty and expect the server to answer from it.
     */
    private fun order(no: String) = Server.table("orders").first { it.get("orderid").asString == no }

    /** Buyer 1 orders the 680.00 pendant of shop 1, and pays when [paid]; returns the order number. */
    private fun buyerOrders(paid: Boolean): String = with(ShopScreens) {
        login("13800000000")
        // The 680 order is placed through the app's service and its order number comes back as
        // data.
        val no = await(RetrofitHelper.service.submitOrder(1, "", 1, 2, 1, 1, 680f)).data.toString()
        // SUCCESS is set only for the pay query of this order, then NOTPAY is put back so later
        // queries do not pay.
        if (paid) {
            Server.payAnswer = "SUCCESS"
            await(RetrofitHelper.service.queryPayResult(no))
            Server.payAnswer = "NOTPAY"
        }
        no
    }

    /** The list of the ListFragment on page [tab] of a pager screen, once it has loaded. */
    private fun tab(screen: FragmentActivity, tab: Int): RecyclerView {
        // Switching pages makes ViewPager2 create the page's fragment, which it tags "f" plus the
        // item id, so one second is idled before the lookup.
        screen.findViewById<ViewPager2>(R.id.page).currentItem = tab
        Screens.idle(1)
        val page = screen.supportFragmentManager.findFragmentByTag("f$tab") as ListFragment
        // Refreshing turning false means the page's first load has answered, so an empty list
        // really is empty and not still loading.
        assertTrue(Screens.waitFor { page.vm.refreshing.value == false })
        return page.requireView().findViewById(R.id.list)
    }

    private fun pickPhoto(slot: View) {
        Thread.sleep(850) // the selector ignores a second open within 800 ms
        slot.performClick()
        val photo = File.createTempFile("photo", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The selector's result listener is called directly with a three-byte temp file as the
        // compressed photo, as if a picture had been chosen.
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { compressPath = photo.path }))
    }

    /**
     * Lists [v] and every view below it, depth first with each parent before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun buyersOrderShowsInTheTabOfItsState() = with(ShopScreens) {
        val no = buyerOrders(paid = false)
        val shop = openShop("13900000000", 1)
        click(shop, R.id.paying)
        val orders = next(shop, OrderActivity::class.java)
        // The unpaid order sits on tab 1 as 待付款, and tab 2 for orders to ship is empty.
        val paying = tab(orders, 1)
        assertTrue(Screens.waitFor { size(paying) == 1 })
        assertEquals("待付款", row(paying, 0).findViewById<TextView>(R.id.status_all).text.toString())
        assertEquals(0, size(tab(orders, 2)))

        // Paying the order moves it to the to-ship tab, where a fresh screen opened on category 2
        // shows it with the 发货 action.
        Server.payAnswer = "SUCCESS"
        await(RetrofitHelper.service.queryPayResult(no))
        val again = Robolectric.buildActivity(OrderActivity::class.java, Intent().putExtra("order_category", 2)).setup().get()
        val delivering = tab(again, 2)
        assertTrue(Screens.waitFor { size(delivering) == 1 })
        assertEquals("待发货", row(delivering, 0).findViewById<TextView>(R.id.status_all).text.toString())
        assertEquals("发货", row(delivering, 0).findViewById<TextView>(R.id.operate1).text.toString())
    }

    @Test
    fun shippingNeedsAWaybillAndACourierThenBothSidesSeeItShipped() = with(ShopScreens) {
        val no = buyerOrders(paid = true)
        login("13900000000", 1)
        val orders = Robolectric.buildActivity(OrderActivity::class.java, Intent().putExtra("order_category", 2)).setup().get()
        val delivering = tab(orders, 2)
        assertTrue(Screens.waitFor { size(delivering) == 1 })
        // The ship action opens the delivery popup, which checks the waybill number first and then
        // the courier.
        row(delivering, 0).findViewById<View>(R.id.operate1).performClick()
        val deliver = popup()
        deliver.findViewById<View>(R.id.deliver).performClick()
        assertEquals("请填写物流单号", toast())
        deliver.findViewById<TextView>(R.id.order_no).text = "SF1234567890"
        deliver.findViewById<View>(R.id.deliver).performClick()
        assertEquals("请选择物流公司", toast())
        deliver.findViewById<View>(R.id.company).performClick()
        // The courier list loads from the server; on a timeout the popup dump and last toast are
        // the failure message.
        val companies = popup().findViewById<RecyclerView>(R.id.back)
        assertTrue(Screens.dump(popup()) + toast(), Screens.waitFor { size(companies) == 3 })
        // Row 0 is 顺丰速运, which the company field then shows.
        row(companies, 0).performClick()
        assertEquals("顺丰速运", deliver.findViewById<TextView>(R.id.company).text.toString())
        deliver.findViewById<View>(R.id.deliver).performClick()
        // A shipped order leaves the to-ship tab; on the server it has status 2 and the typed
        // waybill.
        assertTrue(Screens.waitFor { size(delivering) == 0 })
        assertEquals(2, order(no).get("status").asInt)
        assertEquals("SF1234567890", order(no).get("expresssn").asString)
        val receiving = tab(orders, 3)
        assertTrue(Screens.waitFor { size(receiving) == 1 })
        assertEquals("待收货", row(receiving, 0).findViewById<TextView>(R.id.status_all).text.toString())

        login("13800000000")
        // The buyer's own order is fetched through the service and handed to the buyer's detail
        // screen as the order extra, which then reads 已发货.
        val mine = await(RetrofitHelper.service.getOrderList(-2, 1, 1)).data!!.first { it.orderid == no }
        val detail = Robolectric.buildActivity(OrderDetailAct::class.java,
            Intent(RuntimeEnvironment.getApplication(), OrderDetailAct::class.java).putExtra("order", mine)).setup().get()
        assertTrue(Screens.waitFor { text(detail, R.id.status) == "已发货" })
    }

    @Test
    fun deliverScreenTakesTheWaybillFromTheScanner() = with(ShopScreens) {
        val no = buyerOrders(paid = true)
        login("13900000000", 1)
        // DeliverAct takes the order row's id, not its order number.
        val deliver = Robolectric.buildActivity(DeliverAct::class.java, Intent().putExtra("orderid", order(no).get("id").asLong)).setup().get()
        click(deliver, R.id.operate)
        val scan = forResult(deliver, CaptureActivity::class.java)
        // The first edit text and first button of the scan screen are used to enter the code by
        // hand, and result hands it back to the delivery screen.
        views(scan.window.decorView).filterIsInstance<EditText>().first().setText("YT9988776655")
        views(scan.window.decorView).filterIsInstance<Button>().first().performClick()
        result(scan, deliver)
        assertEquals("YT9988776655", text(deliver, R.id.sn))
        click(deliver, R.id.submit)
        assertEquals("请选择物流公司", toast())
        click(deliver, R.id.company)
        val companies = popup().findViewById<RecyclerView>(R.id.rl)
        assertTrue(Screens.waitFor { size(companies) == 3 })
        // Row 1 of the courier list is 中通快递, which the server row stores below.
        row(companies, 1).performClick()
        // A refused delivery takes the mask down, so the form can be sent again.
        order(no).addProperty("status", 0)
        click(deliver, R.id.submit)
        assertTrue(Screens.waitFor { toast() == "订单不是待发货状态" })
        assertFalse(deliver.loadingMask.isShowing)
        order(no).addProperty("status", 1)
        click(deliver, R.id.submit)
        assertTrue(Screens.waitFor { deliver.isFinishing })
        assertEquals("发货成功", toast())
        assertEquals(2, order(no).get("status").asInt)
        assertEquals("中通快递", order(no).get("expressname").asString)
    }

    @Test
    fun refundAgreedIsPaidBackAndChangesItsState() = with(ShopScreens) {
        val no = buyerOrders(paid = true)
        // The buyer asks for a refund of the paid order with a reason, through the service.
        await(RetrofitHelper.service.refund(order(no).get("id").asLong, 1, "不想要了", "", ""))
        login("13900000000", 1)
        val orders = Robolectric.buildActivity(OrderActivity::class.java, Intent().putExtra("order_category", 4)).setup().get()
        // Tab 4 is after-sales, where the order shows as 退款中 and its detail screen shows the
        // buyer's reason.
        val service = tab(orders, 4)
        assertTrue(Screens.waitFor { size(service) == 1 })
        assertEquals("退款中", row(service, 0).findViewById<TextView>(R.id.status_all).text.toString())
        row(service, 0).performClick()
        val detail = next(orders, OrderDetailActivity::class.java)
        assertTrue(Screens.waitFor { text(detail, R.id.opt1) == "退款" })
        assertEquals("退款中", text(detail, R.id.status))
        assertEquals("不想要了", text(detail, R.id.cause))
        // The billing service first answers that the refund did not go through.
        click(detail, R.id.opt1)
        assertTrue(Screens.waitFor { toast() == "退款失败" })
        // After the failed refund the order's backstatus stays 1; once SUCCESS is set the retry
        // finishes the screen, backstatus becomes 2 and the refund row gets status 3.
        assertEquals(1, order(no).get("backstatus").asInt)
        Server.payAnswer = "SUCCESS"
        click(detail, R.id.opt1)
        assertTrue(Screens.waitFor { detail.isFinishing })
        assertEquals("退款成功", toast())
        assertEquals(2, order(no).get("backstatus").asInt)
        assertEquals(3, Server.table("refunds").first().get("status").asInt)
    }

    @Test
    fun aRefundIsSentInWholeCentsOfThePaidAmount() = with(ShopScreens) {
        val no = buyerOrders(paid = true)
        await(RetrofitHelper.service.refund(order(no).get("id").asLong, 1, "不想要了", "", ""))
        login("13900000000", 1)
        var sent: PayRequest? = null
        // OrderVm is called directly with an Order made here, so realpayprice 0.53 and not the 680
        // order decides the amount.
        OrderVm().payRefund(Order(orderid = no, realpayprice = "0.53")).observeForever { sent = it }
        assertTrue(Screens.waitFor { sent != null })
        // 0.53 yuan is sent as "53" cents; returninfo carries the request as an escaped JSON
        // string, hence the escaped quotes.
        assertTrue(sent!!.returninfo, sent!!.returninfo.contains("\\\"refundAmount\\\":\\\"53\\\""))
    }

    @Test
    fun jointItemPublishedIsListedAndItsLotsAreDrawn() = with(ShopScreens) {
        val shop = openShop("13700000000", 2)
        // The release entry of joint shop 2 opens the joint-purchase form, which checks the name
        // and then the photo.
        click(shop, R.id.release)
        val release = next(shop, ChippedGoodActivity::class.java)
        click(release, R.id.release)
        assertEquals("请输入商品名称", toast())
        type(release, R.id.name, "和田玉原石合买")
        click(release, R.id.release)
        assertEquals("请上传商品图片", toast())
        pickPhoto(release.findViewById(R.id.image))
        assertTrue(Screens.waitFor { release.findViewById<View>(R.id.image).tag != null })
        click(release, R.id.material)
        val materials = popup().findViewById<RecyclerView>(R.id.recycler)
        // The seed offers four materials; row 1 is stored as 和田玉.
        assertTrue(Screens.waitFor { size(materials) == 4 })
        row(materials, 1).performClick()
        click(release, R.id.number)
        // Row 1 of the share popup gives two shares, so a total of 1000 averages 500.00 per share.
        row(popup().findViewById(R.id.recycler), 1).performClick()
        // A lone dot leaves the average empty instead of showing a number.
        type(release, R.id.total, ".")
        assertEquals("", text(release, R.id.average))
        type(release, R.id.total, "1000")
        assertEquals("500.00", text(release, R.id.average))
        click(release, R.id.release)
        assertEquals("请选择合买开始时间", toast())
        click(release, R.id.start)
        (Screens.dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
        click(release, R.id.end)
        val end = Screens.dialog() as AlertDialog
        // The first picker is the year's: a year later.
        views(end.window!!.decorView).filterIsInstance<NumberPicker>().first().value = Calendar.getInstance().get(Calendar.YEAR) + 1
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
        click(release, R.id.release)
        // On a timeout the last toast is the failure message.
        assertTrue(toast(), Screens.waitFor { release.isFinishing })
        assertEquals("发布成功！", toast())
        val good = Server.table("goods").first { it.get("title").asString == "和田玉原石合买" }
        assertEquals("和田玉", good.get("material").asString)
        // The server stores the average of 500.00 as the joint price.
        assertEquals("500.00", good.get("chipped_price").asString)

        click(shop, R.id.joint)
        val joints = next(shop, ChippedOrderActivity::class.java)
        val open = tab(joints, 0)
        // The open tab is tab 0; the new item's row is found by its title text among all rows.
        assertTrue(Screens.waitFor { (0 until size(open)).any { texts(row(open, it)).contains("和田玉原石合买") } })
        val at = (0 until size(open)).first { texts(row(open, it)).contains("和田玉原石合买") }
        row(open, at).findViewById<View>(R.id.draw).performClick()
        val draw = next(joints, ChippedOptActivity::class.java)
        assertEquals("发布抽签", text(draw, R.id.subject))
        click(draw, R.id.confirm)
        assertEquals("请上传图片", toast())
        val slots = draw.findViewById<RecyclerView>(R.id.list)
        // The photo goes into slot row 1 of the draw form, and the upload is confirmed by its
        // toast.
        pickPhoto(row(slots, 1))
        assertTrue(Screens.waitFor { toast() == "上传成功" })
        // Nobody has joined yet: the server refuses to draw.
        click(draw, R.id.confirm)
        assertTrue(Screens.waitFor { toast() == "还没有人参与合买" })

        login("13800000000")
        // The buyer joins with one 500 share through the service and pays for it with SUCCESS set.
        val joined = await(RetrofitHelper.service.submitJoint(1, 2, good.get("id").asLong, 1, 1, 500f, 0)).data.toString()
        Server.payAnswer = "SUCCESS"
        await(RetrofitHelper.service.queryPayResult(joined))
        // The seller of shop 2 signs in again before drawing, since the buyer was signed in last.
        login("13700000000", 2)
        click(draw, R.id.confirm)
        assertTrue(Screens.waitFor { draw.isFinishing })
        // With one paid participant, the draw gives that order lot number 1, and the item then
        // appears on tab 1 of the joint orders.
        assertEquals("1", order(joined).get("lot_no").asString)
        val done = Robolectric.buildActivity(ChippedOrderActivity::class.java).setup().get()
        val drawn = tab(done, 1)
        assertTrue(Screens.waitFor { (0 until size(drawn)).any { texts(row(drawn, it)).contains("和田玉原石合买") } })
    }
}
