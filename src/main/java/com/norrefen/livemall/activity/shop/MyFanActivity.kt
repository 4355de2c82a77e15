/*
 * Lists fans in a pull-to-refresh list backed by FanVm. The view model's refreshing, loading and
 * hasMore states drive the refresh layout. Each delivered page either replaces the list or is
 * appended to it, depending on whether it is the start page.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.FanAdapter
import com.norrefen.livemall.entity.shop.Merch
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.FanVm

import kotlinx.android.synthetic.main.activity_fans.*

import org.jetbrains.anko.dip

class MyFanActivity : BaseActivity() {

    private val vm by lazy { ViewModelProvider(this).get(FanVm::class.java) }
    private val adapter = FanAdapter()

    private val merch get() = intent.getSerializableExtra("merch") as Merch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fans)
        subject.text = getString(R.string.my_fans)
        back.setOnClickListener { finish() }
        list.layoutManager = LinearLayoutManager(this)
        list.addItemDecoration(
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                    setDrawable(getDrawable(R.drawable.ic_line_decoration2)!!)
                }
        )
        list.adapter = adapter
        // The empty layout is shown while the adapter holds no rows.
        adapter.setEmptyView(R.layout.layout_empty)
        adapter.isUseEmpty = true

        refresh.setOnRefreshListener { vm.refresh() }
        refresh.setOnLoadMoreListener { vm.loadMore() }
        // Observers are attached before the first refresh is requested.
        subscribe()
        vm.refresh()
    }

    override fun subscribe() {
        vm.refreshing.observe(this, Observer {
            // Only a false value ends the spinner; true leaves it running.
            if (!it) refresh.finishRefresh()
        })
        vm.moreLoading.observe(this, Observer {
            if (!it) refresh.finishLoadMore()
        })
        vm.hasMore.observe(this, Observer {
            // Load-more stays enabled only while the view model reports more pages.
            refresh.setEnableLoadMore(it)
        })
        vm.fanPage.observe(this, ApiObserver(
                onResponse = {
                    if (vm.page.value == null || vm.page.value != vm.startPage) {
                        adapter.addData(it.list)
                    } else {
                        adapter.setList(it.list)
                        if (!it.list.isEmpty()) {
                            // Side padding applies only when rows exist, so the empty view spans
                            // the full width.
                            list.setPadding(dip(16), 0, dip(16), 0)
                        } else {
                            list.setPadding(0, 0, 0, 0)
                        }
                    }
                }
        ))
    }
}
