/*
 * Exercises the bank card, withdrawal, fund detail, deposit and friends screens end to end under
 * Robolectric. Each test signs in first, then checks results on the screens or in Server's tables.
 * MoneyFixture holds the shared helpers. waitFor polls through Screens.waitFor and fails with the
 * latest toast. row lays a list out so its view holders exist. pick and confirmDialog act on
 * whatever Screens.dialog returns. Screens are chained by building the next activity from the
 * Intent the current one started. The first screen is paused meanwhile and resumed afterwards, and
 * the test then waits for its refreshed text.
 */
package com.norrefen.livemall

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.norrefen.livemall.activity.AddBankCardActivity
import com.norrefen.livemall.activity.BankCardActivity
import com.norrefen.livemall.activity.BuddyPeopleNumberActivity
import com.norrefen.livemall.activity.DepositAct
import com.norrefen.livemall.activity.DepositDetailAct
import com.norrefen.livemall.activity.DepositPayAct
import com.norrefen.livemall.activity.DetailActivity
import com.norrefen.livemall.activity.NewWithdrawActivity
import com.norrefen.livemall.activity.UpdateBankCardInfoActivity
import com.norrefen.livemall.activity.shop.CapitalActivity
import com.norrefen.livemall.adapter.BankCardAdapter
import com.norrefen.livemall.adapter.BuddyPeopleNumberAdapter
import com.norrefen.livemall.adapter.DepositAdapter
import com.norrefen.livemall.fragment.ListFg
import com.norrefen.livemall.server.Server
import androidx.viewpager2.widget.ViewPager2
import com.norrefen.livemall.activity.shop.DepositActivity
import com.norrefen.livemall.activity.shop.DepositDetailActivity
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.net.RetrofitHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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

/** Waiting for the server's answers, signing in, and reaching into the money screens. */
object MoneyFixture {
    /**
     * Fails the test when Screens.waitFor gives up. The message carries the latest toast text, so
     * a refusal shown only as a toast appears in the failure.
     */
    fun waitFor(done: () -> Boolean) = assertTrue("timed out, last toast: ${ShadowToast.getTextOfLatestToast()}", Screens.waitFor(done))

    /**
     * The dump holds view id names as well as visible text. The deposit refund test searches it
     * for tv_item_deposit_yes.
     */
    fun text(activity: Activity) = Screens.dump(activity)

