/*
 * Builds the profile tab: a header with avatar, nickname, level, growth value, order-status badge
 * counts and shortcut entries, placed above a two-column staggered grid of goods. MineVm supplies
 * goods pages, user info, growth rules and a service id. OrderListVm supplies five order lists,
 * and each list's size becomes a badge count. A refresh is requested when the view is created, on
 * pull-to-refresh, when the fragment is shown again, and when the profile editor returns OK. Each
 * user-info response is copied into AppData.user, shown in the header and saved to preferences,
 * while every header click is routed through onClick by view id.
 */
package com.norrefen.livemall.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedFragment
import com.norrefen.livemall.activity.CollectAct
import com.norrefen.livemall.activity.ContractAct
import com.norrefen.livemall.activity.FundAct
import com.norrefen.livemall.activity.GoodAct
import com.norrefen.livemall.activity.HelpAndFeedbackAct
import com.norrefen.livemall.activity.ImAct
import com.norrefen.livemall.activity.LiveAct
import com.norrefen.livemall.activity.MainAct
import com.norrefen.livemall.activity.MyJointAct
import com.norrefen.livemall.activity.OrderAct
import com.norrefen.livemall.activity.RecordAct
import com.norrefen.livemall.activity.ShopOpenAct
import com.norrefen.livemall.activity.TraceAct
import com.norrefen.livemall.activity.UserInfoAct
import com.norrefen.livemall.activity.shop.MainActivity
import com.norrefen.livemall.adapter.GrowthAdapter
import com.norrefen.livemall.adapter.HomeAdapter
import com.norrefen.livemall.adapter.ListPopupAdapter
import com.norrefen.livemall.entity.Address
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.MineVm
import com.norrefen.livemall.viewmodel.OrderListVm
import com.norrefen.livemall.viewmodel.OrderListVmFactory
import com.norrefen.livemall.widget.GridItemDecoration
import com.norrefen.livemall.widget.MessageDialog

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Serves as the single click listener for all header shortcuts, so onClick must have a branch for
 * every id registered in onViewCreated.
 */
class MineFg : ScopedFragment(), View.OnClickListener {

    /**
     * Holds the goods grid data; the profile header is attached to it as a header view rather than
     * as a data item.
     */
    private val adapter = HomeAdapter()
    /**
     * These header views are assigned in onViewCreated and rewritten by the userInfo observer, so
     * they must not be read before the view exists.
     */
    private lateinit var avatar: ImageView
    private lateinit var nickname: TextView
    private lateinit var levelname: TextView
    private lateinit var growthvalue: TextView
    /**
     * Scoped to the fragment itself, not to its view, so the same instance is reused when the view
     * is recreated.
     */
    private val vm by lazy { ViewModelProvider(this).get(MineVm::class.java) }
    /**
     * A separate view model built through OrderListVmFactory; its five order lists drive only the
     * header badges.
     */
    private val vmOrder by lazy { ViewModelProvider(this, OrderListVmFactory(1)).get(OrderListVm::class.java) }

