/*
 * Lists the user's addresses in a paged, pull-to-refresh list backed by AddressVm, and lets the
 * user add or edit one in AddressEditAct or pick one. A tapped address is either returned to the
 * caller as a result or applied through the view model to the order passed in the intent. Every
 * onResume refresh reloads the list, so edits made in AddressEditAct show on return. subscribe
 * ties the view model's LiveData to the refresh layout and the adapter, and mirrors the loaded
 * list into AppData.user's address list.
 */
package com.norrefen.livemall.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.AddressAdapter
import com.norrefen.livemall.entity.Address
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.AddressVm

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class AddressAct : ScopedActivity() {
    /**
     * AddressEditAct receives ADD or EDIT under the DEST key as its mode; for EDIT, DATA carries
     * the address to change.
     */
    companion object{
        const val ADD = 0
        const val EDIT = 1
        const val DEST = "destination"
        const val DATA = "data"
    }

    private val vm by lazy { ViewModelProvider(this).get(AddressVm::class.java) }
    private val adapter = AddressAdapter()

    /**
     * The intent is reread on each access, and a missing extra counts as false, so taps then go to
     * the order-changing branch.
     */
    private val isSubmit: Boolean
        get() = intent.getBooleanExtra("submit", false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_address)

        findViewById<TextView>(R.id.subject).text = getString(R.string.address)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.add).setOnClickListener {
            startActivity<AddressEditAct>(DEST to ADD)
        }

        findViewById<RecyclerView>(R.id.list).run {
            layoutManager = LinearLayoutManager(this@AddressAct)
            addItemDecoration(DividerItemDecoration(this@AddressAct,LinearLayout.VERTICAL).apply {
                setDrawable(getDrawable(R.drawable.ic_line_decoration)!!)
            })
            adapter = this@AddressAct.adapter
        }
        adapter.addChildClickViewIds(R.id.modify_address)
        // The modify button opens the editor in EDIT mode with the address at the tapped position.
        adapter.setOnItemChildClickListener { baseQuickAdapter, _, i ->
            startActivity<AddressEditAct>(DEST to EDIT, DATA to baseQuickAdapter.data[i])
        }
        adapter.setOnItemClickListener { baseQuickAdapter, _, i ->
            if (isSubmit){
                val intent = Intent()
                intent.putExtra("address", adapter.data[i])
                // In submit mode the picked address goes back to the caller under "address" with
                // result code 1000.
                setResult(1000,intent)
                finish()
            }else{
                // If no "order" extra was passed, the tap does nothing.
                val order = intent.getParcelableExtra<Order>("order") ?: return@setOnItemClickListener
                vm.changeAddress(baseQuickAdapter.data[i] as Address, order).observe(this, ApiObserver{ _ ->
                    this@AddressAct.toast("订单地址已修改")
                    this@AddressAct.finish()
                })
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).run {
            setOnRefreshListener { vm.refresh() }
            setOnLoadMoreListener { vm.loadMore() }
        }
        subscribe()
    }

    override fun onResume() {
        super.onResume()
        // This also performs the first load, since onCreate never calls refresh itself.
        vm.refresh()
    }

    override fun subscribe() {
        vm.refreshing.observe(this@AddressAct, Observer {
            // Only a false value stops the spinner, so the indicator stays up until the view model
            // reports the request has ended.
            if (!it) findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        })
        vm.moreLoading.observe(this, Observer {
            if (!it) findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        })
        vm.hasMore.observe(this, Observer {
            // Load-more is turned off once the view model reports no further pages.
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })
        vm.addressPage.observe(this, ApiObserver(onResponse = {
            if (vm.page.value == vm.startPage){
                adapter.setList(it)
            }else{
                adapter.addData(it)
            }
            AppData.user?.myAddress?.run {
                clear()
                addAll(adapter.data)
            }
        }))
    }
}
