/*
 * Screen for entering return shipping details: a tracking number, a carrier picked from a popup
 * list, and a remark, all sent through ReturnVm.fillExpress. The carrier list loads via subscribe
 * into companyAdapter, which the popup displays. Picking a carrier puts its name in the company
 * field and stores the ExpressCompany object in that field's tag. Submit reads the tag, not the
 * text, so the tag holds the selection. A ReturnDetail in the intent with an sn prefills the
 * fields and the tag.
 */
package com.norrefen.livemall.activity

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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.CompanyAdapter
import com.norrefen.livemall.entity.ExpressCompany
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.entity.ReturnDetail
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.ReturnVm

class ReturnNoAct : ScopedActivity() {

    internal val vm by lazy { ViewModelProvider(this).get(ReturnVm::class.java) }

    /**
     * Read again from the intent on every access, not cached.
     */
    internal val order get() = intent.getParcelableExtra<Order>("order")

    private val info get() = intent.getParcelableExtra<ReturnDetail>("info")

    internal val companyAdapter = CompanyAdapter()

    /**
     * Built on the first tap of the company field. The adapter is shared, so carriers that
     * subscribe loaded earlier are already shown.
     */
    private val companyPopup by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true
            val view = layoutInflater.inflate(R.layout.layout_return, null)
            val close = view.findViewById<View>(R.id.close)
            close.setOnClickListener {
                dismiss()
            }

            val des = view.findViewById<TextView>(R.id.des)
            des.text = "选择快递"


            val mList = view.findViewById<RecyclerView>(R.id.list)
            mList.layoutManager = LinearLayoutManager(this@ReturnNoAct)
            // Text and tag are set together, because submit trusts only the tag. p is the adapter
            // position of the picked carrier.
            companyAdapter.setOnItemClickListener { _, _, p ->
                findViewById<EditText>(R.id.company).setText(
                    "${companyAdapter.data[p].name}"
                )
                findViewById<EditText>(R.id.company).tag = companyAdapter.data[p]
                dismiss()
            }
            mList.adapter = companyAdapter
            // Clears the dimming that the field's click handler turns on, however the popup
            // closes, including an outside touch.
            setOnDismissListener { isDimmed(false) }
            contentView = view
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_return_logistics)
        findViewById<TextView>(R.id.subject).text = "填写物流信息"

        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        findViewById<EditText>(R.id.company).setOnClickListener {
            isDimmed(true)
            companyPopup.showAtLocation(findViewById<EditText>(R.id.company), Gravity.BOTTOM, 0, 0)
        }

        findViewById<Button>(R.id.submit).setOnClickListener {

            val no = findViewById<EditText>(R.id.no)
            // A number made only of whitespace is rejected here too.
            if (no.text.isNullOrBlank()) {
                Toast.makeText(this, "请填写物流单号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val company = findViewById<EditText>(R.id.company)
            // A null tag means no carrier was chosen from the popup or prefilled.
            if (company.tag == null) {
                Toast.makeText(this, "请选择物流公司", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val com = company.tag as ExpressCompany
            // The screen finishes only when a response arrives, so it stays open if no response
            // comes.
            vm.fillExpress(
                order.id,
                findViewById<EditText>(R.id.no).text.toString(),
                com.name,
                com.express,
                findViewById<EditText>(R.id.remark).text.toString()
            )
                .observe(this, ApiObserver(onResponse = { finish() }))
        }
        // Prefill runs only when the return already has a tracking number.
        if (info?.sn != null) {
            findViewById<EditText>(R.id.no).setText(info.sn)
            findViewById<EditText>(R.id.company).setText(info.expressname)
            findViewById<EditText>(R.id.remark).setText(info.remark)
            // The carrier object is rebuilt from the return's fields. The !! throws if expressname
            // or express is null while sn is set.
            findViewById<EditText>(R.id.company).tag = ExpressCompany(
                "",
                info.expressname!!, info.express!!,"","","",""
            )
        }
        subscribe()
    }

    /**
     * Fills the shared adapter, so the list is ready before the popup opens.
     */
    override fun subscribe() {
        vm.getExpressCompany().observe(this, ApiObserver(onResponse = {
            companyAdapter.setList(it.list)
        }))
    }
}
