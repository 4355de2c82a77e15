/*
 * Shows one order passed in through the intent and lets the user mark its child orders as shipped.
 * onCreate wires the child-order list and the media grid, then subscribe loads the detail from
 * ChippedVm and fills every view, including a live countdown. Tapping a row's delivery view stores
 * the row position as the tag of the lots RecyclerView and opens deliverPopup. Inside it,
 * companyPopup stores the chosen ExpressCompany as the tag of the company TextView. Submit reads
 * both tags and sends them to vm.deliver.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.CompanyAdapter
import com.norrefen.livemall.adapter.shop.ChippedChildAdapter
import com.norrefen.livemall.adapter.shop.DisplayAdapter
import com.norrefen.livemall.entity.ExpressCompany
import com.norrefen.livemall.entity.shop.ChippedOrder
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.viewmodel.shop.ChippedVm
import com.norrefen.livemall.widget.GridItemDecoration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class ChippedDetailActivity : BaseActivity() {
    private val vm by lazy { ViewModelProvider(this)[ChippedVm::class.java] }
    private val order by lazy { intent.getParcelableExtra<ChippedOrder>("chipped") }
    /**
     * Built on the first delivery click. Building it also assigns the company field, which
     * companyPopup's item listener later writes to.
     */
    private val deliverPopup by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
            val contentView = layoutInflater.inflate(R.layout.layout_deliver, null)
            company = contentView.findViewById(R.id.company)
            val sn = contentView.findViewById<EditText>(R.id.sn)
            company.setOnClickListener {
                hideSoft(sn)
                // The company list is requested only while the adapter is empty, so it is fetched
                // at most once per successful load. The popup opens at once and fills in when the
                // response arrives.
                if (companyAdapter.data.isEmpty()) {
                    vm.getExpressCompany().observe(this@ChippedDetailActivity, ApiObserver {
                        companyAdapter.setList(it.list)
                    })
                }
                companyPopup.showAtLocation(findViewById<RecyclerView>(R.id.lots), Gravity.BOTTOM, 0, 0)
            }
            contentView.findViewById<View>(R.id.submit)
                .setOnClickListener {
                    // The tracking number is checked before the company. Either failure shows a
                    // toast and leaves the popup open.
                    if (sn.text.isBlank()) {
                        Toast.makeText(this@ChippedDetailActivity, "请填写物流单号", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    if (company.text.isBlank()) {
                        Toast.makeText(this@ChippedDetailActivity, "请选择物流公司", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // This is the row position saved by the delivery click in onCreate just before
                    // this popup was shown.
                    val index = findViewById<RecyclerView>(R.id.lots).tag as Int
                    // Holds the ExpressCompany that companyPopup's item click stored alongside its
                    // name.
                    val companyInfo = company.tag as ExpressCompany
                    vm.deliver(
                        lotAdapter.data[index].id,
                        sn.text.toString(),
                        companyInfo.id,
                        companyInfo.name,
                        companyInfo.express
                    ).observe(this@ChippedDetailActivity, ApiObserver {
                        // On success, only the local row's status is changed and that row is
                        // redrawn; nothing is reloaded. Dismissing the popup then clears the dim
                        // through the dismiss listener.
                        lotAdapter.data[index].orderstatus = "已发货"
                        lotAdapter.notifyItemChanged(index)
                        dismiss()
                    })
                }
            // Undoes the isDimmed(true) applied when the popup was opened.
            setOnDismissListener {
                isDimmed(false)
            }
            setContentView(contentView)
        }
    }

    /**
     * Set only while deliverPopup is being built. companyPopup can only be opened from inside
     * deliverPopup, so by then this field has a value.
     */
    private lateinit var company: TextView

    private val companyPopup by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true
            val contentView = layoutInflater.inflate(R.layout.layout_return, null)
            contentView.findViewById<View>(R.id.back).setOnClickListener {
                dismiss()
            }
            contentView.findViewById<TextView>(R.id.des).text = "选择快递"
            with(contentView.findViewById<RecyclerView>(R.id.lv)) {
                layoutManager = LinearLayoutManager(this@ChippedDetailActivity)
                // A pick writes the company's name as the visible text and the whole entry as the
                // tag, then closes only this popup, returning to deliverPopup.
                companyAdapter.setOnItemClickListener { _, _, position ->
                    company.text = companyAdapter.data[position].name.toString()
                    company.tag = companyAdapter.data[position]
                    dismiss()
                }
                adapter = companyAdapter
            }
            setContentView(contentView)
        }
    }
    /**
     * These adapters are created with the activity, so the lazy popups can bind to them at any
     * time.
     */
    private val companyAdapter = CompanyAdapter()
    private val lotAdapter = ChippedChildAdapter()
    private val dpAdapter = DisplayAdapter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chipped_detail)
        findViewById<RecyclerView>(R.id.lots).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.lots).adapter = lotAdapter
        // Only these two child views report clicks, so the else branch below handles the delivery
        // view.
        lotAdapter.addChildClickViewIds(R.id.im, R.id.delivery)
        lotAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.im -> {
                    startActivity<ImActivity>(
                        "id" to lotAdapter.data[position].memberid.toString(),
                        "title" to lotAdapter.data[position].username,
                    )
                }
                else -> {
                    // A delivery view in the selected state opens no popup.
                    if (view.isSelected)
                        return@setOnItemChildClickListener
                    // Remembers which row to update when the delivery is submitted.
                    findViewById<RecyclerView>(R.id.lots).tag = position
                    isDimmed(true)
                    deliverPopup.showAtLocation(findViewById<RecyclerView>(R.id.lots), Gravity.BOTTOM, 0, 0)
                }
            }
        }
        // The media grid has four columns separated by 16dp.
        findViewById<RecyclerView>(R.id.display).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.display).addItemDecoration(
            GridItemDecoration.Builder(this).size(dip(16))
                .build()
        )
        findViewById<RecyclerView>(R.id.display).adapter = dpAdapter
        subscribe()
    }

    override fun subscribe() {
        vm.getChippedDetail(order.orderid).observe(this, ApiObserver {
            findViewById<TextView>(R.id.stage).text = it.status
            // Count down the remaining time once per second until it runs out
            lifecycleScope.launch {
                // Worked example: with rest = 90061000 ms, d = 1 (86400000), h = 1 (3600000), m =
                // 1 (60000) and s = 1, giving 1天1小时1分钟1秒. Each pass waits one second and subtracts
                // 1000. A value that is not a whole number of seconds, such as 500, shows 0秒 once
                // and then ends the loop. A value of 0 or less clears the text straight away. The
                // coroutine runs in lifecycleScope, so it stops when the activity is destroyed.
                var rest = it.resttimes
                while (rest > 0) {
                    val d = rest / (24 * 60 * 60 * 1000)
                    val h = (rest - (d * 24 * 60 * 60 * 1000)) / (60 * 60 * 1000)
                    val m = (rest - (d * 24 * 60 * 60 * 1000) - (h * 60 * 60 * 1000)) / (60 * 1000)
                    val s =
                        (rest - (d * 24 * 60 * 60 * 1000) - (h * 60 * 60 * 1000) - (m * 60 * 1000)) / 1000
                    findViewById<TextView>(R.id.countdown).text =
                        "${d}天${h}小时${m}分钟${s}秒后未处理将自动回收"
                    delay(1000L)
                    rest -= 1000L
                }
                // Once time runs out, the countdown line is emptied.
                findViewById<TextView>(R.id.countdown).text = ""
            }
            findViewById<TextView>(R.id.shop).text = it.merchname
            GlideEngine.createGlideEngine()
                .loadImage(this, it.thumb ?: "", findViewById<ImageView>(R.id.thumb))
            findViewById<TextView>(R.id.name).text = it.name
            findViewById<TextView>(R.id.material).text = it.material
            // The deal-time line is shown only when a finish time is present; otherwise it stays
            // blank.
            findViewById<TextView>(R.id.time).text =
                if (!it.finishtime.isNullOrBlank()) "成交时间：${it.finishtime}"
                else
                    ""
            findViewById<TextView>(R.id.price).text = "￥${it.price}"
            lotAdapter.setList(it.childorderinfo)
            // Only lot entries with type 1 are used. If several exist, the last one decides the
            // upload time and the media list.
            it.lotinfo?.forEach { lot ->
                if (lot.type == 1) {
                    findViewById<TextView>(R.id.uptime).text = lot.createtime
                    // The video, if present, comes first, followed by the comma-separated images.
                    // For example, "a.jpg,b.jpg" yields two entries after it.
                    val list = mutableListOf<String>()
                    if (!lot.videos.isNullOrBlank()) {
                        list.add(lot.videos!!)
                    }
                    if (!lot.imgs.isNullOrBlank()) {
                        list.addAll(lot.imgs!!.split(","))
                    }
                    dpAdapter.setList(list)
                }
            }
        })
    }
}
