/*
 * Shows the express records of one order. The order id and type from the intent reach the view
 * model through its factory. subscribe waits for the express data, parses it and fills a vertical
 * list, with an empty layout when there are no records.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.ExpressAdapter
import com.norrefen.livemall.entity.Express
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.ExpressVm
import com.norrefen.livemall.viewmodel.ExpressVmFactory

class ExpressAct : ScopedActivity() {
    private lateinit var adapter: ExpressAdapter
    private val vm: ExpressVm by lazy {
        // Built lazily on first use, which is inside subscribe. A missing order id arrives as -1
        // and a missing type as 0.
        ViewModelProvider(this, ExpressVmFactory(intent.getLongExtra("orderid", -1L), intent.getIntExtra("type", 0))).get(ExpressVm::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_express)

        findViewById<TextView>(R.id.subject).text = getString(R.string.my_express)
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.list).run {
            layoutManager = LinearLayoutManager(this@ExpressAct)
        }

        subscribe()
    }

    override fun subscribe() {
        // Each response is turned back into text, parsed into Express with Gson and given a fresh
        // adapter rather than an update to an earlier one.
        vm.expressInfo.observe(this, ApiObserver(onResponse = {
            val express = Gson().fromJson(it.toString(), Express::class.java)
            adapter = ExpressAdapter(express).apply {
                findViewById<RecyclerView>(R.id.list).adapter = this
                setEmptyView(R.layout.layout_empty)
                isUseEmpty = true
                setList(express.data)
                // Padding is cleared only when the records are null or empty, so the empty layout
                // gets the list's whole area.
                if (express.data.isNullOrEmpty()) {
                    findViewById<RecyclerView>(R.id.list).setPadding(0, 0, 0, 0)
                }
            }
        }))
    }
}