    /**
     * Sets the text straight on the EditText found by id. A missing id throws when setText is
     * called on the null platform value, instead of failing an assertion.
     */
    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** The row views of a list, laid out. */
    fun row(list: RecyclerView, position: Int): View {
        // Measures the list at exactly 1080 wide and at most 4000 tall, then lays it out, so the
        // RecyclerView binds holders. Without this the holder lookup below can find nothing and
        // the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Picks item [index] in the list dialog a picker stand-in shows. */
    fun pick(index: Int) = shadowOf(Screens.dialog() as AlertDialog).clickOnItem(index)

    /**
     * Clicks the confirm view inside the dialog Screens.dialog returns. The !! throws if no dialog
     * is showing.
     */
    fun confirmDialog() = Screens.dialog()!!.findViewById<View>(R.id.confirm).performClick()
}

@RunWith(RobolectricTestRunner::class)
class MoneyTest : ServerTest() {
    /**
     * Adds a card through the form and checks that the list masks its number. Then it changes the
     * bank, then the card number, and finally deletes the card through the row's right_menu_2 view
     * and a confirmation.
     */
    @Test
    fun cardAddedIsListedEditedAndDeleted() = with(MoneyFixture) {
        login("13900000000", 1)
        val cards = Robolectric.buildActivity(BankCardActivity::class.java).setup()
        val list = cards.get().findViewById<RecyclerView>(R.id.list)
        // Waits until the adapter has a footer layout. The footer's first child then starts
        // AddBankCardActivity for a result, which is read below.
        waitFor { (list.adapter as BankCardAdapter).hasFooterLayout() }
        (list.adapter as BankCardAdapter).footerLayout!!.getChildAt(0).performClick()
        // The list screen is paused while the form is open and resumed after the form finishes.
        // The waits after each resume expect the list to show the changed card.
        cards.pause()
        val add = Robolectric.buildActivity(AddBankCardActivity::class.java, shadowOf(cards.get()).nextStartedActivityForResult.intent).setup().get()
        // pvOptions is read inside runCatching because reading it throws until it has been set.
        // The bank picker can only be used after that.
        waitFor { runCatching { add.pvOptions }.isSuccess }
        type(add, R.id.bank_card_name, "王大明")
        // A 16-digit identity number is refused with the id_card_not toast. The 18-digit number
        // typed next passes that check.
        type(add, R.id.bank_card_id_number, "4401001990010112")
        add.findViewById<View>(R.id.confirm_add).performClick()
        assertEquals(add.getString(R.string.id_card_not), ShadowToast.getTextOfLatestToast())
        type(add, R.id.bank_card_id_number, "440100199001011234")
        add.findViewById<View>(R.id.bank_card_opening).performClick()
        // Index 0 of the bank list is the bank whose name, 中国工商银行, the list is checked for
        // afterwards.
        pick(0)
        type(add, R.id.bank_card_bank_number, "6222000011112222")
        // A five-digit phone number is refused with the bank_card_phone toast before the valid
        // number is typed.
        type(add, R.id.bank_card_phone, "12345")
        add.findViewById<View>(R.id.confirm_add).performClick()
        assertEquals(add.getString(R.string.bank_card_phone), ShadowToast.getTextOfLatestToast())
        type(add, R.id.bank_card_phone, "13900000000")
        add.findViewById<View>(R.id.confirm_add).performClick()
        waitFor { add.isFinishing }
        cards.resume()
        // 6222000011112222 is listed as 6222 **** **** 2222: the first four digits, a masked
        // middle and the last four.
        waitFor { text(cards.get()).contains("6222 **** **** 2222") }
        assertTrue(text(cards.get()).contains("中国工商银行"))

        // The row's content view starts UpdateBankCardInfoActivity for a result, prefilled from
        // the stored card, as the name check below shows.
        row(list, 0).findViewById<View>(R.id.content).performClick()
        cards.pause()
        val edit = Robolectric.buildActivity(UpdateBankCardInfoActivity::class.java, shadowOf(cards.get()).nextStartedActivityForResult.intent).setup().get()
        waitFor { runCatching { edit.pvOptions }.isSuccess }
        assertEquals("王大明", edit.findViewById<EditText>(R.id.bank_card_name).text.toString())
        edit.findViewById<View>(R.id.bank_card_opening).performClick()
        // Index 1 picks another bank. After saving, the first bank's name must be gone while the
        // masked number stays.
        pick(1)
        edit.findViewById<View>(R.id.confirm_update).performClick()
        waitFor { edit.isFinishing }
        cards.resume()
        waitFor { !text(cards.get()).contains("中国工商银行") }
        assertTrue(text(cards.get()).contains("6222 **** **** 2222"))

        // a number typed in replaces the stored one
        row(list, 0).findViewById<View>(R.id.content).performClick()
        cards.pause()
        val retyped = Robolectric.buildActivity(UpdateBankCardInfoActivity::class.java, shadowOf(cards.get()).nextStartedActivityForResult.intent).setup().get()
        waitFor { runCatching { retyped.pvOptions }.isSuccess }
        // Only the number field changes, so the masked number must now end in 4444.
        retyped.findViewById<EditText>(R.id.bank_card_bank_number).setText("6222000033334444")
        retyped.findViewById<View>(R.id.confirm_update).performClick()
        waitFor { retyped.isFinishing }
        cards.resume()
        waitFor { text(cards.get()).contains("6222 **** **** 4444") }

        // right_menu_2 asks for confirmation in a dialog. Once that is confirmed, the masked
        // number disappears from the list.
        row(list, 0).findViewById<View>(R.id.right_menu_2).performClick()
        confirmDialog()
        waitFor { !text(cards.get()).contains("6222 **** **** 4444") }
    }