    // The rule table is kept in the view's tag so the growth rule list can be bound later
    private val growth by lazy {
        // Inflated once, with no parent, on first access; both the growthRule observer and the
        // level click can trigger that access.
        layoutInflater.inflate(R.layout.layout_growth, null).apply {
            (findViewById<RecyclerView>(R.id.table)).also {
                it.layoutManager = LinearLayoutManager(context)
                it.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                    // The non-null assertion throws if the divider drawable cannot be resolved.
                    setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_line_decoration)!!)
                })
                // Inside also the receiver is still the inflated root, so tag is set on the root
                // view and stores the RecyclerView for later lookup.
                tag = it
            }
        }
    }

    /**
     * Filled both from user-info responses and from the getMyShop result before the popup is
     * shown.
     */
    internal val shopAdapter = ListPopupAdapter()
    /**
     * Created lazily on the first shop click, because it needs requireContext and the layout
     * inflater.
     */
    private val shopPopup by lazy {
        PopupWindow(requireContext()).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            // Outside touches dismiss the popup, and being focusable lets it take key events such
            // as back.
            isOutsideTouchable = true
            isFocusable = true
            contentView = layoutInflater.inflate(R.layout.layout_open_select, null).apply {
                val list = findViewById<RecyclerView>(R.id.list)
                list.layoutManager = LinearLayoutManager(requireContext())
                list.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
                list.adapter = shopAdapter
                // Writes the chosen shop id into AppData.user (skipped when no user is cached),
                // then opens the shop screen; the cast requires the host activity to be MainAct.
                shopAdapter.setOnItemClickListener { adapter, _, position ->
                    AppData.user?.myShopId = (adapter.data[position] as User.MyMerch).id
                    requireContext().startActivity<MainActivity>("extra_has_unread" to (activity as MainAct).hasUnread())
                    dismiss()
                }
            }
            // Undoes the dimming that is turned on just before the popup is shown in the shop
            // click branch.
            setOnDismissListener { myActivity.isDimmed(false) }
        }
    }

    var unPay = 0
    /**
     * Badge views for the five order states, taken from the header and updated by the vmOrder
     * observers.
     */
    private lateinit var tv_unpay: TextView
    private lateinit var tv_unsend: TextView
    private lateinit var tv_unreceive: TextView
    private lateinit var tv_unremark: TextView
    private lateinit var tv_unresolve: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fg_mine, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shared title bar is restyled for this page, with white text on the header background
        // and the back button hidden.
        requireView().findViewById<TextView>(R.id.subject).text = getString(R.string.mine)
        requireView().findViewById<TextView>(R.id.subject).setTextColor(Color.WHITE)
        requireView().findViewById<RelativeLayout>(R.id.bar).background = requireContext().getDrawable(R.mipmap.hm_bg)
        requireView().findViewById<FrameLayout>(R.id.back).visibility = View.GONE
        // The header is inflated without a parent because the adapter, not this layout, hosts it.
        val header = layoutInflater.inflate(R.layout.head_mine, null)
        tv_unpay = header.findViewById<TextView>(R.id.tv_unpay)
        tv_unsend = header.findViewById<TextView>(R.id.tv_unsend)
        tv_unreceive = header.findViewById<TextView>(R.id.tv_unreceive)
        tv_unremark = header.findViewById<TextView>(R.id.tv_unremark)
        tv_unresolve = header.findViewById<TextView>(R.id.tv_unresolve)
        // Every registered id is handled by onClick; an id registered here without a when branch
        // does nothing.
        header.findViewById<View>(R.id.set).setOnClickListener(this)
        header.findViewById<View>(R.id.growth).setOnClickListener(this)
        header.findViewById<View>(R.id.message).setOnClickListener(this)
        header.findViewById<View>(R.id.history).setOnClickListener(this)
        header.findViewById<View>(R.id.myorder).setOnClickListener(this)
        header.findViewById<View>(R.id.deliver).setOnClickListener(this)
        header.findViewById<View>(R.id.receive).setOnClickListener(this)
        header.findViewById<View>(R.id.evaluation).setOnClickListener(this)
        header.findViewById<View>(R.id.aftersale).setOnClickListener(this)
        header.findViewById<View>(R.id.collect).setOnClickListener(this)
        header.findViewById<View>(R.id.record).setOnClickListener(this)
        header.findViewById<View>(R.id.wallet).setOnClickListener(this)
        header.findViewById<View>(R.id.joint).setOnClickListener(this)
        header.findViewById<View>(R.id.customer).setOnClickListener(this)
        header.findViewById<View>(R.id.feedback).setOnClickListener(this)
        header.findViewById<View>(R.id.contract).setOnClickListener(this)
        header.findViewById<View>(R.id.shopopen).setOnClickListener(this)
        header.findViewById<View>(R.id.info).setOnClickListener(this)
        header.findViewById<View>(R.id.level).setOnClickListener(this)
        header.findViewById<View>(R.id.shop).setOnClickListener(this)
        avatar = header.findViewById(R.id.avatar)
        nickname = header.findViewById(R.id.nickname)
        levelname = header.findViewById(R.id.levelname)
        growthvalue = header.findViewById(R.id.growup)
        // The first bind uses cached AppData.user before any response arrives; with no user, a
        // placeholder avatar, the app name and "0" are shown.
        Glide.with(this).load(AppData.user?.avatar).placeholder(R.mipmap.ic_avatar_placeholder).circleCrop().into(avatar)
        nickname.text = AppData.user?.nickname ?: getString(R.string.app_name)
        levelname.text = AppData.user?.levelcode ?: "0"
        growthvalue.text = "成长值:" + AppData.user?.growth_value
        // The header is added before the adapter is attached, so it sits at the top from the first
        // layout.
        adapter.addHeaderView(header)
        // Two vertical columns; GAP_HANDLING_NONE keeps items in their spans instead of moving
        // them to fill gaps.
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply { gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE }
        // isExistHead(true) tells the decoration that the first position is the header; spacing is
        // 8dp converted to pixels.
        requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(GridItemDecoration.Builder(requireContext()).isExistHead(true).size(requireContext().dip(8)).build())
        requireView().findViewById<RecyclerView>(R.id.list).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        // The clicked goods item is passed to GoodAct as the "good" extra.
        adapter.setOnItemClickListener { adapter, _, position ->
            requireContext().startActivity<GoodAct>("good" to adapter.data[position])
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            vm.refresh()
        }
        // Load-more is turned off, so the grid grows only through pull-to-refresh and the goodPage
        // observer.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        // Observers are registered before the first refresh is requested.
        subscribe()
        vm.refresh()
        // Each badge shows the list size, so a list of 3 shows "3"; an empty list makes the badge
        // INVISIBLE, which keeps its layout space.
        vmOrder.orderListUnPay.observe(viewLifecycleOwner, ApiObserver(onResponse = {
            if (it.size > 0) {
                tv_unpay.text = "${it.size}"
                tv_unpay.visibility = View.VISIBLE
            } else {
                tv_unpay.visibility = View.INVISIBLE
            }
        }))
        vmOrder.orderListUnSend.observe(viewLifecycleOwner, ApiObserver(onResponse = {
            if (it.size > 0) {
                tv_unsend.text = "${it.size}"
                tv_unsend.visibility = View.VISIBLE
            } else {
                tv_unsend.visibility = View.INVISIBLE
            }
        }))
        vmOrder.orderListUnRece.observe(viewLifecycleOwner, ApiObserver(onResponse = {
            if (it.size > 0) {
                tv_unreceive.text = "${it.size}"
                tv_unreceive.visibility = View.VISIBLE
            } else {
                tv_unreceive.visibility = View.INVISIBLE
            }
        }))
        vmOrder.orderListUnRemark.observe(viewLifecycleOwner, ApiObserver(onResponse = {
            if (it.size > 0) {
                tv_unremark.text = "${it.size}"
                tv_unremark.visibility = View.VISIBLE
            } else {
                tv_unremark.visibility = View.INVISIBLE
            }
        }))
        vmOrder.orderListUnResolve.observe(viewLifecycleOwner, ApiObserver(onResponse = {
            if (it.size > 0) {
                tv_unresolve.text = "${it.size}"
                tv_unresolve.visibility = View.VISIBLE
            } else {
                tv_unresolve.visibility = View.INVISIBLE
            }
        }))
    }

    /**
     * Runs when a show or hide transaction changes visibility; only becoming visible triggers a
     * reload.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            vm.refresh()
        }
    }

    /**
     * Uses viewLifecycleOwner, so it must be called after the view is created; observers then stop
     * with the view.
     */
    override fun subscribe() {
        vm.refreshing.observe(viewLifecycleOwner, Observer {
            // Ends the pull-to-refresh animation once refreshing turns false.
            if (!it) requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        })
        // If the current page equals startPage the list is replaced, otherwise appended; with
        // startPage 1, page 1 replaces and page 2 appends.
        vm.goodPage.observe(viewLifecycleOwner, ApiObserver(onResponse = {
            if (vm.page.value == vm.startPage) adapter.setList(it) else adapter.addData(it)
        }))
        // Nothing is copied or shown unless a user is already cached in AppData.
        vm.userInfo.observe(viewLifecycleOwner, ApiObserver(onResponse = {

            if (AppData.user != null) {

                AppData.user!!.nickname = it.nickname
                // Both avatar and headimg take the response's headimg.
                AppData.user!!.avatar = it.headimg
                AppData.user!!.levelname = it.levelname
                AppData.user!!.levelcode = it.levelcode
                AppData.user!!.growth_value = it.growth_value

                AppData.user!!.headimg = it.headimg
                AppData.user!!.mobile = it.mobile
                AppData.user!!.gender = it.gender
                AppData.user!!.address = it.address
                AppData.user!!.liveid = it.liveid
                AppData.user!!.livename = it.livename
                AppData.user!!.merchlist = it.merchlist
                Glide.with(this).load(AppData.user?.avatar).placeholder(R.mipmap.ic_avatar_placeholder).circleCrop().into(avatar)
                nickname.text = AppData.user?.nickname ?: getString(R.string.app_name)
                levelname.text = AppData.user?.levelcode ?: "0"
                growthvalue.text = "成长值:" + AppData.user?.growth_value
                // A blank live name empties the warning text, and any other name fills it in.
                requireView().findViewById<TextView>(R.id.warning).text = if (it.livename.isNullOrBlank())
                    ""
                else
                    "您关注的${it.livename}正在热播中"
                // The listener is replaced on every response, so a click always uses the latest
                // response.
                requireView().findViewById<TextView>(R.id.warning).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // A null or non-numeric live id ends the click without opening anything.
                        val liveId = it.liveid?.toLongOrNull() ?: return
                        // A type of "share" opens the joint live mode, and any other type opens
                        // auction mode; the live id is set on Good.tempGood.
                        requireContext().startActivity<LiveAct>(
                            "live_type" to if (it.type == "share") "live_joint" else "live_auction",
                            "live" to Good.tempGood.apply {
                                this.id = liveId
                            }
                        )
                    }
                })

                // Keeps the shop picker in step with the latest merchant list.
                shopAdapter.setList(it.merchlist)
                // The address JSON string is parsed into a list; Gson returns null for a null
                // string and throws on malformed JSON.
                AppData.user!!.myAddress = with(Gson()) {
                    fromJson<ArrayList<Address>>(
                        AppData.user!!.address,
                        object : TypeToken<ArrayList<Address>>() {}.type
                    )
                }

                // Saves whatever User.toString produces under "user" in the "setting" preferences;
                // apply writes asynchronously.
                requireContext().getSharedPreferences("setting", Context.MODE_PRIVATE)
                    .edit()
                    .putString("user", AppData.user.toString())
                    .apply()
            }
        }))
        // Each response builds a new GrowthAdapter and attaches it to the table kept in the growth
        // view's tag, inflating that view if needed.
        vm.growthRule.observe(viewLifecycleOwner, ApiObserver(onResponse = {
            with(GrowthAdapter()) {
                setList(it)
                (growth.tag as RecyclerView).adapter = this
            }
        }))
        // Stored for the customer-service chat; until this arrives, the chat gets whatever
        // officalId already holds.
        vm.offical.observe(viewLifecycleOwner, ApiObserver(onResponse = {
            vm.officalId = it
        }))
    }

    /**
     * Dispatches on the clicked view's id; a null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.growth -> requireContext().startActivity<MainAct>(MainAct.DEST to MainAct.FOLLOW)
            R.id.message -> requireContext().startActivity<MainAct>(MainAct.DEST to MainAct.MESSAGE)
            R.id.history -> requireContext().startActivity<TraceAct>()
            R.id.myorder -> requireContext().startActivity<OrderAct>(OrderAct.CATEGORY to OrderAct.PAYING)
            R.id.deliver -> requireContext().startActivity<OrderAct>(OrderAct.CATEGORY to OrderAct.DELIVERING)
            R.id.receive -> requireContext().startActivity<OrderAct>(OrderAct.CATEGORY to OrderAct.RECEIVING)
            R.id.evaluation -> requireContext().startActivity<OrderAct>(OrderAct.CATEGORY to OrderAct.EVALUATE)
            R.id.aftersale -> requireContext().startActivity<OrderAct>(OrderAct.CATEGORY to OrderAct.SERVICE)
            R.id.collect -> requireContext().startActivity<CollectAct>()
            // The set and record entries both open RecordAct.
            R.id.set, R.id.record -> requireContext().startActivity<RecordAct>()
            R.id.wallet -> requireContext().startActivity<FundAct>()
            R.id.joint -> requireContext().startActivity<MyJointAct>()
            R.id.customer -> requireContext().startActivity<ImAct>("type" to "service", "offical" to vm.officalId)
            R.id.feedback -> requireContext().startActivity<HelpAndFeedbackAct>()
            R.id.contract -> requireContext().startActivity<ContractAct>()
            R.id.shopopen -> requireContext().startActivity<ShopOpenAct>()
            // Request code 1000 is the code checked in onActivityResult below.
            R.id.info -> requireActivity().startActivityForResult<UserInfoAct>(1000)
            R.id.level -> {
                // Adaptation is cancelled before the dialog is shown and applied again right
                // after, so the dialog is built with it off.
                myActivity.myApplication.cancelAdapt(requireActivity())
                MessageDialog(requireActivity()).show("成长值规则", growth)
                myActivity.myApplication.applyAdapt(requireActivity())
            }
            R.id.shop -> {
                // The loading mask stays up until the shop response arrives and is dismissed in
                // both outcomes.
                loadingMask.show()
                vm.getMyShop().observe(this, ApiObserver(onResponse = {
                    if (it.merchlist.isNullOrEmpty()) {
                        Toast.makeText(requireContext(), "您未申请开店或店铺正在审核", Toast.LENGTH_SHORT).show()
                    } else {
                        shopAdapter.setList(it.merchlist)
                        // Dimming is turned on here and turned off by the popup's dismiss
                        // listener.
                        myActivity.isDimmed(true)
                        shopPopup.showAtLocation(requireView().findViewById<LinearLayout>(R.id.shop), Gravity.BOTTOM, 0, 0)
                    }
                    loadingMask.dismiss()
                }))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 1000 with RESULT_OK reloads; a cancelled edit leaves the header unchanged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            vm.refresh()
        }
    }
}
