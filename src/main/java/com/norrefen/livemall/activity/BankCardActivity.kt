/*
 * Shows the user's bank cards in a pull-to-refresh list that is filled from BankCardViewModel, and
 * lets them open a card for editing or delete it through a swipe menu. onCreate wires the views
 * and click handlers, then calls subscribe, which turns the view model's LiveData into list
 * contents and refresh-layout state. onResume reloads the list. That covers the first load and
 * also the return from the edit or add screens. When fewer than six cards come back, a tappable
 * footer for adding a card is appended below them.
 */
package com.norrefen.livemall.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.BankCardAdapter
import com.norrefen.livemall.entity.BankCardListBean
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.BankCardViewModel
import com.norrefen.livemall.widget.DeleteConfirmDialog
import com.norrefen.livemall.widget.swipe.easy.EasySwipeMenuLayout

class BankCardActivity : ScopedActivity() {

    private val viewModel by lazy {
        ViewModelProvider(this).get(BankCardViewModel::class.java)
    }

    private val adapter = BankCardAdapter()

    /**
     * Inflated lazily and only once. The same instance is therefore passed to both addFooterView
     * and removeFooterView, so the adapter can find it again when removing it.
     */
    private val inflate by lazy {
        layoutInflater.inflate(R.layout.add_bank_card_layout, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_card)

        findViewById<TextView>(R.id.subject).text = getString(R.string.bank_card)

        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { viewModel.refresh() }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { viewModel.loadMore() }

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.ic_line_decoration)!!)
        findViewById<RecyclerView>(R.id.list).addItemDecoration(dividerItemDecoration)
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        // The adapter only reports child clicks for the ids registered here. Clicks on any other
        // child view never reach the listener below.
        adapter.addChildClickViewIds(R.id.right_menu_2, R.id.content, R.id.bank_card_item)
        adapter.setOnItemChildClickListener { quickAdapter, view, position ->
            when (view.id) {
                R.id.bank_card_item, R.id.content -> {
                    val intent = Intent(this, UpdateBankCardInfoActivity::class.java)
                    // The tapped BankCardListBean travels to the edit screen as the "item" extra.
                    // Nothing is read back through the 1000 request code in this class, so the
                    // updated data comes from the onResume refresh.
                    intent.putExtra("item", quickAdapter.data[position] as BankCardListBean)
                    startActivityForResult(intent, 1000)
                }
                R.id.right_menu_2 -> {
                    val dialog = DeleteConfirmDialog(this)
                    dialog.show(object : DeleteConfirmDialog.OnClickListener {
                        override fun onConfirmlClick() {
                            // Closes whatever swipe menu is open before the delete request starts,
                            // so the row does not stay slid open.
                            EasySwipeMenuLayout.resetStatus()
                            // The card's id is sent as a string. The returned LiveData is observed
                            // per deletion, and only its success callback refreshes the list and
                            // shows the toast.
                            viewModel.delBankById((quickAdapter.data[position] as BankCardListBean).id.toString())
                                .observe(
                                    this@BankCardActivity,
                                    ApiObserver {
                                        viewModel.refresh()
                                        Toast.makeText(
                                            this@BankCardActivity,
                                            "删除成功",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                )
                        }

                        override fun onCancelClick() {
                            println("onCancelClick")
                            // Cancelling also closes the open swipe menu, leaving the row in its
                            // normal state.
                            EasySwipeMenuLayout.resetStatus()
                        }

                    })

                }
            }
        }

        subscribe()
    }

    override fun subscribe() {

        // The spinner is stopped only when the flag becomes false. A true value leaves the refresh
        // animation running.
        viewModel.refreshing.observe(this) { b ->
            if (!b) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            }
        }
        viewModel.moreLoading.observe(this) { b ->
            if (!b) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        }
        // Load-more is enabled only while the view model reports more pages, so the footer gesture
        // stops once everything is loaded.
        viewModel.hasMore.observe(this) { b ->
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(b)
        }

        viewModel
            .messagePage
            .observe(this, ApiObserver {
                adapter.setList(it)
                // For example, 6 cards remove the add footer, while 5 cards add it. The
                // hasFooterLayout check keeps repeated refreshes from stacking a second footer.
                if (it.size >= 6) {
                    adapter.removeFooterView(inflate)
                } else if (!adapter.hasFooterLayout()) {
                    adapter.addFooterView(inflate.also {
                        it.setOnClickListener {
                            startActivityForResult(
                                Intent(this, AddBankCardActivity::class.java),
                                1000
                            )
                        }
                    })
                }
            })
    }

    override fun onResume() {
        super.onResume()

        // Called on every resume, including right after onCreate, so the initial load happens here
        // rather than in onCreate.
        viewModel.refresh()
    }
}