    /** The shop's withdrawal, opened from PaymentActivity with its goods balance (1200 on the server). */
    private fun withdrawScreen(payment: Double): NewWithdrawActivity = with(MoneyFixture) {
        login("13900000000", 1)
        await(RetrofitHelper.service.addBankCard(2, "6222000011112222", "王大明", "ICBC", "13900000000", "440100199001011234"))
        val intent = Intent(RuntimeEnvironment.getApplication(), NewWithdrawActivity::class.java)
            .putExtra("isShop", true).putExtra("payment", payment)
        val screen = Robolectric.buildActivity(NewWithdrawActivity::class.java, intent).setup().get()
        waitFor { screen.findViewById<TextView>(R.id.bank_card_number).text.toString() == "尾号2222" }
        screen
    }

    /**
     * The screen first checks the amount against its payment extra. 1500 against 1200 is refused
     * with no dialog, and 1 is refused as below the floor. With 5000 passed in, 2000 gets past the
     * screen and its confirmation, and only the server's balance of 1200 refuses it. The screen
     * stays open after that refusal.
     */
    @Test
    fun withdrawalAboveTheBalanceIsRefused() = with(MoneyFixture) {
        val screen = withdrawScreen(1200.0)
        type(screen, R.id.withdraw_amount, "1500")
        screen.findViewById<View>(R.id.confirm_withdraw).performClick()
        assertEquals("超出剩余金额", ShadowToast.getTextOfLatestToast())
        // An amount over the shown balance opens no confirmation dialog.
        assertNull(Screens.dialog())
        type(screen, R.id.withdraw_amount, "1")
        screen.findViewById<View>(R.id.confirm_withdraw).performClick()
        assertEquals("余额低于两元不可提现", ShadowToast.getTextOfLatestToast())

        // A stale balance on the screen: the server holds 1200 and refuses.
        val stale = withdrawScreen(5000.0)
        type(stale, R.id.withdraw_amount, "2000")
        stale.findViewById<View>(R.id.confirm_withdraw).performClick()
        confirmDialog()
        waitFor { ShadowToast.getTextOfLatestToast() == "提现金额不能大于可提现余额" }
        // A refusal from the server leaves the withdrawal screen open.
        assertFalse(stale.isFinishing)
    }

