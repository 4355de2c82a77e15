/*
 * Shows the shop's paid deposit and a paged list of deposit items, and offers a bottom popup for
 * topping up the deposit. The view model loads pages on pull-to-refresh, load-more and every
 * resume, and the activity observes its LiveData to fill the adapter and close the refresh
 * indicators. Both the popup's confirm button and each row's pay button open DepositShopPayAct,
 * with type 0 for a typed amount and type 1 for a listed item's price and id.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.activity.DepositShopPayAct
import com.norrefen.livemall.adapter.shop.DepositShopAdapter
import com.norrefen.livemall.entity.shop.ShopPayment
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.DepositListVm
import com.norrefen.livemall.viewmodel.DepositListVmFactory

import kotlinx.android.synthetic.main.activity_deposit_shop.*

import org.jetbrains.anko.startActivity

class DepositShopActivity : ScopedActivity() {

    private val vm by lazy { ViewModelProvider(this, DepositListVmFactory(1)).get(DepositListVm::class.java) }
    private val depositShopAdapter = DepositShopAdapter()
    /**
     * The same Runnable instance is kept so removeCallbacks can cancel a pending run; rapid page
     * updates then cause only one decoration invalidation, 250 ms after the last one.
     */
    private val itemDecorationRunnable = Runnable { list.invalidateItemDecorations() }
    private lateinit var et_invest_money: EditText
    private lateinit var iv_invest_close: ImageView
    private lateinit var tv_invest_confirm: TextView
    /**
     * The last character of this value is dropped before parsing, so it must be a number followed
     * by exactly one suffix character.
     */
    val payment by lazy { intent.getStringExtra("payment") }
    /**
     * Built lazily, and its body assigns the three lateinit views; they must not be touched before
     * this popup is first accessed.
     */
    private val invest: PopupWindow by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            contentView = layoutInflater.inflate(R.layout.layout_invest, null)
            iv_invest_close = contentView.findViewById(R.id.iv_invest_close)
            et_invest_money = contentView.findViewById(R.id.et_invest_money)
            tv_invest_confirm = contentView.findViewById(R.id.tv_invest_confirm)
            iv_invest_close.setOnClickListener { dismiss() }
            tv_invest_confirm.setOnClickListener {
                val stotrType = AppData.user!!.stotrType
                // Minimum top-up is the shop type's deposit minus what is already paid
                var falsify = payment.substring(0, payment.length - 1).toFloat().toInt()
                falsify = when {
                    stotrType == "普通店铺" -> 5000 - falsify
                    stotrType == "优选店铺" || stotrType == "直播店铺" -> 10000 - falsify
                    else -> 20000 - falsify
                }
                if (et_invest_money.text == null || et_invest_money.text.isBlank()) {
                    Toast.makeText(this@DepositShopActivity, "请输入充值店铺保证金", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // An amount that is not a number, such as a lone ".", counts as 0.
                if ((et_invest_money.text.toString().toDoubleOrNull() ?: 0.0) < falsify) {
                    Toast.makeText(this@DepositShopActivity, "充值金额不能低于${falsify}元", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The typed text is passed on unchanged, not the parsed number.
                startActivity<DepositShopPayAct>(
                    "type" to 0,
                    "falsify" to et_invest_money.text.toString(),
                )
                dismiss()
            }
            // Undoes the dimming applied before showing, whether closed by the close icon, confirm
            // or an outside touch.
            setOnDismissListener { isDimmed(false) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit_shop)
        subject.text = "店铺保证金"
        back.setOnClickListener { finish() }
        refresh.setOnRefreshListener { vm.refresh() }
        refresh.setOnLoadMoreListener { vm.loadMore() }
        tv_pay.setOnClickListener {
            isDimmed(true)
            invest.showAtLocation(it, Gravity.BOTTOM, 0, 0)
        }
        // Reading the property forces the lazy popup to be built here, so its views exist before
        // any click.
        invest
        subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Called once from onCreate; calling it again would add a second divider decoration and
     * duplicate observers.
     */
    override fun subscribe() {
        tv_value.text = payment
        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            getDrawable(R.drawable.ic_line_decoration)?.let { setDrawable(it) }
        })
        list.adapter = depositShopAdapter
        depositShopAdapter.setEmptyView(R.layout.layout_empty)
        depositShopAdapter.isUseEmpty = true
        // Only a false value ends the indicator, so a true emission leaves the spinner running.
        vm.refreshing.observe(this) { if (!it) refresh.finishRefresh() }
        vm.moreLoading.observe(this) { if (!it) refresh.finishLoadMore() }
        vm.hasMore.observe(this) { refresh.setEnableLoadMore(it) }
        // ApiObserver wraps the callback, so only what it delivers reaches setList; each page
        // replaces the adapter's list and schedules a decoration refresh.
        vm.depositShopPage.observe(this, ApiObserver<ArrayList<ShopPayment>> {
            depositShopAdapter.setList(it)
            list.removeCallbacks(itemDecorationRunnable)
            list.postDelayed(itemDecorationRunnable, 250)
        })


        depositShopAdapter.addChildClickViewIds(R.id.tv_item_shop_deposit_pay)
        // Positions index the adapter's current data, so a click always uses the row as it is now
        // shown.
        depositShopAdapter.setOnItemChildClickListener { _, view, position ->
            startActivity<DepositShopPayAct>(
                "type" to 1,
                "falsify" to depositShopAdapter.data[position].price,
                "tagId" to depositShopAdapter.data[position].id,
            )
        }
    }

    /**
     * Runs after onCreate too, so the first load happens here, and the list reloads on return from
     * the pay screen.
     */
    override fun onResume() {
        super.onResume()
        vm.refresh()
    }


}
