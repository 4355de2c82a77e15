/*
 * Shows a paged, filterable list of shop products from ProductListVm, with pull-to-refresh,
 * load-more, tap-to-edit and swipe-to-delete. Filter inputs are copied into fields on the view
 * model, and then vm.refresh() reloads the list from the start page. The goodPage observer
 * replaces the list when the start page arrives and appends every later page. Three header tabs
 * (time, storage, filter) each open a condition panel, and changeTab keeps at most one tab
 * selected and one panel visible. The list's tag carries state between callbacks: the tapped
 * position for onActivityResult, or the swiped Good for deletion.
 */
package com.norrefen.livemall.activity.shop

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemSwipeListener
import com.nex3z.flowlayout.FlowLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.CategoryAdapter2
import com.norrefen.livemall.adapter.shop.ProductAdapter
import com.norrefen.livemall.entity.shop.Good
import com.norrefen.livemall.entity.shop.Warehouse
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.LogUtil
import com.norrefen.livemall.viewmodel.shop.ProductListVm
import com.norrefen.livemall.widget.GridItemDecoration
import com.norrefen.livemall.widget.ProductDelectDialog

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult

/**
 * Listens for clicks on the tabs, masks and filter buttons, and maps radio-button choices to the
 * view model's type field.
 */
class ProductListActivity : BaseActivity(), View.OnClickListener,
    RadioGroup.OnCheckedChangeListener {

    /**
     * The tab whose children show the selected state, and the panel opened with it; both are null
     * when no panel is open.
     */
    private var selectedTab: ViewGroup? = null
    private var selectedLayout: View? = null
    private val productAdapter = ProductAdapter()
    private val classifyAdapter = CategoryAdapter2()
    /**
     * Created lazily on first use and scoped to this activity, so it survives configuration
     * changes.
     */
    private val vm by lazy { ViewModelProvider(this)[ProductListVm::class.java] }
    private lateinit var good: Good

    var onclick: ProductDelectDialog.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onclick = object : ProductDelectDialog.OnClickListener {
            override fun onConfirmClick() {
                ProductDelectDialog(this@ProductListActivity).dismiss()

            }

            override fun onCancelClick() {
                ProductDelectDialog(this@ProductListActivity).dismiss()
            }

        }

        setContentView(R.layout.activity_product_list)

        val subject: TextView = findViewById(R.id.subject)
        subject.text = getString(R.string.product_list)
        val back: FrameLayout = findViewById(R.id.back)
        back.setOnClickListener {
            finish()
        }
        // The categories are laid out as a four-column grid with 8dp spacing.
        findViewById<RecyclerView>(R.id.classify).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.classify).addItemDecoration(
            GridItemDecoration.Builder(this)
                .size(dip(8)).build()
        )
        findViewById<RecyclerView>(R.id.classify).adapter = classifyAdapter
        // Single selection: setting selectedPosition and redrawing every cell clears the highlight
        // on the previously chosen category.
        classifyAdapter.setOnItemClickListener { _, _, position ->
            classifyAdapter.selectedPosition = position
            classifyAdapter.notifyDataSetChanged()
        }

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                setDrawable(getDrawable(R.drawable.ic_line_decoration2))
            })
        findViewById<RecyclerView>(R.id.list).adapter = productAdapter
        // When the adapter holds no items, it shows the empty layout instead.
        productAdapter.setEmptyView(R.layout.layout_empty)
        productAdapter.isUseEmpty = true
        productAdapter.setOnItemClickListener { _, _, position ->
            // the list's tag remembers the edited position for onActivityResult
            findViewById<RecyclerView>(R.id.list).tag = position
            // Request code 1000 must match the check in onActivityResult; the tapped Good is sent
            // with opt "edit".
            startActivityForResult<ProductEditActivity>(
                1000,
                "opt" to "edit",
                "product" to productAdapter.data[position]
            )
        }
        productAdapter.draggableModule.isSwipeEnabled = true
        productAdapter.draggableModule.setOnItemSwipeListener(object : OnItemSwipeListener {
            override fun onItemSwipeStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                // The Good is stored at swipe start so that onItemSwiped can read it without using
                // the position again.
                findViewById<RecyclerView>(R.id.list).tag =productAdapter.data[pos]
            }

            override fun clearView(viewHolder: RecyclerView.ViewHolder?, pos: Int) {

            }

            override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder?, pos: Int) {

                // This cast expects the tag set in onItemSwipeStart.
                val good: Good = findViewById<RecyclerView>(R.id.list).tag as Good
                // A successful delete only logs the removed product's title.
                vm.deleteGood(good.id)
                    .observe(this@ProductListActivity, ApiObserver(onResponse = {
                        LogUtil.d("${good.title}已删除")
                    }))
            }

            override fun onItemSwipeMoving(
                canvas: Canvas?,
                viewHolder: RecyclerView.ViewHolder?,
                dX: Float,
                dY: Float,
                isCurrentlyActive: Boolean
            ) {
            }

        })
        // Seeds the warehouse row with a first entry whose name addWarehouse maps to an empty
        // warehouse filter; warehouses from the server are added after it.
        addWarehouse(Warehouse(0, "全部", 0))
        findViewById<LinearLayout>(R.id.time).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.storage).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.filter).setOnClickListener(this)
        findViewById<TextView>(R.id.time_other).setOnClickListener(this)
        findViewById<View>(R.id.time_mask).setOnClickListener(this)
        findViewById<View>(R.id.storage_mask).setOnClickListener(this)
        findViewById<Button>(R.id.reset).setOnClickListener(this)
        findViewById<Button>(R.id.confirm).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            vm.refresh()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            vm.loadMore()
        }

        // The observers are registered before the first refresh so its results reach the adapter.
        subscribe()
        vm.refresh()
    }

    /**
     * The refresh layout's spinners stop when the view model's loading flags turn false, and
     * load-more is switched on or off with hasMore.
     */
    override fun subscribe() {
        vm.refreshing.observe(this, Observer {
            if (!it) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            }
        })
        vm.moreLoading.observe(this, Observer {
            if (!it) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        })
        vm.hasMore.observe(this, Observer {
            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })
        vm.goodPage.observe(this, ApiObserver(onResponse = {
            if (vm.page.value == vm.startPage) {
                productAdapter.setList(it.list)
                if (productAdapter.data.isNotEmpty()) {
                    findViewById<RecyclerView>(R.id.list).setPadding(dip(16), 0, dip(16), 0)
                } else {
                    findViewById<RecyclerView>(R.id.list).setPadding(0, 0, 0, 0)
                }
            } else {
                // Any later page is appended to what is already shown.
                productAdapter.addData(it.list)
            }
        }))
        vm.getWarehouse_2().observe(this, ApiObserver(onResponse = {
            it.list.forEach { warehouse ->
                addWarehouse(warehouse)
            }
        }))
        vm.getCategory_2().observe(this, ApiObserver(onResponse = {
            classifyAdapter.setList(it.list)
            classifyAdapter.addData(null)
        }))
    }

    /**
     * Handles the result of the edit screen opened with request code 1000.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // Expects the tag to still hold the Int position written by the item click. A
            // RESULT_OK reply must carry an Intent, because of the !! on the next line.
            val position = findViewById<RecyclerView>(R.id.list).tag as Int
            val good = data!!.getParcelableExtra<Good>("product")
               // A null product is treated as a deletion and notified as a removal at that
               // position. Otherwise the edited Good replaces the old one in place.
               if (good == null) {
                productAdapter.notifyItemRemoved(position)
            } else {
                productAdapter.data[position] = good
                productAdapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Both radio groups write vm.type. For example, type1 gives "0", type2 gives "1", and type3
     * gives an empty string.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        if (group == findViewById<RadioGroup>(R.id.type)) {
            when (checkedId) {
                R.id.type1 -> vm.type = "0"
                R.id.type2 -> vm.type = "1"
                R.id.type3 -> vm.type = ""
            }
        } else {
            when (checkedId) {
                R.id.create1 -> vm.type = "1"
                R.id.create2 -> vm.type = "2"
                R.id.create3 -> vm.type = "3"
                R.id.create4 -> vm.type = ""
            }
        }
    }

    /**
     * Each branch identifies the clicked view by comparing it with the view found by id.
     */
    override fun onClick(v: View?) {
        when {
            v == findViewById<LinearLayout>(R.id.time) -> {
                changeTab(v, findViewById(R.id.time_condition))
            }
            v == findViewById<LinearLayout>(R.id.storage) -> {
                changeTab(v, findViewById(R.id.storage_condition))
            }
            v == findViewById<LinearLayout>(R.id.filter) -> {
                changeTab(v, findViewById(R.id.filter_condition))
            }
            // Swaps the two time labels, so the option that was tapped becomes the current one.
            // The panel is then closed and the list is reloaded.
            v == findViewById<TextView>(R.id.time_other) -> {
                val text = findViewById<TextView>(R.id.time_current).text
                findViewById<TextView>(R.id.time_current).text =
                    findViewById<TextView>(R.id.time_other).text
                findViewById<TextView>(R.id.time_other).text = text
                changeTab(null, null)
                // If the new current label equals the literal, sort is "1"; any other label gives
                // "2".
                vm.sort =
                    if (findViewById<TextView>(R.id.time_current).text.toString() == "入库时间升序") "1" else "2"
                vm.refresh()
            }
            v == findViewById<View>(R.id.time_mask) -> {
                changeTab(null, null)
            }
            v == findViewById<View>(R.id.storage_mask) -> {
                changeTab(null, null)
            }
            // Only the inputs are cleared here. The view model keeps its old filters until confirm
            // is pressed.
            v == findViewById<Button>(R.id.reset) -> {
                classifyAdapter.selectedPosition = -1
                classifyAdapter.notifyDataSetChanged()
                findViewById<RadioGroup>(R.id.type).clearCheck()
                findViewById<RadioGroup>(R.id.create).clearCheck()
                findViewById<EditText>(R.id.keyword).setText("")
                findViewById<EditText>(R.id.code).setText("")
                findViewById<EditText>(R.id.lower).setText("")
                findViewById<EditText>(R.id.topper).setText("")
            }
            // Closes the panel and copies every filter input into the view model. Radio groups
            // with nothing checked give an empty string.
            v == findViewById<Button>(R.id.confirm) -> {
                changeTab(null, null)
                vm.type = when (findViewById<RadioGroup>(R.id.type).checkedRadioButtonId) {
                    R.id.type1 -> "0"
                    R.id.type2 -> "1"
                    else -> ""
                }
                vm.category = classifyAdapter.getSelectedCategory()
                vm.title = findViewById<EditText>(R.id.keyword).text.toString()
                vm.sn = findViewById<EditText>(R.id.code).text.toString()
                vm.price_start = findViewById<EditText>(R.id.lower).text.toString()
                vm.price_end = findViewById<EditText>(R.id.topper).text.toString()
                vm.date = when (findViewById<RadioGroup>(R.id.create).checkedRadioButtonId) {
                    R.id.create1 -> "1"
                    R.id.create2 -> "2"
                    R.id.create3 -> "3"
                    else -> ""
                }
                vm.refresh()
            }
        }
    }

    /**
     * Calling this with null, null closes whatever is open. Passing the tab that is already
     * selected does nothing, so tapping an open tab again leaves it open.
     */
    private fun changeTab(tab: View?, layout: View?) {
        // For example, with time open and storage tapped, time's children are deselected, the time
        // panel is hidden, and then the storage children are selected and the storage panel is
        // shown.
        if (tab != selectedTab) {
            selectedTab?.let {
                for (i in 0 until it.childCount) {
                    it.getChildAt(i).apply {
                        isSelected = false
                    }
                }
            }
            selectedLayout?.visibility = View.GONE
            // The tab must be a ViewGroup or null; any other view type makes this cast throw.
            selectedTab = tab as ViewGroup?
            selectedLayout = layout
            selectedTab?.let {
                for (i in 0 until it.childCount) {
                    it.getChildAt(i).apply {
                        isSelected = true
                    }
                }
            }
            selectedLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Adds one clickable label per warehouse to the flow layout. A click closes the panel, sets
     * the warehouse filter and reloads the list.
     */
    private fun addWarehouse(wh: Warehouse) {
        TextView(this).apply {
            textSize = 14f
            setTextColor(Color.BLACK)
            text = wh.name
            setOnClickListener {
                changeTab(null, null)
                // For example, a Warehouse with id 7 gives "7", while the seeded entry's name
                // gives an empty string.
                vm.warehouse = if (wh.name == "全部") "" else wh.id.toString()
                vm.refresh()
            }
        }.also { childView ->
            findViewById<FlowLayout>(R.id.warehouse).addView(childView)
        }
    }

    /**
     * When a condition panel is open, back closes it instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (selectedLayout?.visibility == View.VISIBLE) {
            changeTab(null, null)
        } else {
            super.onBackPressed()

        }
    }
}