    /**
     * Withdrawing 200 from 1200 finishes the screen with RESULT_OK. CapitalActivity then reads
     * 1200 - 200 = 1000 from the server and shows it as 1000.0元.
     */
    @Test
    fun withdrawalWithinTheBalanceLowersIt() = with(MoneyFixture) {
        val screen = withdrawScreen(1200.0)
        type(screen, R.id.withdraw_amount, "200")
        screen.findViewById<View>(R.id.confirm_withdraw).performClick()
        confirmDialog()
        waitFor { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val capital = Robolectric.buildActivity(CapitalActivity::class.java).setup().get()
        waitFor { capital.findViewById<TextView>(R.id.tv_payment).text.toString() == "1000.0元" }
    }

    /**
     * A buyer's withdrawal sent straight through the service is listed by DetailActivity with the
     * amount at two decimals and the not-yet-paid mark. A second withdrawal shows only after
     * autoRefresh on the SmartRefreshLayout reloads the list.
     */
    @Test
    fun buyersWithdrawalIsListedAsNotYetPaidOut() = with(MoneyFixture) {
        login("13800000000")
        await(RetrofitHelper.service.OnlineBankingWithdrawals(null, "1", "13800000000", 1, "6222000011113333", "李明", "ICBC", 20.0, ""))
        val detail = Robolectric.buildActivity(DetailActivity::class.java).setup().get()
        waitFor { text(detail).contains("用户申请提现20.00元(未到账)") }
        // A later withdrawal shows after a pull-down.
        await(RetrofitHelper.service.OnlineBankingWithdrawals(null, "1", "13800000000", 1, "6222000011113333", "李明", "ICBC", 10.0, ""))
        detail.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        waitFor { text(detail).contains("用户申请提现10.00元(未到账)") }
    }

    /**
     * Pays a 50.00 deposit for good 4 by Alipay, then checks that it is listed among the buyer's
     * paid deposits. It also checks the shop's list.
     */
    @Test
    fun aPaidDepositIsListedAsPaid() = with(MoneyFixture) {
        login("13800000000")
        // the auction deposit cashier (as GoodAct starts it), paid by Alipay
        val intent = Intent(RuntimeEnvironment.getApplication(), DepositPayAct::class.java)
            .putExtra("goodid", 4L).putExtra("goodstype", 1).putExtra("falsify", "50.00")
        val ctl = Robolectric.buildActivity(DepositPayAct::class.java, intent).setup()
        val pay = ctl.get()
        pay.findViewById<View>(R.id.alipay).performClick()
        pay.findViewById<View>(R.id.pay).performClick()
        // The loading mask hides once the pay request has returned. payAnswer is switched to
        // SUCCESS only after that, so the check made when the screen comes back sees a paid
        // deposit.
        waitFor { !pay.loadingMask.isShowing }
        Server.payAnswer = "SUCCESS"
        // Pausing and resuming plays the return from the wallet app. That return makes the screen
        // check the payment and finish with a success toast.
        ctl.pause().resume()
        waitFor { pay.isFinishing }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        val deposits = Robolectric.buildActivity(DepositAct::class.java).setup().get()
        // Moves the pager to page 1. The wait then picks, among the attached fragments, the ListFg
        // whose st is 0 and compares its adapter's good names.
        deposits.findViewById<ViewPager2>(R.id.page).setCurrentItem(1, false)
        waitFor {
            val paid = deposits.supportFragmentManager.fragments.filterIsInstance<ListFg>().firstOrNull { it.st == 0 }
            (paid?.view?.findViewById<RecyclerView>(R.id.list)?.adapter as? DepositAdapter)?.data?.map { it.goodName } == listOf("和田玉籽料挂件")
        }
        // The shop sees it held, not refused.
        login("13700000000", 2)
        // The shop's DepositActivity must list the good and must not show the refused mark.
        val shop = Robolectric.buildActivity(DepositActivity::class.java).setup().get()
        waitFor { text(shop).contains("和田玉籽料挂件") }
        assertFalse(text(shop).contains("已拒绝"))
    }

    /**
     * Good 999 is unknown to the server, so the pay request ends in the server's message as a
     * toast. AppData.user must still hold user 1, showing the refusal did not sign the buyer out.
     */
    @Test
    fun aRefusedDepositPaymentShowsItsReasonAndTheBuyerStaysSignedIn() = with(MoneyFixture) {
        login("13800000000")
        val intent = Intent(RuntimeEnvironment.getApplication(), DepositPayAct::class.java)
            .putExtra("goodid", 999L).putExtra("goodstype", 1).putExtra("falsify", "50.00")
        val pay = Robolectric.buildActivity(DepositPayAct::class.java, intent).setup().get()
        pay.findViewById<View>(R.id.pay).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "商品不存在" }
        assertEquals(1L, AppData.user?.userid)
    }

