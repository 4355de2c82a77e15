/*
 * Covers the buyer's addresses, ordering, paying, receipt, review, returns and joint purchases
 * under Robolectric, checking both the screens and the rows left in Server's tables. Setup goes
 * straight through RetrofitHelper.service with fetch, which waits for the LiveData's answer and
 * asserts code 200. placeOrder makes an order paid by answering one status query with SUCCESS, and
 * shipped by posting the shop's send request. follow builds each next screen from the intent the
 * previous one started. The permission grants run before every test.
 */
package com.norrefen.livemall

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrefen.livemall.activity.AddressAct
import com.norrefen.livemall.activity.AddressEditAct
import com.norrefen.livemall.activity.EvaluateAct
import com.norrefen.livemall.activity.JointAct
import com.norrefen.livemall.activity.MyJointAct
import com.norrefen.livemall.activity.OrderAct
import com.norrefen.livemall.activity.OrderDetailAct
import com.norrefen.livemall.activity.PayAct
import com.norrefen.livemall.activity.PaySuccessAct
import com.norrefen.livemall.activity.ReturnDetailAct
import com.norrefen.livemall.activity.ReturnNoAct
import com.norrefen.livemall.activity.ReturnPrepareAct
import com.norrefen.livemall.activity.ReturnSubmitAct
import com.norrefen.livemall.activity.SubmitJointAct
import com.norrefen.livemall.activity.SubmitOrderAct
import com.norrefen.livemall.adapter.OrderAdapter
import com.norrefen.livemall.entity.Coupon
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.fragment.ListFg
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.server.Server
import com.fuzzproductions.ratingbar.RatingBar
import com.google.gson.JsonObject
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** The signed-in buyer and what others do on the server, for the order and "me" tests. */
object Shopper {
    /** The views of a list's rows, laid out. */
    fun rows(list: RecyclerView): String {
        // Measures 1080 wide and up to 4000 tall and lays the list out, so holders are bound
        // before Screens.dump reads them. The returned string is used for contains checks.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return Screens.dump(list)
    }

