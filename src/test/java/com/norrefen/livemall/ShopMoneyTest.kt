/*
 * Tests the shop's money screens, namely coupons, the sales report and the bond top-up, against
 * the loopback server, with MoneyFixture supplying the waits, text reads and row picks used inside
 * each with block. Coupon forms are filled field by field: a tap on a field opens a popup window
 * whose confirm writes the value back, and the date fields open an AlertDialog that is accepted as
 * preset. A popup that rejects its values toasts and stays open, so the test corrects a field in
 * that same popup and confirms again. Payment results follow Server.payAnswer, set to SUCCESS only
 * around the query that should pay and put back to NOTPAY after it.
 */
package com.norrefen.livemall

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.norrefen.livemall.activity.DepositShopPayAct
import com.norrefen.livemall.activity.shop.CapitalActivity
import com.norrefen.livemall.activity.shop.CouponActivity
import com.norrefen.livemall.activity.shop.CouponCreateActivity
import com.norrefen.livemall.activity.shop.CouponInvalidActivity
import com.norrefen.livemall.activity.shop.CouponShop2Activity
import com.norrefen.livemall.activity.shop.DepositShopActivity
import com.norrefen.livemall.activity.shop.ReportActivity
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.server.Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Every test signs in a shop or a buyer first, since ServerTest leaves nobody signed in.
 */
@RunWith(RobolectricTestRunner::class)
class ShopMoneyTest : ServerTest() {
    /** Fills the popup a tap on [field] opens, then taps its confirm. */
    private fun popup(screen: android.app.Activity, field: Int, vararg values: Pair<Int, String>) {
        // The popup is taken from the application's latest popup window, so it has to be the one
        // this tap just opened; all values are typed before confirm so they are checked together.
        screen.findViewById<View>(field).performClick()
        val content = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        values.forEach { (id, text) -> content.findViewById<EditText>(id).setText(text) }
        content.findViewById<View>(R.id.tv_coupon_confirm).performClick()
    }