    /**
     * The buyer asks for a deposit refund, and an empty reason is refused first. The shop then
     * agrees, after which the row shows the deposit as returned. A row inserted first into
     * falsifies must then be bound afresh, with an enabled refuse button reading 拒绝.
     */
    @Test
    fun depositRefundRequestIsStoredAndListedWithItsState() = with(MoneyFixture) {
        login("13800000000")
        val deposits = Robolectric.buildActivity(DepositAct::class.java).setup().get()
        waitFor { text(deposits).contains("冰种翡翠手镯") }
        // The list is searched for under R.id.page, so the first list inside the pager is used.
        val list = deposits.findViewById<View>(R.id.page).findViewById<RecyclerView>(R.id.list)
        row(list, 0).findViewById<View>(R.id.tv_item_deposit_refund).performClick()
        // The refund button starts DepositDetailAct with a plain start, so nextStartedActivity is
        // read rather than the for-result variant.
        val apply = Robolectric.buildActivity(DepositDetailAct::class.java, shadowOf(deposits).nextStartedActivity).setup().get()
        assertEquals("已缴纳保证金100.00元", apply.findViewById<TextView>(R.id.tv_deposit_description).text.toString())
        apply.findViewById<View>(R.id.next).performClick()
        // An empty reason is refused with a toast before anything is sent.
        assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast())
        type(apply, R.id.tv_deposit_input, "与描述不符")
        apply.findViewById<View>(R.id.next).performClick()
        waitFor { apply.isFinishing }

        // The shop sees the request (agree and refuse offered), reads the reason and agrees.
        login("13900000000", 1)
        val shop = Robolectric.buildActivity(DepositActivity::class.java).setup()
        // Waits until the dump contains the tv_item_deposit_yes id, that is, until a row showing
        // the agree button is laid out.
        waitFor { text(shop.get()).contains("tv_item_deposit_yes") }
        val shopList = shop.get().findViewById<RecyclerView>(R.id.list)
        row(shopList, 0).findViewById<View>(R.id.tv_item_deposit_yes).performClick()
        shop.pause()
        val decide = Robolectric.buildActivity(DepositDetailActivity::class.java, shadowOf(shop.get()).nextStartedActivity).setup().get()
        // The detail screen loads the request and shows the reason the buyer typed after its
        // label.
        waitFor { decide.findViewById<TextView>(R.id.tv_reason).text.toString() == "退款原因：与描述不符" }
        decide.findViewById<View>(R.id.btn_dd_confirm).performClick()
        waitFor { decide.isFinishing }
        shop.resume()
        waitFor { text(shop.get()).contains("已退回") }

        // A new request, listed above the refunded one, is bound to that row and offers refuse again.
        Server.table("falsifies").add(0, JsonObject().apply {
            // The inserted request has id 2, member 1, merchant 1 and good 2, with paystatus and
            // status 1. Adding it at index 0 makes it the first row once the list reloads.
            addProperty("id", 2); addProperty("member_id", 1); addProperty("merch_id", 1); addProperty("good_id", 2)
            addProperty("falsify", "50.00"); addProperty("type", 1); addProperty("paystatus", 1); addProperty("status", 1)
        })
        // Pausing and resuming reloads the shop's list, and the wait for two items confirms the
        // reload.
        shop.pause().resume()
        waitFor { shopList.adapter!!.itemCount == 2 }
        // Row 0 now binds the new request, so its refuse view must read 拒绝 and be enabled again.
        val no = row(shopList, 0).findViewById<TextView>(R.id.tv_item_deposit_no)
        assertEquals("拒绝", no.text.toString())
        assertTrue(no.isEnabled)
    }

    /**
     * Each call of commission adds a type 3 fund of 5.00 for owner u1. The list first shows one
     * entry, and after a second fund and autoRefresh it shows two.
     */
    @Test
    fun friendsListReloadsOnPullDown() = with(MoneyFixture) {
        login("13800000000")
        val commission = { Server.table("funds").add(JsonObject().apply { addProperty("owner", "u1"); addProperty("type", 3); addProperty("price", "5.00") }) }
        commission()
        val friends = Robolectric.buildActivity(BuddyPeopleNumberActivity::class.java).setup().get()
        val list = friends.findViewById<RecyclerView>(R.id.list)
        waitFor { (list.adapter as BuddyPeopleNumberAdapter).data.size == 1 }
        commission()
        friends.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        waitFor { (list.adapter as BuddyPeopleNumberAdapter).data.size == 2 }
    }
}
