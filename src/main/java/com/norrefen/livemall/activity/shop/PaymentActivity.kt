/*
 * Shows a list of payment records with pull-to-refresh and load-more, plus a merPriceSum total and
 * a button that opens either a withdrawal screen or a customer-service chat. A DepositListVm
 * supplies LiveData for the loading flags, the record page and the total, and subscribe() wires
 * these to the RecyclerView and the refresh layout. onResume asks the view model to refresh every
 * time the screen shows. A successful return from the withdrawal screen runs subscribe() again.
 */
package com.norrefen.livemall.activity.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.shop.PaymentInfoAdapter
import com.norrefen.livemall.activity.NewWithdrawActivity
import com.norrefen.livemall.entity.shop.ShopAssert
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.viewmodel.DepositListVm
import com.norrefen.livemall.viewmodel.DepositListVmFactory

import kotlinx.android.synthetic.main.activity_payment.*

import org.jetbrains.anko.internals.AnkoInternals

class PaymentActivity : ScopedActivity() {
    private val vm by lazy {
        ViewModelProvider(this, DepositListVmFactory(1)).get(DepositListVm::class.java)
    }

    /**
     * Holds the latest merPriceSum from the total response and is passed to the withdrawal screen
     * as the "payment" extra; it stays 0.0 until the first response arrives.
     */
    var payment: Double? = 0.00


    val paymentInfoAdapter = PaymentInfoAdapter()

    /**
     * Posted after each list update so the divider decorations are redrawn once the new rows are
     * laid out.
     */
    private val itemDecorationRunnable = Runnable {
        list.invalidateItemDecorations()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        subject.text = "我的货款"
        back.setOnClickListener {
            finish()
        }
        subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun subscribe() {
        list.layoutManager = LinearLayoutManager(this)
        val decoration = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        getDrawable(R.drawable.ic_line_decoration)?.let { decoration.setDrawable(it) }
        // subscribe() can run more than once, so the divider is added only when the list has none;
        // otherwise the dividers would stack.
        if (list.itemDecorationCount == 0) list.addItemDecoration(decoration)
        list.adapter = paymentInfoAdapter

        paymentInfoAdapter.setEmptyView(R.layout.layout_empty)
        paymentInfoAdapter.isUseEmpty = true

        // Clearing this activity's observers first keeps repeated subscribe() calls from
        // registering duplicate callbacks.
        vm.refreshing.removeObservers(this)
        vm.moreLoading.removeObservers(this)
        vm.hasMore.removeObservers(this)
        vm.paymentInfoPage.removeObservers(this)

        vm.refreshing.observe(this, {
            if (!it)
                refresh.finishRefresh()
        })

        vm.moreLoading.observe(this, {
            if (!it)
                refresh.finishLoadMore()
        })

        vm.hasMore.observe(this, {
            refresh.setEnableLoadMore(it)
        })


        // The lambda's list parameter hides the RecyclerView named list, so the view is reached
        // through this@PaymentActivity below.
        vm.paymentInfoPage.observe(this, ApiObserver { list ->


            vm.merSumTake().observe(this, object : Observer<ApiResponse<ShopAssert>> {
                override fun onChanged(model: ApiResponse<ShopAssert>) {
                    tv_value.text = "${model.data?.merPriceSum.toString()}元"
                    payment = model.data?.merPriceSum

                    // When data is null this comparison is false and the customer-service branch
                    // is taken, so withdrawal is enabled only when freeze equals 0.
                    if (model.data?.freeze == 0) {
                        tv_get.setOnClickListener {
                            val intent = Intent(
                                this@PaymentActivity,
                                NewWithdrawActivity::class.java
                            )
                            intent.putExtra("isShop", true)
                            intent.putExtra("payment", payment)
                            // onActivityResult checks request code 1000 to run subscribe() again
                            // after a successful withdrawal.
                            startActivityForResult(intent, 1000)
                        }
                    } else {
                        tv_get.text = "联系客服"
                        tv_get.setOnClickListener {
                            AnkoInternals.internalStartActivity(
                                this@PaymentActivity,
                                ImActivity::class.java,
                                arrayOf("id" to "0", "title" to "官方客服")
                            )
                        }
                    }


                }

            })

            paymentInfoAdapter.setList(list)
            // Dropping any pending run before posting leaves a single invalidation 250 ms after
            // the latest page.
            this@PaymentActivity.list.removeCallbacks(itemDecorationRunnable)
            this@PaymentActivity.list.postDelayed(itemDecorationRunnable, 250)
        })
    }


    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first one after onCreate, so the records reload
        // whenever the screen comes back.
        vm.refresh()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            subscribe()
        }
    }

}
