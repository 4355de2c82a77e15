/*
 * Shows the goods attached to a live session, lets the user add goods through a search popup
 * anchored at the bottom of the screen, and lets them delete goods from the list. Two instances of
 * the same adapter class are used: the popup's adapter shows search results, and the main adapter
 * shows the current goods. Picking a result dismisses the popup, asks the view model to add that
 * good, and appends it to the main list only after the call responds. The view model's page data
 * replaces the main list after each refresh, and its refreshing flag ends the pull-to-refresh
 * spinner. After every change to the main list, isEmpty adjusts the list padding.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.SearchAdapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.LiveVm
import org.jetbrains.anko.dip

class LiveGoodActivity : BaseActivity() {

    private val vm: LiveVm by lazy {
        ViewModelProvider(this).get(LiveVm::class.java)
    }

    /**
     * Results of the popup's search, filled by the initial empty query and by each search typed
     * into the popup.
     */
    private val searchAdapter = SearchAdapter(1)
    /**
     * Goods attached to the session, filled from goodPage and changed locally after each add or
     * delete call succeeds.
     */
    private val goodAdapter = SearchAdapter(2)

    /**
     * Built lazily on the first tap of the add button. Being focusable lets the search field take
     * keyboard input, and outside touches close the popup.
     */
    private val goodSelector by lazy {
        PopupWindow(this@LiveGoodActivity).apply window@{
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
            contentView = layoutInflater.inflate(R.layout.layout_serch_good, null)?.apply {
                val list = findViewById<RecyclerView>(R.id.list)
                list.layoutManager = LinearLayoutManager(this@LiveGoodActivity)
                val decoration = DividerItemDecoration(this@LiveGoodActivity, DividerItemDecoration.VERTICAL)
                decoration.setDrawable(getDrawable(R.drawable.ic_line_decoration2)!!)
                list.addItemDecoration(decoration)
                list.adapter = searchAdapter
                // The popup closes before the add request is sent, and the main list is not
                // reloaded afterwards, so the appended item only reflects local state.
                searchAdapter.setOnItemClickListener { _, _, position ->
                    this@window.dismiss()
                    val good = searchAdapter.data[position]
                    vm.addGood(good.id).observe(this@LiveGoodActivity, ApiObserver(onResponse = {
                        goodAdapter.addData(good)
                        isEmpty()
                    }))
                }

                findViewById<TextView>(R.id.back).setOnClickListener {
                    this@window.dismiss()
                }

                val text = findViewById<EditText>(R.id.text)
                // Returning true consumes the search action. Any other editor action returns false
                // so default handling still runs.
                text.setOnEditorActionListener { view, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hideSoft(text)

                        vm.searchGood(view.text.toString()).observe(this@LiveGoodActivity, ApiObserver(onResponse = {
                            searchAdapter.setList(it.list)
                        }))

                        true
                    } else false
                }

                findViewById<TextView>(R.id.cancel).setOnClickListener {
                    this@window.dismiss()
                }
            }
            // Each way of closing the popup, whether picking an item, tapping back, cancel or
            // outside, ends here and undoes the dimming applied when it opened.
            setOnDismissListener {
                hideSoft()
                isDimmed(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_good)

        findViewById<TextView>(R.id.subject).text = getString(R.string.good_manager)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.add).setOnClickListener {
            isDimmed(true)
            goodSelector.showAtLocation(findViewById<Button>(R.id.add), Gravity.BOTTOM, 0, 0)
        }

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(getDrawable(R.drawable.ic_line_decoration2)!!)
        })
        findViewById<RecyclerView>(R.id.list).adapter = goodAdapter
        goodAdapter.setEmptyView(R.layout.layout_empty)
        goodAdapter.isUseEmpty = true
        goodAdapter.addChildClickViewIds(R.id.del)
        // The item is removed by reference rather than by position, so a response that arrives
        // after the list has shifted still removes the right good.
        goodAdapter.setOnItemChildClickListener { _, _, position ->
            val good = goodAdapter.data[position]
            vm.delGood(good.id).observe(this, ApiObserver(onError = {
                Toast.makeText(this@LiveGoodActivity, "删除失败", Toast.LENGTH_SHORT).show()
            }, onResponse = {
                goodAdapter.remove(good)
                isEmpty()
            }
            ))
        }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            vm.refresh()
        }
        // Load-more is disabled, so only the page delivered by refresh is ever shown.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)

        // Observers are attached before the first refresh, so they receive the first page and the
        // refreshing flag.
        subscribe()

        vm.refresh()
    }

    override fun subscribe() {
        vm.refreshing.observe(this, Observer {
            if (!it) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            }
        })

        vm.goodPage.observe(this, ApiObserver(onResponse = {
            goodAdapter.setList(it.list)
            isEmpty()
        }))

        // Runs an empty query once, so the popup already lists results before anything is typed.
        vm.searchGood("").observe(this, ApiObserver(onResponse = {
            searchAdapter.setList(it.list)
        }))
    }

    // Side padding only while the list has items, so the empty view spans the full width
    private fun isEmpty() {
        if (goodAdapter.data.isEmpty()) {
            findViewById<RecyclerView>(R.id.list).setPadding(0, 0, 0, 0)
        } else {
            // dip converts 16dp to pixels using the screen density, so at density 3 each side gets
            // 48px.
            findViewById<RecyclerView>(R.id.list).setPadding(dip(16), 0, dip(16), 0)
        }
    }
}
