/*
 * Shows one deposit refund request and lets the merchant approve or reject it. The intent's opt
 * extra picks the mode: "yes" means approve, and any other value, null included, means reject with
 * a required reason. The detail request fills the views and copies the amount and request id into
 * falsify and id. The confirm button later sends those two values to merchRefund (approve) or
 * merchRefund2 (reject). So the confirm action only sends the loaded values once the detail
 * response has arrived.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.shop.PhotoAdapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.DepositListVm
import com.norrefen.livemall.viewmodel.DepositListVmFactory

class DepositDetailActivity : ScopedActivity() {
    /**
     * 获取用来存储和管理 UI 相关数据的 ViewModel 实例。
     */
    private val vm: DepositListVm by lazy {
        ViewModelProvider(this, DepositListVmFactory(3)).get(DepositListVm::class.java)
    }

    /**
     * Request id from the intent, used only to load the detail.
     */
    private val falsify_id by lazy { intent.getStringExtra("falsify_id") }
    internal val opt by lazy { intent.getStringExtra("opt") }
    /**
     * Filled from the detail response and sent back unchanged with either refund call; they hold
     * their initial values until that response is handled.
     */
    var falsify: String = ""
    var id: String = ""

    private val photoAdapter = PhotoAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit_detail)
        findViewById<TextView>(R.id.subject).text = "申请退回保证金"

        //返回按钮
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_dd_photo).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rv_dd_photo).adapter = photoAdapter
        // String?.equals is null-safe, so a missing opt extra falls into the reject branch.
        if (opt.equals("yes")) {
            findViewById<Button>(R.id.btn_dd_confirm).text = "同意退款"
            // INVISIBLE rather than GONE keeps the reason box's space in the layout in approve
            // mode.
            findViewById<EditText>(R.id.tv_dd_input).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_dd_len).visibility = View.INVISIBLE
        } else {
            findViewById<Button>(R.id.btn_dd_confirm).text = "拒绝退款"
            findViewById<EditText>(R.id.tv_dd_input).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_dd_len).visibility = View.VISIBLE
        }

        vm.falsifyDetail(falsify_id)
            .observe(this@DepositDetailActivity, ApiObserver(
                onResponse = {
                    try {
                        println("falsifyDetail->" + it.toString())
                        // A null thumb leaves Glide to show the placeholder, so the assignments
                        // below still run.
                        Glide.with(this@DepositDetailActivity).load(it.thumb)
                            .placeholder(R.mipmap.ic_good_default)
                            .centerCrop().into(findViewById<ImageView>(R.id.image))
                        findViewById<TextView>(R.id.tv_deposit_description).text = "已缴纳保证金" + it.falsify + "元"
                        findViewById<TextView>(R.id.name).text = it.goodname
                        findViewById<TextView>(R.id.tv_reason).text = "退款原因：" + it.description
                        falsify = it.falsify
                        id = it.falsify_id.toString()
                        val imgs = it.imgs
                        // imgs is a comma-separated list, so "a.jpg,b.jpg" becomes two cells in
                        // the three-column grid; addData appends to whatever the adapter already
                        // holds.
                        if (!imgs.isNullOrBlank()) {
                            photoAdapter.addData(imgs.split(","))
                            photoAdapter.notifyDataSetChanged()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            ))



        findViewById<Button>(R.id.btn_dd_confirm).setOnClickListener {
            if (opt.equals("yes")) {
                loadingMask.show()
                // Approve sends 0 with the stored id and amount; the observer dismisses the mask,
                // toasts any message and closes the screen whatever the result.
                vm.merchRefund(0,id,falsify).observe(this@DepositDetailActivity) {
                    loadingMask.dismiss()
                    println("it->"+it.toString())
                    it.msg?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
                    finish()
                }
            } else {
                // isBlank also rejects a reason made only of spaces, so no request is sent and the
                // mask is never shown.
                if (findViewById<EditText>(R.id.tv_dd_input).text.toString().isBlank()) {
                    Toast.makeText(this, "请输入拒绝退款原因", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                loadingMask.show()
                // Reject sends 1 plus the typed reason; the screen closes after the first
                // response, like the approve path.
                vm.merchRefund2(1,id,falsify,findViewById<EditText>(R.id.tv_dd_input).text.toString()).observe(this@DepositDetailActivity) {
                    loadingMask.dismiss()
                    println("it->"+it.toString())
                    it.msg?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
                    finish()
                }
            }
        }

        findViewById<EditText>(R.id.tv_dd_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Shows the characters left out of 200, for example 35 typed characters display
                // "165/200"; the count is recomputed from the whole field after each edit.
                findViewById<TextView>(R.id.tv_dd_len).text = (200 - findViewById<EditText>(R.id.tv_dd_input).text.toString().length).toString()+"/200"
            }

        })

    }

    /**
     * Only delegates to the superclass; no extra cleanup is done here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }


}
