/*
 * Shows a summary of a return or refund request handed over in the "info" extra, loads the shop's
 * return address for the order, and sends the request when the user taps submit. The lazy info and
 * vm fields are first read inside onCreate. onCreate wires the buttons, fills the order and
 * request views, then calls subscribe to fetch the address.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.PhotoAdapter2
import com.norrefen.livemall.entity.ReturnInfo
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.ReturnVm
import com.norrefen.livemall.widget.GridItemDecoration
import org.jetbrains.anko.dip

class ReturnSubmitAct : ScopedActivity() {
    /**
     * Read lazily, so a missing or wrong-typed extra only throws the first time info is used,
     * which happens during onCreate.
     */
    private val info by lazy {
        intent.getParcelableExtra<ReturnInfo>("info")
                ?: throw TypeCastException("null cannot be cast to non-null type com.norrefen.livemall.entity.ReturnInfo")
    }

    /**
     * Scoped to this activity, so the same ReturnVm instance serves both the submit call and the
     * address request.
     */
    private val vm by lazy {
        ViewModelProvider(this).get(ReturnVm::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_return_submit)
        findViewById<TextView>(R.id.subject).text = getString(R.string.apply_return)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.submit).setOnClickListener {
            // Each tap starts a new refund call with the order id and the request fields, and
            // observes its result with this activity as lifecycle owner.
            vm.refund(info.order.id,
                    info.type,
                    info.cause,
                    info.detail,
                    info.photo)
                    .observe(this, ApiObserver {
                        // Reports RESULT_OK to the screen that started this one before closing it.
                        setResult(RESULT_OK)
                        finish()
                    })
        }
        info.order.let { order ->
            Glide.with(this).load(order.thumb)
                    .placeholder(R.mipmap.ic_good_default)
                    .centerCrop()
                    .into(findViewById<ImageView>(R.id.image))
            findViewById<TextView>(R.id.name).text = order.goodname
            findViewById<TextView>(R.id.description).text = "尺寸：${order.spec}"
            findViewById<TextView>(R.id.price).text = "￥${order.goodprice}"
            findViewById<TextView>(R.id.num).text = "x${order.goodnum}"
            // Type 1 shows the refund-only label; every other value, 0 included, shows the
            // return-and-refund label.
            findViewById<TextView>(R.id.type).text = if (info.type == 1) "仅退款" else "退货退款"
            findViewById<TextView>(R.id.cause).text = info.cause
            findViewById<TextView>(R.id.detail).text = info.detail
            findViewById<RecyclerView>(R.id.photo).run {
                // Three columns, so five photos fill two rows: three in the first and two in the
                // second.
                layoutManager = GridLayoutManager(this@ReturnSubmitAct, 3)
                addItemDecoration(GridItemDecoration.Builder(this@ReturnSubmitAct)
                        .size(dip(8))
                        .build())
                // photo is a comma-separated string, so "a.jpg,b.jpg" gives two cells and an empty
                // string none.
                adapter = PhotoAdapter2().also { a->
                    a.setList(info.photo.split(",").filter { it.isNotBlank() })
                }
            }
        }
        // Called by hand at the end of onCreate, after the views are set up, because subscribe
        // reads info and writes into views from this layout.
        subscribe()
    }

    override fun subscribe() {
        // Shows name and mobile on one line, separated by three spaces, and the full address on
        // the next.
        vm.getReturnAddress(info.order.id).observe(this, ApiObserver {
            findViewById<TextView>(R.id.address1).text = "${it.name}   ${it.mobile}"
            findViewById<TextView>(R.id.address2).text = it.address
        })
    }
}
