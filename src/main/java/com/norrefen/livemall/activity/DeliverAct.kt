/*
 * Lets the user fill in shipping details for one order and submit them as a delivery. The tracking
 * number is typed or filled from a CaptureActivity scan, which comes back through onActivityResult
 * under the REQUEST code. The courier is chosen from a lazily built popup whose list is fetched
 * from OrderListVm on the first click. The chosen ExpressCompany is kept in the company field's
 * tag. Submit checks both fields, reads that tag and sends the deliver request. It observes the
 * result to close the loading mask and, on success, finish the screen.
 */
package com.norrefen.livemall.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.ZXingLibrary
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.CompanyAdapter
import com.norrefen.livemall.entity.ExpressCompany
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.ListVm
import com.norrefen.livemall.viewmodel.shop.OrderListVm
import com.norrefen.livemall.viewmodel.shop.OrderListVmFactory

class DeliverAct : ScopedActivity() {

    private lateinit var vm: ListVm
    val REQUEST:Int = 101
    /**
     * Falls back to 0 when the intent carries no "orderid" extra. Being lazy, it is read on first
     * use, after the activity already has its intent.
     */
    val orderid by lazy { intent.getLongExtra("orderid", 0) }
    val companyAdapter = CompanyAdapter()
    @delegate:SuppressLint("NewApi")
    val companyPopup by lazy {
        val pop = PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            // With a background set and outside touches enabled, tapping outside the popup
            // dismisses it; focusable lets it take key input such as back.
            isFocusable = true

        }
        val inflate = layoutInflater.inflate(R.layout.layout_return, null)
        inflate.findViewById<FrameLayout>(R.id.close).setOnClickListener {
            pop.dismiss()
        }
        inflate.findViewById<TextView>(R.id.des).text = "选择快递"
        inflate.findViewById<RecyclerView>(R.id.rl).apply {
            layoutManager = LinearLayoutManager(this@DeliverAct)
            companyAdapter.setOnItemClickListener { adapter, view, position ->
                this@DeliverAct.findViewById<EditText>(R.id.company).setText((adapter.data[position] as ExpressCompany).name.toString())
                // Submit reads the company's id, name and express values from this tag, not from
                // the visible text. So a selection here is what gives submit those values.
                this@DeliverAct.findViewById<EditText>(R.id.company).tag = adapter.data[position]
                pop.dismiss()
            }
            adapter = companyAdapter
        }
        pop.contentView = inflate
        pop
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = ViewModelProvider(this, OrderListVmFactory(2))[OrderListVm::class.java]

        setContentView(R.layout.activity_deliver)
        ZXingLibrary.initDisplayOpinion(this)
        findViewById<TextView>(R.id.subject).text = "填写物流"
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.operate).apply {
            text = "扫一扫"
            visibility = View.VISIBLE
        }.setOnClickListener {
            val intent = Intent(this@DeliverAct, CaptureActivity::class.java)
            startActivityForResult(intent, REQUEST)
        }

        findViewById<EditText>(R.id.company).setOnClickListener {
            hideSoft(findViewById<EditText>(R.id.sn))
            // The fetch runs only while the adapter holds nothing. Once a non-empty list arrives,
            // later clicks reuse it; if the response list is empty, the next click asks again.
            if(companyAdapter.data.isEmpty()){
                (vm as OrderListVm).expressCompany.observe(this, ApiObserver(onResponse={
                    companyAdapter.setList(it.list)
                }))

            }
            // The popup opens at once, so on the first click it may be empty until the list
            // response fills the adapter.
            companyPopup.showAtLocation(findViewById<View>(R.id.ll_parent_deliver), Gravity.BOTTOM,0,0)

        }
        findViewById<Button>(R.id.submit).setOnClickListener {
            val snstring = findViewById<EditText>(R.id.sn).text
            if(snstring.isBlank()){
                Toast.makeText(this@DeliverAct, "请填写物流单号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val companystring = findViewById<EditText>(R.id.company).text
            if(companystring.isBlank()){
                Toast.makeText(this@DeliverAct, "请选择物流公司", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The tag set in the popup's item click handler is the source of the id, name and
            // express values sent below.
            val company = findViewById<EditText>(R.id.company).tag as ExpressCompany
            // The mask is dismissed whenever the deliver request answers, whether it succeeds or fails.
            loadingMask.show()
            val deliverResult = (vm as OrderListVm).deliver(orderid,findViewById<EditText>(R.id.sn).text.toString(),company.id,company.name,company.express)
            // Two observers share one result. This one closes the mask on any emission, while the
            // ApiObserver below reacts only through its onResponse.
            deliverResult.observe(this@DeliverAct, Observer { loadingMask.dismiss() })
            deliverResult.observe(this@DeliverAct, ApiObserver(onResponse = {
                Toast.makeText(this@DeliverAct, "发货成功", Toast.LENGTH_SHORT).show()
                finish()
            }))
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result_type 1 carries the decoded text in "result_string", which replaces the tracking
        // number field; type 2 only shows a toast.
        if (requestCode == REQUEST) {
            if (data != null) {
                val bundle = data.extras?: return
                if (bundle.getInt("result_type") == 1) {

                    val result = bundle.getString("result_string")
                    findViewById<EditText>(R.id.sn).setText(result)
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(this@DeliverAct, "扫码失败", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Data is null when the scanner closes without returning a result, so only a log
                // line is printed.
                println("扫码失败或放弃")
            }
        }
    }
}