    private fun okTime(screen: android.app.Activity, field: Int) {
        // The date dialog is accepted with its preset value, and idling lets the chosen time reach
        // the field before the next step.
        screen.findViewById<View>(field).performClick()
        (Screens.dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
    }

    @Test
    fun couponCreatedIsListedForTheShopAndOfferedToABuyer() = with(MoneyFixture) {
        login("13900000000", 1)
        val create = Robolectric.buildActivity(CouponCreateActivity::class.java).setup().get()
        popup(create, R.id.tv_coupon_name, R.id.et_pop_coupon_name to "店庆满减券")
        // Type 0 is picked: its price popup takes both a face value and a minimum spend, shown
        // below as 满100减20.
        create.findViewById<View>(R.id.tv_coupon_type).performClick()
        pick(0)
        // A face value of 20 with a minimum spend of 20 is refused, so the spend has to be above
        // the face value; the same popup is then confirmed again with 100.
        popup(create, R.id.tv_coupon_price, R.id.et_pop_coupon_num to "20", R.id.et_pop_coupon_price to "20")
        assertEquals("启用金额不得小于面值", ShadowToast.getTextOfLatestToast())
        val price = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        price.findViewById<EditText>(R.id.et_pop_coupon_price).setText("100")
        price.findViewById<View>(R.id.tv_coupon_confirm).performClick()
        popup(create, R.id.tv_coupon_num, R.id.et_pop_coupon_nums to "50")
        // A per-user limit of 60 against 50 coupons issued is refused; the still-open popup is set
        // to 1 and confirmed.
        popup(create, R.id.tv_coupon_num_limit, R.id.et_pop_coupon_limit to "60")
        assertEquals("限领张数不得大于发放数量", ShadowToast.getTextOfLatestToast())
        val limit = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        limit.findViewById<EditText>(R.id.et_pop_coupon_limit).setText("1")
        limit.findViewById<View>(R.id.tv_coupon_confirm).performClick()
        // Granting before the times are set is refused with the start time's message.
        create.findViewById<View>(R.id.grant).performClick()
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast())
        okTime(create, R.id.tv_coupon_begin)
        okTime(create, R.id.tv_coupon_end)
        // The price field now shows the minimum spend of 100 and the face value of 20 together.
        assertEquals("满100减20", create.findViewById<TextView>(R.id.tv_coupon_price).text.toString())
        create.findViewById<View>(R.id.grant).performClick()
        waitFor { create.isFinishing }
        assertEquals("创建优惠券成功", ShadowToast.getTextOfLatestToast())

        // The shop's own list shows the coupon with its minimum spend and the 50 still left from
        // the quantity issued.
        val shopList = Robolectric.buildActivity(CouponInvalidActivity::class.java).setup().get()
        waitFor { text(shopList).contains("店庆满减券") }
        assertTrue(text(shopList).contains("满100元可用"))
        assertTrue(text(shopList).contains("剩余50张"))

        login("13800000000")
        // merchId is put as a Long and resource as 1 for the buyer's coupon screen of shop 1.
        val intent = Intent(RuntimeEnvironment.getApplication(), CouponShop2Activity::class.java)
            .putExtra("merchId", 1L).putExtra("resource", 1)
        val offer = Robolectric.buildActivity(CouponShop2Activity::class.java, intent).setup().get()
        waitFor { text(offer).contains("立即领取") }
        assertTrue(text(offer).contains("店庆满减券"))
        // Row 0 is the new coupon; claiming it turns its button text into 已领取.
        row(offer.findViewById(R.id.list), 0).findViewById<View>(R.id.tv_cg_receive).performClick()
        waitFor { text(offer).contains("已领取") }
        assertEquals("领取优惠券成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun seededCouponOpensForEditing() = with(MoneyFixture) {
        login("13900000000", 1)
        val coupons = Robolectric.buildActivity(CouponActivity::class.java).setup().get()
        val list = coupons.findViewById<RecyclerView>(R.id.list)
        // The seed gives shop 1 two coupons.
        waitFor { (list.adapter?.itemCount ?: 0) == 2 }
        // Tapping a row fills this same screen for editing: the seeded end time appears and the
        // grant button is gone.
        row(list, 0).performClick()
        assertEquals("2099-12-31 23:59:59", coupons.findViewById<TextView>(R.id.endtime).text.toString())
        assertEquals(View.GONE, coupons.findViewById<View>(R.id.grant).visibility)
    }

    @Test
    fun reportShowsTotalsOfTheOrdersHeld() = with(MoneyFixture) {
        // A buyer orders the 680.00 pendant of shop 1 and pays (the pay service is told to succeed).
        login("13800000000")
        // A buyer places the 680 order through the service; its order id comes back as data.
        val orderId = await(RetrofitHelper.service.submitOrder(1, "", 1, 2, 1, 1, 680f)).data.toString()
        // SUCCESS is set only for this one pay query, so just this order is paid, and NOTPAY is
        // put back at once.
        Server.payAnswer = "SUCCESS"
        await(RetrofitHelper.service.queryPayResult(orderId))
        Server.payAnswer = "NOTPAY"

        login("13900000000", 1)
        val report = Robolectric.buildActivity(ReportActivity::class.java).setup().get()
        // Page 1 of the report holds today's paid and refunded totals; the single paid order gives
        // 680.0 over 1 order and no refunds.
        report.findViewById<ViewPager2>(R.id.page).currentItem = 1
        waitFor { text(report).contains("今日已付款：680.0") }
        assertTrue(text(report).contains("笔数：1"))
        assertTrue(text(report).contains("今日已退款：0.0"))
    }

    @Test
    fun bondRenewalEndsUnpaid() = with(MoneyFixture) {
        login("13900000000", 1)
        val capital = Robolectric.buildActivity(CapitalActivity::class.java).setup().get()
        // Shop 1's seeded bond reads 5000.00元 once the capital screen has loaded.
        waitFor { capital.findViewById<TextView>(R.id.tv_shop_deposit).text.toString() == "5000.00元" }
        capital.findViewById<View>(R.id.ll_deposit_shop).performClick()
        // The bond screen is built from the intent the capital screen started, so it gets the same
        // extras.
        val bond = Robolectric.buildActivity(DepositShopActivity::class.java, shadowOf(capital).nextStartedActivity).setup().get()
        bond.findViewById<View>(R.id.tv_pay).performClick()
        val invest = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        invest.findViewById<EditText>(R.id.et_invest_money).setText("3000")
        invest.findViewById<View>(R.id.tv_invest_confirm).performClick()
        // 3000 is below the 15000 minimum and is refused; 15000 is then accepted.
        assertEquals("充值金额不能低于15000元", ShadowToast.getTextOfLatestToast())
        invest.findViewById<EditText>(R.id.et_invest_money).setText("15000")
        invest.findViewById<View>(R.id.tv_invest_confirm).performClick()

        // The pay screen is built from the intent the bond screen started, and its button shows
        // the 15000 amount.
        val pay = Robolectric.buildActivity(DepositShopPayAct::class.java, shadowOf(bond).nextStartedActivity).setup()
        assertEquals("微信支付¥15000", pay.get().findViewById<TextView>(R.id.pay).text.toString())
        pay.get().findViewById<View>(R.id.pay).performClick()
        // The pay call has answered once the loading mask is down.
        waitFor { !pay.get().loadingMask.isShowing }
        // Back from the wallet app: the screen asks the server, which holds the bond unpaid.
        pay.pause().resume()
        waitFor { pay.get().isFinishing }
        // A fresh capital screen still shows 5000.00元, and the 15000.00 bond row on the server
        // keeps paid 0.
        val after = Robolectric.buildActivity(CapitalActivity::class.java).setup().get()
        waitFor { after.findViewById<TextView>(R.id.tv_shop_deposit).text.toString() == "5000.00元" }
        assertEquals(0L, Server.table("bonds").single { it["price"].asString == "15000.00" }["paid"].asLong)
    }

    @Test
    fun aNoThresholdCouponKeepsNoThresholdTypedUnderTheOtherType() = with(MoneyFixture) {
        login("13900000000", 1)
        val create = Robolectric.buildActivity(CouponCreateActivity::class.java).setup().get()
        popup(create, R.id.tv_coupon_name, R.id.et_pop_coupon_name to "无门槛立减券")
        create.findViewById<View>(R.id.tv_coupon_type).performClick()
        pick(0)
        popup(create, R.id.tv_coupon_price, R.id.et_pop_coupon_num to "20", R.id.et_pop_coupon_price to "100")
        create.findViewById<View>(R.id.tv_coupon_type).performClick()
        pick(1)
        popup(create, R.id.tv_coupon_price, R.id.et_pop_coupon_num to "10")
        popup(create, R.id.tv_coupon_num, R.id.et_pop_coupon_nums to "50")
        popup(create, R.id.tv_coupon_num_limit, R.id.et_pop_coupon_limit to "1")
        okTime(create, R.id.tv_coupon_begin)
        okTime(create, R.id.tv_coupon_end)
        create.findViewById<View>(R.id.grant).performClick()
        waitFor { create.isFinishing }
        val shopList = Robolectric.buildActivity(CouponInvalidActivity::class.java).setup().get()
        waitFor { text(shopList).contains("无门槛立减券") }
        // The listed coupon carries no 满100元可用, so the spend typed under type 0 is not kept after
        // the switch.
        assertFalse(text(shopList).contains("满100元可用"))
    }
}