    /** The permissions every screen asks for on start (PermissionActivity), granted up front. */
    fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO)

    /** A tap on a laid-out row of a list. */
    fun rowClick(list: RecyclerView, position: Int) {
        // Lays the list out first. Without that, findViewHolderForAdapterPosition can return null
        // and the !! throws.
        rows(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}

/** Orders and addresses. */
@RunWith(RobolectricTestRunner::class)
class OrderTest : ServerTest() {
    /**
     * The getter reads the application each time it is used.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grant() = Shopper.grant()

    /**
     * Observes with observeForever and waits through Screens.waitFor until a response arrives. It
     * then asserts code 200, with the server's msg as the failure message, and casts data to T
     * unchecked.
     */
    private fun <T> fetch(data: LiveData<ApiResponse<T>>): T {
        var res: ApiResponse<T>? = null
        data.observeForever { res = it }
        assertTrue(Screens.waitFor { res != null })
        assertEquals(res!!.msg, 200, res!!.code)
        @Suppress("UNCHECKED_CAST")
        return res!!.data as T
    }

    /**
     * Finds the server's stored order row by its orderid. first throws NoSuchElementException when
     * no row matches.
     */
    private fun order(no: String): JsonObject = Server.table("orders").first { it.get("orderid").asString == no }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The good as GoodAct hands it to SubmitOrderAct: from good/detail, coupons parsed, quantity set. */
    private fun good(id: Long, num: Int): Good = fetch(RetrofitHelper.service.getGoodDetail(id)).apply {
        couponList = Gson().fromJson(lmCouponsList, object : TypeToken<MutableList<Coupon?>>() {}.type)
        buy_num = num
    }

    /** An order of good 2 placed by the signed-in buyer, with the status the server then gives it. */
    private fun placeOrder(status: Int = 0): Order {
        // The answer's data is the new order's number, taken with toString.
        val no = fetch(RetrofitHelper.service.submitOrder(1, "", 1, 2, 1, 1, 680f)).toString()
        // For status 1 or more, one status query answered SUCCESS marks the order paid. payAnswer
        // is then set to NOTPAY, so later queries in the test answer unpaid.
        if (status >= 1) {
            Server.payAnswer = "SUCCESS"
            fetch(RetrofitHelper.service.queryPayResult(no))
            Server.payAnswer = "NOTPAY"
        }
        // For status 2 or more, the shop's send request with the order's stored id and a waybill
        // marks it shipped.
        if (status >= 2) post("merchorder/send_order_merch", "id=${order(no).get("id").asLong}&expresssn=SF100&expressname=顺丰&express=shunfeng")
        // as ListFg hands it on: the row of order/list
        return fetch(RetrofitHelper.service.getOrderList(-2, 1, 1)).first { it.orderid == no }
    }

    /**
     * Builds activity A from the intent that from last started. Robolectric's nextStartedActivity
     * removes that intent, so each started intent can be followed once.
     */
    private inline fun <reified A : Activity> follow(from: Activity) =
        Robolectric.buildActivity(A::class.java, shadowOf(from).nextStartedActivity).setup()

    /**
     * Opens AddressAct in submit mode with one stored address and adds a second through
     * AddressEditAct. Tapping row 0 must then return result code 1000 with the new address as the
     * address extra.
     */
    @Test
    fun addressAddedIsListedAndCanBePicked() {
        login()
        val ctl = Robolectric.buildActivity(AddressAct::class.java, Intent(app, AddressAct::class.java).putExtra("submit", true)).setup()
        val act = ctl.get()
        val list = act.findViewById<RecyclerView>(R.id.list)
        assertTrue(Screens.waitFor { list.adapter!!.itemCount == 1 })

        act.findViewById<View>(R.id.add).performClick()
        val edit = follow<AddressEditAct>(act).get()
        edit.findViewById<EditText>(R.id.receiver).setText("王芳")
        edit.findViewById<EditText>(R.id.phone).setText("13811112222")
        assertTrue(Screens.waitFor { runCatching { edit.pvOptions }.isSuccess })
        edit.findViewById<View>(R.id.location).performClick()
        // The region dialog asks for province, city and district in turn. Indices 2, 1, 0 give the
        // three names the region text then shows, one per line.
        for (i in listOf(2, 1, 0)) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i)
        assertEquals("广东省\n深圳市\n福田区", edit.findViewById<TextView>(R.id.region).text.toString())
        edit.findViewById<EditText>(R.id.detail).setText("深南大道1号")
        edit.findViewById<View>(R.id.confirm).performClick()
        assertTrue(Screens.waitFor { edit.isFinishing })

        // Pausing and resuming makes AddressAct read its list again, and the wait for two items
        // confirms it.
        ctl.pause().resume()
        assertTrue(Screens.waitFor { list.adapter!!.itemCount == 2 })
        assertTrue(Shopper.rows(list).contains("广东省深圳市福田区深南大道1号"))
        // Row 0 is the new address, since the returned receiver is checked as 王芳.
        Shopper.rowClick(list, 0)
        assertEquals(1000, shadowOf(act).resultCode)
        assertEquals("王芳", shadowOf(act).resultIntent.getParcelableExtra<com.norrefen.livemall.entity.Address>("address")!!.realname)
    }

    /**
     * Two of good 2 at 680 each make 1360, and the coupon brings that to 1360 × 0.9 = 1224. The
     * screen shows 1224.0 and the server stores realprice 1224.00. The order is then listed under
     * OrderAct.PAYING at ￥1224.00 with the waiting-for-payment status.
     */
    @Test
    fun submittedOrderWaitsForPaymentWithItsTotal() {
        login()
        val submit = Robolectric.buildActivity(SubmitOrderAct::class.java, Intent(app, SubmitOrderAct::class.java).putExtra("good", good(2, 2))).setup().get()
        assertTrue(Screens.waitFor { submit.findViewById<TextView>(R.id.address_).text.startsWith("李明") })
        // the shop's coupon (90% from 1000) applies to 2 x 680
        assertEquals("共2件，合计：￥1224.0", submit.findViewById<TextView>(R.id.price3).text.toString())
        submit.findViewById<View>(R.id.submit).performClick()
        // Submitting answers asynchronously, so the test waits for a started activity before
        // checking that it is PayAct carrying the order.
        assertTrue(Screens.waitFor { shadowOf(submit).peekNextStartedActivity() != null })
        val next = shadowOf(submit).nextStartedActivity
        assertEquals(PayAct::class.java.name, next.component!!.className)
        val paying = next.getParcelableExtra<Order>("order")!!
        assertEquals("1224.00", order(paying.orderid!!).get("realprice").asString)

        val orders = Robolectric.buildActivity(OrderAct::class.java, Intent(app, OrderAct::class.java).putExtra("order_category", OrderAct.PAYING)).setup().get()
        // The wait checks every attached ListFg and succeeds once any of them lists a row
        // containing ￥1224.00.
        assertTrue(Screens.waitFor {
            orders.supportFragmentManager.fragments.filterIsInstance<ListFg>().any { f ->
                f.view?.findViewById<RecyclerView>(R.id.list)?.let { l -> (l.adapter?.itemCount ?: 0) > 0 && Shopper.rows(l).contains("￥1224.00") } == true
            }
        })
        // The visible page is then dumped to check the good's name and the status text together.
        val rows = Shopper.rows(orders.supportFragmentManager.fragments.filterIsInstance<ListFg>().first { it.isVisible }.requireView().findViewById(R.id.list))
        assertTrue(rows, rows.contains("翡翠平安扣吊坠") && rows.contains("等待买家付款"))
    }

    /**
     * Opens the cashier for an unpaid order of 680.0, shown as ￥680.00. UnionPay is answered
     * failed through the activity result, and Alipay's status query answers unpaid. In both cases
     * the screen stays open and the server status stays 0. Once payAnswer is SUCCESS, the next
     * resume finishes the screen and opens PaySuccessAct, and the order's status becomes 1.
     */
    @Test
    fun payingEndsUnpaidAndTheOrderStaysUnpaid() {
        login()
        val placed = placeOrder()
        // as SubmitOrderAct starts the cashier
        val intent = Intent(app, PayAct::class.java).putExtra("order", Order(-1, placed.orderid, placed.goodname, goodprice = "680.0"))
        val ctl = Robolectric.buildActivity(PayAct::class.java, intent).setup()
        val pay = ctl.get()
        assertTrue(Screens.waitFor { pay.findViewById<TextView>(R.id.price).text.toString() == "￥680.00" })
        // UnionPay answers through the cashier's activity result: failed
        pay.findViewById<View>(R.id.yun).performClick()
        pay.findViewById<View>(R.id.pay).performClick()
        assertTrue(Screens.waitFor { !pay.loadingMask.isShowing })
        ShopScreens.result(ShopScreens.forResult(pay, com.unionpay.uppay.PayActivity::class.java), pay)
        assertEquals("云闪付支付失败！", toast())
        pay.findViewById<View>(R.id.alipay).performClick()
        // Choosing Alipay relabels the pay button with the method and the two-decimal amount.
        assertEquals("支付宝支付￥680.00", pay.findViewById<Button>(R.id.pay).text.toString())
        pay.findViewById<View>(R.id.pay).performClick()
        assertTrue(Screens.waitFor { !pay.loadingMask.isShowing })
        // back from the wallet app: the status query answers unpaid
        ctl.pause().resume()
        assertTrue(Screens.waitFor { toast() == "支付失败" })
        assertFalse(pay.isFinishing)
        assertEquals(0, order(placed.orderid!!).get("status").asInt)

        // only a test may make the billing stand-in answer paid
        Server.payAnswer = "SUCCESS"
        ctl.pause().resume()
        assertTrue(Screens.waitFor { pay.isFinishing })
        val done = follow<PaySuccessAct>(pay).get()
        // The success screen shows the price with one decimal, unlike the cashier's two.
        assertEquals("已付款：￥680.0", done.findViewById<TextView>(R.id.price).text.toString())
        assertEquals(1, order(placed.orderid!!).get("status").asInt)
    }

    /**
     * Opens the detail of a shipped order, where opt1 offers to confirm receipt. Confirming sets
     * the stored status to 3 and starts EvaluateAct. The review, with text and rating 4, is stored
     * in comments against the order's id, and the status becomes 4.
     */
    @Test
    fun confirmingReceiptMovesTheOrderOnThenTheReviewIsStored() {
        login()
        val shipped = placeOrder(2)
        val detail = Robolectric.buildActivity(OrderDetailAct::class.java, Intent(app, OrderDetailAct::class.java).putExtra("order", shipped)).setup().get()
        assertTrue(Screens.waitFor { detail.findViewById<Button>(R.id.opt1).text.toString() == "确认收货" })
        assertEquals("已发货", detail.findViewById<TextView>(R.id.status).text.toString())
        detail.findViewById<View>(R.id.opt1).performClick()
        // Waits for the started activity before reading the stored status.
        assertTrue(Screens.waitFor { shadowOf(detail).peekNextStartedActivity() != null })
        assertEquals(3, order(shipped.orderid!!).get("status").asInt)

        val review = follow<EvaluateAct>(detail).get()
        review.findViewById<EditText>(R.id.input).setText("成色很好")
        review.findViewById<RatingBar>(R.id.score).rating = 4f
        review.findViewById<View>(R.id.operate).performClick()
        assertTrue(Screens.waitFor { review.isFinishing })
        assertEquals("提交成功", toast())
        val comment = Server.table("comments").first { it.get("orderid").asLong == shipped.id }
        assertEquals("成色很好", comment.get("comment").asString)
        // The score is stored as a string, so it is compared with "4".
        assertEquals("4", comment.get("score").asString)
        assertEquals(4, order(shipped.orderid!!).get("status").asInt)
    }

    /**
     * Lists one paid and one shipped order under ALL, and checks that each row's operate1 acts on
     * its own order. Reminding stores a message naming the paid order. Confirming receipt sets the
     * shipped order to 3 and starts EvaluateAct. After the list reloads, the same row shows 交易成功
     * and its button leads to the review.
     */
    @Test
    fun rowButtonsOfMyOrdersActOnTheOrderAndTheListIsReadAgain() {
        login()
        val paid = placeOrder(1)
        val shipped = placeOrder(2)
        val orders = Robolectric.buildActivity(OrderAct::class.java, Intent(app, OrderAct::class.java).putExtra("order_category", OrderAct.ALL)).setup().get()
        var list: RecyclerView? = null
        assertTrue(Screens.waitFor {
            list = orders.supportFragmentManager.fragments.filterIsInstance<ListFg>().firstOrNull { it.isVisible }?.view?.findViewById(R.id.list)
            (list?.adapter as? OrderAdapter)?.data?.size == 2
        })
        // Finds the row by order number rather than by position, since the list's order is not
        // relied on. It lays the list out first so the holder exists, and asserts the button's
        // label before clicking.
        fun tap(no: String, label: String) {
            Shopper.rows(list!!)
            val position = (list!!.adapter as OrderAdapter).data.indexOfFirst { it.orderid == no }
            val button = list!!.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<Button>(R.id.operate1)
            assertEquals(label, button.text.toString())
            button.performClick()
        }
        tap(paid.orderid!!, "提醒发货")
        assertTrue(Screens.waitFor { toast() == "提醒成功" })
        assertTrue(Server.table("messages").any { it.get("content").asString.contains(paid.orderid!!) })

        tap(shipped.orderid!!, "确认收货")
        assertTrue(Screens.waitFor { shadowOf(orders).peekNextStartedActivity() != null })
        // Screens.next is compared with the class name of the activity the list screen started.
        assertEquals(EvaluateAct::class.java.name, Screens.next(orders))
        assertEquals(3, order(shipped.orderid!!).get("status").asInt)
        assertTrue(Screens.waitFor { Shopper.rows(list!!).contains("交易成功") })
        tap(shipped.orderid!!, "评价")
        assertEquals(EvaluateAct::class.java.name, Screens.next(orders))
    }

    /**
     * A paid order's refund button leads through ReturnPrepareAct, where cause index 1 gives 卖家缺货,
     * to ReturnSubmitAct. That screen files a refund-only request and finishes with RESULT_OK.
     * Back on the detail the status reads 退款中, and the same button opens ReturnDetailAct.
     * Cancelling there sets the refund's status to 5 and the order's backstatus to 0.
     */
    @Test
    fun aReturnFiledShowsItsStatusAndCanBeCancelled() {
        login()
        val paid = placeOrder(1)
        val ctl = Robolectric.buildActivity(OrderDetailAct::class.java, Intent(app, OrderDetailAct::class.java).putExtra("order", paid)).setup()
        val detail = ctl.get()
        assertTrue(Screens.waitFor { detail.findViewById<Button>(R.id.opt2).text.toString() == "退款" })
        detail.findViewById<View>(R.id.opt2).performClick()

        val prepare = follow<ReturnPrepareAct>(detail).get()
        prepare.findViewById<View>(R.id.cause).performClick()
        // The causes are shown in a popup window, so its recycler is reached through the
        // application's latest popup.
        val causes = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler)
        Shopper.rowClick(causes, 1)
        assertEquals("卖家缺货 >", prepare.findViewById<TextView>(R.id.cause).text.toString())
        prepare.findViewById<View>(R.id.next).performClick()
        // The next step is started for a result, so nextStartedActivityForResult is read here.
        val submitIntent = shadowOf(prepare).nextStartedActivityForResult
        val submit = Robolectric.buildActivity(ReturnSubmitAct::class.java, submitIntent.intent).setup().get()
        assertEquals("仅退款", submit.findViewById<TextView>(R.id.type).text.toString())
        submit.findViewById<View>(R.id.submit).performClick()
        assertTrue(Screens.waitFor { submit.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(submit).resultCode)
        val refund = Server.table("refunds").first { it.get("orderid").asLong == paid.id }
        assertEquals("卖家缺货", refund.get("reason").asString)

        // Stopping, restarting, starting and resuming brings the detail back to the foreground.
        // The wait then expects it to show the refund's state.
        ctl.stop().restart().start().resume()
        assertTrue(Screens.waitFor { detail.findViewById<TextView>(R.id.status).text.toString() == "退款中" })
        detail.findViewById<View>(R.id.opt2).performClick()
        val returnDetail = follow<ReturnDetailAct>(detail).get()
        assertTrue(Screens.waitFor { returnDetail.findViewById<TextView>(R.id.tv1).text.toString() == "等待卖家审核" })
        assertEquals("卖家缺货", returnDetail.findViewById<TextView>(R.id.cause).text.toString())
        returnDetail.findViewById<View>(R.id.cancel).performClick()
        assertTrue(Screens.waitFor { returnDetail.isFinishing })
        // Reads the status from the refund row found above, after the cancellation.
        assertEquals(5, refund.get("status").asInt)
        assertEquals(0, order(paid.orderid!!).get("backstatus").asInt)
    }

    /**
     * Takes the first shared good of 2 and opens SubmitJointAct. With the agreement ticked,
     * submitting finishes the screen and starts PayAct for an order of type 3. Once paid, the
     * order is listed in MyJointAct, whose first row opens JointAct showing 待发货 and the good's
     * name.
     */
    @Test
    fun aJointPurchaseIsPlacedAndShownAmongMyJoints() {
        login()
        // as the live room's joint list hands a good on
        val good = fetch(RetrofitHelper.service.getShareGoods(2)).first().apply { buy_num = 1; goodid = id }
        val joint = Robolectric.buildActivity(SubmitJointAct::class.java, Intent(app, SubmitJointAct::class.java).putExtra("good", good)).setup().get()
        assertTrue(Screens.waitFor { joint.findViewById<TextView>(R.id.address_).text.startsWith("李明") })
        joint.findViewById<View>(R.id.agreement).performClick()
        // Clicking the agreement both ticks it and opens the agreement page. That intent is taken
        // here, so the next read of started activities finds PayAct.
        shadowOf(joint).nextStartedActivity // the agreement page
        joint.findViewById<View>(R.id.submit).performClick()
        assertTrue(Screens.waitFor { joint.isFinishing })
        val next = shadowOf(joint).nextStartedActivity
        assertEquals(PayAct::class.java.name, next.component!!.className)
        val no = next.getParcelableExtra<Order>("order")!!.orderid!!
        assertEquals(3, order(no).get("type").asInt)
        // paid (the cashier's query, answered paid by the test), it is listed among my joints
        Server.payAnswer = "SUCCESS"
        // The status query, answered SUCCESS, marks the joint order paid so MyJointAct lists it.
        fetch(RetrofitHelper.service.queryPayResult(no))

        val mine = Robolectric.buildActivity(MyJointAct::class.java).setup().get()
        var list: RecyclerView? = null
        assertTrue(Screens.waitFor {
            list = mine.supportFragmentManager.fragments.filterIsInstance<ListFg>().firstOrNull()?.view?.findViewById(R.id.list)
            (list?.adapter as? BaseQuickAdapter<*, *>)?.data?.isNotEmpty() == true
        })
        Shopper.rowClick(list!!, 0)
        val detail = follow<JointAct>(mine).get()
        assertTrue(Screens.waitFor { detail.findViewById<TextView>(R.id.state).text.toString() == "待发货" })
        assertEquals(good.name, detail.findViewById<TextView>(R.id.name).text.toString())
    }

    /**
     * Each form refuses an incomplete submission with a toast for the first missing field, in this
     * order. The address form wants the receiver, then the region. After-sale wants a type, then a
     * reason. The waybill wants a number, then a company. Then come the joint agreement and, for a
     * user with no address, the order itself, which starts no screen.
     */
    @Test
    fun formsRefuseWhatIsMissing() {
        login()
        // address form: the receiver first
        val edit = Robolectric.buildActivity(AddressEditAct::class.java, Intent(app, AddressEditAct::class.java)).setup().get()
        edit.findViewById<View>(R.id.confirm).performClick()
        assertEquals("请填写收货人", toast())
        edit.findViewById<EditText>(R.id.receiver).setText("王芳")
        edit.findViewById<EditText>(R.id.phone).setText("13811112222")
        edit.findViewById<View>(R.id.confirm).performClick()
        assertEquals("请填写所在地区", toast())

        // after-sale: a shipped order needs a type, then a reason
        val shipped = placeOrder(2)
        val prepare = Robolectric.buildActivity(ReturnPrepareAct::class.java, Intent(app, ReturnPrepareAct::class.java).putExtra("order", shipped)).setup().get()
        // A shipped order's after-sale form refuses to continue until a type is chosen.
        prepare.findViewById<View>(R.id.next).performClick()
        assertEquals("请选择售后类型", toast())
        prepare.findViewById<View>(R.id.type).performClick()
        Shopper.rowClick(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.recycler), 1)
        prepare.findViewById<View>(R.id.next).performClick()
        assertEquals("请选择退货原因", toast())
        // No screen is started while the reason is still missing.
        assertNull(shadowOf(prepare).nextStartedActivityForResult)
        // the waybill screen opened before the return's detail has loaded
        Robolectric.buildActivity(ReturnNoAct::class.java, Intent(app, ReturnNoAct::class.java).putExtra("order", shipped)).setup()
        // the waybill of an approved return of goods: number, then company
        fetch(RetrofitHelper.service.refund(shipped.id, 2, "不想要了", "", ""))
        // The shop approves the first stored refund with opt 2, so the detail fetched next is the
        // one the waybill screen receives.
        post("merchorder/audit_order_merch", "refundid=${Server.table("refunds").first().get("id").asLong}&opt=2")
        val approved = fetch(RetrofitHelper.service.getReturnDetail(shipped.id))
        val waybill = Robolectric.buildActivity(ReturnNoAct::class.java, Intent(app, ReturnNoAct::class.java)
            .putExtra("order", shipped).putExtra("info", approved)).setup().get()
        waybill.findViewById<View>(R.id.submit).performClick()
        assertEquals("请填写物流单号", toast())
        waybill.findViewById<EditText>(R.id.no).setText("SF200")
        waybill.findViewById<View>(R.id.submit).performClick()
        assertEquals("请选择物流公司", toast())

        // joint purchase: the agreement box
        val joint = Robolectric.buildActivity(SubmitJointAct::class.java, Intent(app, SubmitJointAct::class.java).putExtra("good", good(2, 1))).setup().get()
        // Waits for the default address to load, so the refusal that follows comes from the
        // unticked agreement.
        assertTrue(Screens.waitFor { joint.findViewById<TextView>(R.id.address_).text.startsWith("李明") })
        joint.findViewById<View>(R.id.submit).performClick()
        assertEquals("请先同意合买协议", toast())

        // buying without any address (user 3 has none)
        login("13700000000")
        val submit = Robolectric.buildActivity(SubmitOrderAct::class.java, Intent(app, SubmitOrderAct::class.java).putExtra("good", good(2, 1))).setup().get()
        // With no stored address, the address line reads 添加收货地址 and submitting is refused.
        assertTrue(Screens.waitFor { submit.findViewById<TextView>(R.id.address_).text.toString() == "添加收货地址" })
        submit.findViewById<View>(R.id.submit).performClick()
        assertEquals("请先设置收货地址", toast())
        // The refused order starts no screen.
        assertNull(shadowOf(submit).nextStartedActivity)
    }
}
