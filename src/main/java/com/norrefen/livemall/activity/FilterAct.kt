/*
 * Shows the item list for one Category taken from the launch intent, split into two FilterFg pages
 * under tabs, with a horizontal label strip, two sort buttons and a side popup for price bounds,
 * service flags and materials. Every user choice writes a field on the shared FilterListVm and
 * then calls refresh, which runs both reload methods of that view model. The view model is built
 * by a factory keyed on the category id, so the "category" extra must be present before vm is
 * first read. The popup and the views inside it are created lazily, on first access.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.LabelAdapter
import com.norrefen.livemall.adapter.MaterialAdapter
import com.norrefen.livemall.adapter.OnItemCheckedChangeListener
import com.norrefen.livemall.adapter.ServiceAdapter
import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.entity.Material
import com.norrefen.livemall.fragment.FilterFg
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.FilterListVm
import com.norrefen.livemall.viewmodel.FilterListVmFactory
import com.norrefen.livemall.widget.GridItemDecoration
import org.jetbrains.anko.dip

class FilterAct : ScopedActivity(), View.OnClickListener {

    /**
     * The cast throws if the "category" extra is missing or is not a Category; being lazy, the
     * intent is read only on first use, after the activity has its intent.
     */
    private val category: Category by lazy {
        intent.getParcelableExtra<Parcelable>("category") as Category
    }
    /**
     * ViewModelProvider returns the same instance for this activity across configuration changes,
     * so the factory's category id only matters on first creation.
     */
    internal val vm: FilterListVm by lazy {
        val vmf = FilterListVmFactory(category.id)
        ViewModelProvider(this,vmf).get(FilterListVm::class.java)
    }
    private lateinit var mediator: TabLayoutMediator
    /**
     * Width is 65% of the screen width, e.g. 1080 px gives 702 px. Building the popup also assigns
     * lower, upper, service and material, so those fields exist only after this lazy block has
     * run.
     */
    private val filterPopup: PopupWindow by lazy {
        val filterPopUp = PopupWindow(this)
        filterPopUp.apply {
            width = (resources.displayMetrics.widthPixels*0.65).toInt()
            height = ViewGroup.LayoutParams.MATCH_PARENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            val contentView = layoutInflater.inflate(R.layout.layout_filter,null)
            lower = contentView.findViewById(R.id.lower)
            upper = contentView.findViewById(R.id.upper)
            service = contentView.findViewById(R.id.service)
            material = contentView.findViewById(R.id.material)
            service.apply {
                layoutManager = GridLayoutManager(this@FilterAct,3)
                addItemDecoration(GridItemDecoration.Builder(this@FilterAct)
                    .size(this@FilterAct.dip(8))
                    .build())
                adapter = serviceAdapter
            }
            material.apply {
                layoutManager = GridLayoutManager(this@FilterAct,3)
                addItemDecoration(GridItemDecoration.Builder(this@FilterAct)
                    .size(this@FilterAct.dip(8))
                    .build())
                adapter = materialAdapter
            }
            // Service choices are a fixed local list; the material list arrives later through the
            // vm.materialList observer.
            serviceAdapter.setList(services)
            // Only the IME search action commits the value and returns true; other actions return
            // false so the default handling goes on. The trimmed text is stored as is, so an empty
            // field clears the bound.
            lower.setOnEditorActionListener(object : TextView.OnEditorActionListener{
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if(actionId == EditorInfo.IME_ACTION_SEARCH){
                        vm.lowprice = lower.text.trim().toString()
                        refresh()
                        hideSoft(lower)
                        return true
                    }
                    return false
                }
            })
            upper.setOnEditorActionListener(object : TextView.OnEditorActionListener{
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if(actionId == EditorInfo.IME_ACTION_SEARCH){
                        vm.topprice = upper.text.trim().toString()
                        refresh()
                        hideSoft(upper)
                        return true
                    }
                    return false
                }
            })
            this.contentView = contentView
        }
        filterPopUp
    }
    /**
     * Assigned inside the filterPopup initializer; reading any of these four before it runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lower: EditText
    lateinit var upper: EditText
    lateinit var service: RecyclerView
    lateinit var  material: RecyclerView
    internal val serviceAdapter = ServiceAdapter()
    internal val materialAdapter = MaterialAdapter()
    private val labelAdapter= LabelAdapter()
    /**
     * Order matters: the service checked-change listener matches tags against indexes 0 to 4 and
     * sends any other tag to isoem.
     */
    internal val services = arrayListOf("青岚阁竞买坊","直营店","优选好店","包邮","包退",
        "代工工作室")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_filter)

        val subject = findViewById<TextView>(R.id.subject)
        subject.text = category.name
        findViewById<FrameLayout>(R.id.back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.filter).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                filterPopup.showAtLocation(findViewById<RelativeLayout>(R.id.bar) , Gravity.END,0,0)
            }
        })
        findViewById<TextView>(R.id.sort_price).setOnClickListener(this)
        findViewById<TextView>(R.id.sort_time).setOnClickListener(this)
        // This is the first access to filterPopup, so the popup and its four lateinit views are
        // built here during onCreate. Focusable lets the price fields take keyboard input.
        filterPopup.isFocusable = true
        val page = findViewById<ViewPager2>(R.id.page)
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        page.offscreenPageLimit=2
        // Each page is a FilterFg whose "tag" argument equals its position, 0 or 1.
        page.adapter = object :FragmentStateAdapter(this){
            override fun getItemCount(): Int = 2
            override fun createFragment(position: Int): Fragment {
                val filterFg = FilterFg()
                val bundle = Bundle()
                when(position){
                    0 -> bundle.putInt("tag",0)
                    1 -> bundle.putInt("tag",1)
                }
                filterFg.arguments=bundle
                return filterFg
            }
        }
        // Position 0 gets the first title and any other position the second; the mediator is kept
        // so onDestroy can detach it.
        mediator = TabLayoutMediator(findViewById(R.id.tab), page,{ tab, position ->
            when(position){
                0 -> tab.text = "拍卖"
                else -> tab.text = "一口价"
            }
        })
            .apply { attach() }
        val label = findViewById<RecyclerView>(R.id.label)
        label.layoutManager= LinearLayoutManager(this).apply { orientation=LinearLayoutManager.HORIZONTAL }
        label.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.HORIZONTAL).apply {
            setDrawable(getDrawable(R.drawable.ic_horizontal_decoration)) })
        label.adapter = labelAdapter
        // Tapping the label that is already checked does nothing, so no extra reload happens.
        // Position 0 is the entry with id 0 added in subscribe.
        labelAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if(labelAdapter.lastChecked != position){
                    labelAdapter.lastChecked=position
                    // A full redraw updates both the previously checked row and the new one.
                    labelAdapter.notifyDataSetChanged()
                    vm.categoryid = labelAdapter.data[position].id
                    refresh()
                }
            }
        })
        // Each checkbox must carry its Material in the view tag, or the cast throws.
        materialAdapter.onItemCheckedChangeListener = (object :OnItemCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                val entity = buttonView.tag as Material
                // vm.material holds ids as a comma-separated string; blank means none, and the
                // guard avoids a list holding one empty string, which the numeric sort would fail
                // on.
                val list = if(vm.material.isBlank()) arrayListOf() else vm.material.split(",").toMutableList()
                if(isChecked){
                    if(!list.contains(entity.id.toString())) list.add(entity.id.toString())
                }else{
                    if(list.contains(entity.id.toString())) list.remove(entity.id.toString())
                }
                // rebuild the comma-separated id list in ascending numeric order
                vm.material = ""
                // Sorting is numeric, not by string: with "3,12" and id 5 checked, the list
                // [3,12,5] becomes [3,5,12] and the string "3,5,12"; a string sort would put 12
                // before 3.
                if (list.size>1) list.sortBy { it.toInt() }
                list.forEachIndexed { i, item ->
                    vm.material += item + if(i==list.size-1) "" else ","
                }
                refresh()
            }
        })
        // The tag is compared with the service strings; a checked box sets its field to "1", an
        // unchecked one clears it to "".
        serviceAdapter.onItemCheckedChangeListener = (object :OnItemCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                when(buttonView.tag){
                    services[0] -> vm.isauction = if(isChecked) "1" else ""
                    services[1] -> vm.isdirect = if(isChecked) "1" else ""
                    services[2] -> vm.isquality = if(isChecked) "1" else ""
                    services[3] -> vm.postage = if(isChecked) "1" else ""
                    services[4] -> vm.refund = if(isChecked) "1" else ""
                    else -> vm.isoem = if(isChecked) "1" else ""
                }
                refresh()
            }
        })
        // Observers are registered before the first refresh so the first results are received.
        subscribe()
        refresh()
    }
    override fun subscribe() {
        // The label strip starts with an entry of id 0 ahead of the loaded labels, matching the
        // initial checked position of the adapter.
        vm.labelList.observe(this, ApiObserver(onResponse = {
            labelAdapter.addData(Category("全部",0))
            labelAdapter.addData(it)
        }))
        vm.materialList.observe(this, ApiObserver(onResponse = {
            materialAdapter.setList(it)
        }))
    }
    override fun onDestroy() {
        // The mediator is detached before the activity is torn down so it stops syncing the tab
        // with the pager.
        mediator.detach()
        super.onDestroy()
    }
    override fun onBackPressed() {
        // Back first closes an open filter popup and only finishes the activity when none is
        // showing.
        if(filterPopup.isShowing) filterPopup.dismiss() else super.onBackPressed()
    }
    /**
     * Only the two sort views map to a sort type, but refresh runs for every click routed here.
     */
    override fun onClick(v: View?) {
        when(v){
            findViewById<TextView>(R.id.sort_price) -> sort(1)
            findViewById<TextView>(R.id.sort_time) -> sort(2)
        }
        refresh()
    }
    /**
     * Repeating the same sort type flips direction; a new type starts at "up". E.g. sorttype 1
     * with "up", tapping price again gives "down"; then tapping time sets sorttype 2 with "up".
     */
    private  fun sort(type : Int){
        vm.sortway = if(vm.sorttype==type) {
            if(vm.sortway=="up") "down" else "up"
        } else{"up" }
        vm.sorttype = type
    }
    /**
     * Every filter or sort change goes through here, so both view model reload methods run each
     * time, in this order.
     */
    internal fun refresh (){
        vm.refresh()
        vm.refresh_()
    }
}
