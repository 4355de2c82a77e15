/*
 * Shows one list screen whose content, item clicks and refresh behaviour depend on which list view
 * model is held in vm, with the main and sub types read from the fragment arguments. onViewCreated
 * attaches a shared adapter and routes item clicks to detail activities according to the view
 * model's type. It also wires pull-to-refresh and load-more, then calls subscribe and, for most
 * main types, starts the first load. subscribe observes the view model's loading flags and its
 * page data, replacing the adapter's list when the view model is on its start page and appending
 * otherwise. Two broadcast receivers let other screens trigger a reload or a new search, and
 * onDestroy unregisters them for FOLLOW and SEARCH lists.
 */
package com.norrefen.livemall.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedFragment
import com.norrefen.livemall.activity.GoodAct
import com.norrefen.livemall.activity.JointAct
import com.norrefen.livemall.activity.LiveAct
import com.norrefen.livemall.activity.OrderDetailAct
import com.norrefen.livemall.activity.VideoAct
import com.norrefen.livemall.activity.VideoPlayAct
import com.norrefen.livemall.adapter.DepositAdapter
import com.norrefen.livemall.adapter.FavAdapter
import com.norrefen.livemall.adapter.FollowAdapter
import com.norrefen.livemall.adapter.HomeAdapter
import com.norrefen.livemall.adapter.LiveAdapter
import com.norrefen.livemall.adapter.MyBannerAdapter
import com.norrefen.livemall.adapter.OrderAdapter
import com.norrefen.livemall.adapter.RecordAdapter
import com.norrefen.livemall.adapter.ShopAdapter
import com.norrefen.livemall.adapter.TraceAdapter
import com.norrefen.livemall.adapter.VideoAdapter
import com.norrefen.livemall.entity.Carousel
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.viewmodel.CollectListVm
import com.norrefen.livemall.viewmodel.FollowListVm
import com.norrefen.livemall.viewmodel.JointListVm
import com.norrefen.livemall.viewmodel.ListVm
import com.norrefen.livemall.viewmodel.LiveListVm
import com.norrefen.livemall.viewmodel.MyJointVm
import com.norrefen.livemall.viewmodel.OrderListVm
import com.norrefen.livemall.viewmodel.DepositListVm
import com.norrefen.livemall.viewmodel.RecordListVm
import com.norrefen.livemall.viewmodel.SearchGoodVm
import com.norrefen.livemall.viewmodel.SearchLiveVm
import com.norrefen.livemall.viewmodel.SearchShopVm
import com.norrefen.livemall.viewmodel.ShopGoodVm
import com.norrefen.livemall.viewmodel.ShopListVm
import com.norrefen.livemall.viewmodel.TraceListVm
import com.norrefen.livemall.viewmodel.VideoListVm
import com.youth.banner.Banner
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 通用列表fragment
 */
class ListFg : ScopedFragment() {
    /**
     * 主类型
     */
    internal val mt: Int? by lazy {
        // Null when the fragment has no arguments, and 0 when the key is absent; neither value
        // matches any constant in the companion object, so such a fragment takes every "else" path
        // that tests mt.
        arguments?.getInt(MAINTYPE, 0)
    }

    /**
     * 副类型
     */
    internal val st: Int by lazy {
        // Unlike mt, this falls back to 0 both when the key is missing and when there are no
        // arguments at all, so it is never null.
        arguments?.getInt(SUBTYPE, 0) ?: 0
    }

    /**
     * viewmodel
     */
    lateinit var vm: ListVm

    /**
     * Only the LiveListVm branch of subscribe reads this, so it must be assigned before subscribe
     * runs for a live list; a lateinit read before assignment throws.
     */
    lateinit var banner: Banner<Carousel, MyBannerAdapter>

    /**
     * adapter
     */
    private val adapter by lazy {
        // Built on first access, which happens in onViewCreated; each branch of subscribe casts it
        // to the concrete adapter class that matches vm's type, so a mismatched pair fails with
        // ClassCastException on the first page.
        ListFgAdapter2(this)()
    }

    /**
     * Gives the list 8dp of left and right padding, or none; callers pass true only when a start
     * page came back non-empty, so an empty list's empty view spans the full width.
     */
    private fun setPadding(isPadding: Boolean) {
        if (isPadding)
            requireView().findViewById<RecyclerView>(R.id.list).setPadding(requireContext().dip(8), 0, requireContext().dip(8), 0)
        else requireView().findViewById<RecyclerView>(R.id.list).setPadding(0, 0, 0, 0)
    }

    override fun onResume() {
        super.onResume()
        // These four main types load on every resume instead of in onViewCreated, so returning
        // from another screen reloads them, and the first showing loads only once, because
        // onResume follows onViewCreated.
        if (mt == FOLLOW || mt == COLLECT || mt == TRACE || mt == ORDER) {
            vm.refresh()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fg_child, container, false)
    }

    /**
     * vm must already be assigned here, because the click listener, the refresh listeners,
     * subscribe and the first refresh all read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.list).apply {
            adapter = this@ListFg.adapter
        }

        // FOLLOW lists get their own empty layout; every other main type, including a null mt,
        // gets the generic one.
        if(mt != FOLLOW){
            adapter.setEmptyView(R.layout.layout_empty)
        }else{
            adapter.setEmptyView(R.layout.layout_focus_empty)
        }

        adapter.apply {
            isUseEmpty = true
            // Inside this lambda, adapter and view are the listener's parameters, the clicked
            // adapter and the clicked item view, and they shadow the fragment's adapter property;
            // the branch is chosen by vm's runtime type, not by mt.
            setOnItemClickListener { adapter, view, position ->
                when (vm) {
                    is FollowListVm -> {
                        // The item is read from the clicked view's tag rather than from
                        // adapter.data, so this needs the follow adapter to have tagged each item
                        // view with its Good; only sub type 0 opens anything.
                        if (st == 0){
                            val good:Good = view.tag as Good
                            // A good of type "share" opens as "live_joint" and any other type
                            // opens as "live_auction"; the same rule is used for trace items in
                            // sub type 1.
                            requireContext().startActivity<LiveAct>(
                                "live_type" to if (good.type == "share") "live_joint" else "live_auction" ,
                                "live" to good
                            )
                        }
                    }
                    is TraceListVm -> {
                        // Sub type 1 of the trace list holds live rooms, and every other sub type
                        // holds goods, which open in GoodAct.
                        if (st == 1){
                            val good:Good= adapter.data[position] as Good
                            requireContext().startActivity<LiveAct>(
                                "live_type" to if (good.type == "share") "live_joint" else "live_auction" ,
                                "live" to good
                            )
                        }else
                            requireContext().startActivity<GoodAct>("good" to adapter.data[position])
                    }
                    is RecordListVm -> {
                        requireContext().startActivity<GoodAct>("good" to adapter.data[position])
                    }
                    is VideoListVm -> {
                        // Items whose showtype is "live" open the live room with no live_type
                        // extra, and all other items open the video player.
                        val good = adapter.data[position] as Good
                        if(good.showtype == "live")
                        requireContext().startActivity<LiveAct>(
                            "live" to good
                        )
                        else  requireContext().startActivity<VideoPlayAct>("video" to good)

                    }
                    is ShopListVm, is SearchShopVm -> {

                    }
                    is CollectListVm -> {
                        // Sub type 1 of the collection list holds goods, and every other sub type
                        // holds videos.
                        if(st == 1)
                        requireContext().startActivity<GoodAct>("good" to adapter.data[position])
                        else requireContext().startActivity<VideoAct>("video" to adapter.data[position])
                    }
                    is LiveListVm, is SearchLiveVm -> {
                        // Live and live-search items always open with "live_auction", and joint
                        // items below always open with "live_joint", whatever the item's own type
                        // is.
                        requireContext().startActivity<LiveAct>(
                            "live_type" to "live_auction",
                            "live" to adapter.data[position]
                        )
                    }
                    is JointListVm -> {
                        requireContext().startActivity<LiveAct>(
                            "live_type" to "live_joint",
                            "live" to adapter.data[position]
                        )
                    }
                    is MyJointVm->{
                        // The item is passed under the key "order", and JointAct receives it
                        // unconverted.
                        requireContext().startActivity<JointAct>(
                            "order" to adapter.data[position]
                        )
                    }
                    is ShopGoodVm,is SearchGoodVm->{
                        // Shop goods and good-search results use the showtype rule from the video
                        // list, but non-live items open GoodAct instead of the player.
                        val good = adapter.data[position] as Good
                        if(good.showtype == "live")
                            requireContext().startActivity<LiveAct>(
                                "live" to good
                            )
                        else  requireContext().startActivity<GoodAct>("good" to good)
                    }
                    is DepositListVm -> {
                    }
                    else->{
                        // Every remaining view model type is treated as an order list, so its
                        // items must be Order objects or this cast throws.
                        val order = adapter.data[position] as Order
                        requireContext().startActivity<OrderDetailAct>("order" to order)
                    }
                }
            }
        }

        // SHOP and VIDEO lists cannot be pulled to refresh and only page forward, while every
        // other main type, null included, reloads from the start through vm.refresh.
        when (mt) {
            SHOP -> view.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
            VIDEO -> view.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
            else -> view.findViewById<SmartRefreshLayout>(R.id.refresh)
                .setOnRefreshListener { vm.refresh() }
        }
        // Load-more is wired for every type, but subscribe switches it on or off from hasMore.
        view.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnLoadMoreListener { vm.loadMore() }

        // Observers are registered first, and the first load follows only for the types that
        // onResume does not handle.
        subscribe()
        if (mt != FOLLOW && mt != COLLECT && mt != TRACE && mt != ORDER) {
            vm.refresh()
        }
    }

    /**
     * Each page handler below uses the same rule: a page value that is null or differs from
     * startPage appends, and the start page replaces the list. For example, with startPage 1, page
     * 1 calls setList and page 2 calls addData.
     */
    override fun subscribe() {
        vm.apply {
            // The spinners are stopped only when the flags turn false; a true value leaves them
            // running.
            refreshing.observe(viewLifecycleOwner) {
                if (!it) requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                    .finishRefresh()
            }
            moreLoading.observe(viewLifecycleOwner) {
                if (!it) requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                    .finishLoadMore()
            }
            // When hasMore turns false, load-more is switched off so that further scrolling stops
            // asking for pages, and a later true value switches it back on.
            hasMore.observe(viewLifecycleOwner) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
            }
        }
        // vm is a mutable lateinit property, so Kotlin cannot smart-cast it after the type check,
        // and each branch casts it explicitly again.
        when (vm) {
            is FollowListVm -> (vm as FollowListVm).followPage.observe(viewLifecycleOwner,
                ApiObserver {
                    if (vm.page.value == null || vm.page.value != vm.startPage) {
                        (adapter as FollowAdapter).addData(it)
                    } else {
                        (adapter as FollowAdapter).setList(it)
                        // Follow lists get side padding only outside sub type 1 and only when the
                        // start page is non-empty.
                        setPadding(st != 1 && it.isNotEmpty())
                    }

                    //瀑布流布局下延时250ms刷新ItemDecoration
                    requireView().findViewById<RecyclerView>(R.id.list).apply {
                        if (layoutManager is StaggeredGridLayoutManager) {
                            // Cancelling the pending runnable before posting again means that
                            // several page updates within 250ms lead to a single invalidation,
                            // 250ms after the last of them.
                            removeCallbacks(itemDecorationRunnable)
                            postDelayed(itemDecorationRunnable, 250)
                        }
                    }
                })


            is TraceListVm -> (vm as TraceListVm).tracePage.observe(viewLifecycleOwner,
                ApiObserver {
                    if (vm.page.value == null || vm.page.value != vm.startPage) {
                        (adapter as TraceAdapter).addData(it)
                    } else {
                        (adapter as TraceAdapter).setList(it)
                        setPadding(it.isNotEmpty())
                    }

                    //瀑布流布局下延时250ms刷新ItemDecoration
                    requireView().findViewById<RecyclerView>(R.id.list).apply {
                        if (layoutManager is StaggeredGridLayoutManager) {
                            removeCallbacks(itemDecorationRunnable)
                            postDelayed(itemDecorationRunnable, 250)
                        }
                    }
                })


            is RecordListVm -> (vm as RecordListVm).getRecordPage().observe(viewLifecycleOwner,
                ApiObserver {
                    if (vm.page.value == null || vm.page.value != vm.startPage) {
                        (adapter as RecordAdapter).addData(it)
                    } else {
                        (adapter as RecordAdapter).setList(it)
                        setPadding(it.isNotEmpty())
                    }

                    //瀑布流布局下延时250ms刷新ItemDecoration
                    requireView().findViewById<RecyclerView>(R.id.list).apply {
                        if (layoutManager is StaggeredGridLayoutManager) {
                            removeCallbacks(itemDecorationRunnable)
                            postDelayed(itemDecorationRunnable, 250)
                        }
                    }
                })

            is VideoListVm -> (vm as VideoListVm).videoPage.observe(viewLifecycleOwner,
                ApiObserver {
                    if (vm.page.value == null || vm.page.value != vm.startPage) {
                        (adapter as VideoAdapter).addData(it)
                    } else {
                        (adapter as VideoAdapter).setList(it)
                        setPadding(it.isNotEmpty())
                    }

                    //瀑布流布局下延时250ms刷新ItemDecoration
                    requireView().findViewById<RecyclerView>(R.id.list).apply {
                        if (layoutManager is StaggeredGridLayoutManager) {
                            removeCallbacks(itemDecorationRunnable)
                            postDelayed(itemDecorationRunnable, 250)
                        }
                    }
                })

            is ShopListVm -> (vm as ShopListVm).shopPage.observe(viewLifecycleOwner,
                ApiObserver {
                    // Shop results never change the list padding, on any page.
                    if (vm.page.value == null || vm.page.value != vm.startPage) {
                        (adapter as ShopAdapter).addData(it)
                    } else {
                        (adapter as ShopAdapter).setList(it)
                    }

                    //瀑布流布局下延时250ms刷新ItemDecoration
                    requireView().findViewById<RecyclerView>(R.id.list).apply {
                        if (layoutManager is StaggeredGridLayoutManager) {
                            removeCallbacks(itemDecorationRunnable)
                            postDelayed(itemDecorationRunnable, 250)
                        }
                    }
                })

            is CollectListVm -> (vm as CollectListVm).collectPage.observe(
                viewLifecycleOwner, ApiObserver {
                    if (vm.page.value == null || vm.page.value != vm.startPage) {
                        (adapter as FavAdapter).addData(it)
                    } else {
                        (adapter as FavAdapter).setList(it)
                        setPadding(it.isNotEmpty())
                    }

                    //瀑布流布局下延时250ms刷新ItemDecoration
                    requireView().findViewById<RecyclerView>(R.id.list).apply {
                        if (layoutManager is StaggeredGridLayoutManager) {
                            removeCallbacks(itemDecorationRunnable)
                            postDelayed(itemDecorationRunnable, 250)
                        }
                    }
                }
            )

            is LiveListVm -> {
                (vm as LiveListVm).livePage.observe(
                    viewLifecycleOwner, ApiObserver {
                        // Later pages append it.list, which is asserted non-null here; only the
                        // start page updates the header and banner data.
                        if (vm.page.value == null || vm.page.value != vm.startPage) {
                            (adapter as LiveAdapter).addData(it.list!!)
                        } else {
                            // If the adapter has no header, or the response has no top item, the
                            // header is left as it was.
                            adapter.headerLayout?.apply {
                                if (it.top != null) {
                                    findViewById<TextView>(R.id.top).visibility = View.GONE
                                    // Counts under 1000 are shown as they are, for example 999
                                    // gives "999人观看"; larger counts are divided by 10000 and shown
                                    // to two decimals, so 25000 gives "2.50万人观看" and 5000 gives
                                    // "0.50万人观看".
                                    findViewById<TextView>(R.id.watchnum).text =
                                        if (it.top!!.watchnum < 1000) "${it.top!!.watchnum}人观看" else "${
                                            String.format(
                                                "%.2f",
                                                it.top!!.watchnum / 10000f
                                            )
                                        }万人观看"
                                    // isstart 0 means not started, and any other value means live.
                                    findViewById<TextView>(R.id.living).text =
                                        if (it.top!!.isstart == 0) "未开播" else "直播中"
                                    findViewById<TextView>(R.id.shop).text = it.top!!.store_name
                                    findViewById<TextView>(R.id.title).text = it.top!!.name
                                    Glide.with(this)
                                        .load(it.top!!.img)
                                        .placeholder(R.mipmap.ic_image_placeholder)
                                        .centerCrop()
                                        .into(findViewById<ImageView>(R.id.image))
                                    // The header view carries the top item as its tag, so a click
                                    // handler on the header can read it from there.
                                    tag = it.top
                                }
                            }
                            (adapter as LiveAdapter).setList(it.list)
                            // setList is given it.list even when it is null, and padding is
                            // applied only when the list has items.
                            setPadding(!it.list.isNullOrEmpty())
                        }

                        //瀑布流布局下延时250ms刷新ItemDecoration
                        requireView().findViewById<RecyclerView>(R.id.list).apply {
                            if (layoutManager is StaggeredGridLayoutManager) {
                                removeCallbacks(itemDecorationRunnable)
                                postDelayed(itemDecorationRunnable, 250)
                            }
                        }
                    }
                )
                // The banner is loaded on every subscribe for a live list, independently of
                // paging, and it needs banner to be assigned.
                RetrofitHelper.service.getBanner(9).observe(viewLifecycleOwner, ApiObserver {
                    banner.setDatas(it)
                })
            }

            is JointListVm -> (vm as JointListVm).jointPage.observe(
                viewLifecycleOwner, ApiObserver {
                    if (vm.page.value == null || vm.page.value != vm.startPage) {
                        (adapter as LiveAdapter).addData(it.list!!)
                    } else {
                        adapter.headerLayout?.apply {
                            if (it.top != null) {
                                // The joint header shows the top label that the live header hides,
                                // and it has no live-status text.
                                findViewById<TextView>(R.id.top).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.watchnum).text =
                                    if (it.top!!.watchnum < 1000) "${it.top!!.watchnum}人观看" else "${
                                        String.format(
                                            "%.2f",
                                            it.top!!.watchnum / 10000f
                                        )
                                    }万人观看"
                                findViewById<TextView>(R.id.shop).text = it.top!!.store_name
                                findViewById<TextView>(R.id.title).text = it.top!!.name
                                Glide.with(this)
                                    .load(it.top!!.img)
                                    .placeholder(R.mipmap.ic_image_placeholder)
                                    .centerCrop()
                                    .into(findViewById<ImageView>(R.id.image))
                                tag = it.top
                            }
                        }
                        (adapter as LiveAdapter).setList(it.list)
                        setPadding(!it.list.isNullOrEmpty())
                    }

                    //瀑布流布局下延时250ms刷新ItemDecoration
                    requireView().findViewById<RecyclerView>(R.id.list).apply {
                        if (layoutManager is StaggeredGridLayoutManager) {
                            removeCallbacks(itemDecorationRunnable)
                            postDelayed(itemDecorationRunnable, 250)
                        }
                    }
                }
            )

            is MyJointVm->(vm as MyJointVm).jointPage.observe(viewLifecycleOwner,ApiObserver{
                    // The adapter is cast to a generic BaseQuickAdapter of Order, and the element
                    // type is not checked at runtime.
                    if (vm.page.value == null || vm.page.value != vm.startPage) {
                        (adapter as BaseQuickAdapter<Order, BaseViewHolder>).addData(it)
                    } else {
                        (adapter as BaseQuickAdapter<Order, BaseViewHolder>).setList(it)
                        setPadding(it.isNotEmpty())
                    }

                    //瀑布流布局下延时250ms刷新ItemDecoration
                    requireView().findViewById<RecyclerView>(R.id.list).apply {
                        if (layoutManager is StaggeredGridLayoutManager) {
                            removeCallbacks(itemDecorationRunnable)
                            postDelayed(itemDecorationRunnable, 250)
                        }
                    }
            })

            is ShopGoodVm->(vm as ShopGoodVm).goodPage.observe(viewLifecycleOwner,ApiObserver{
                // Only the start page replaces the list for this view model, and data from any
                // later page is appended.
                if (vm.page.value == vm.startPage) {
                    (adapter as HomeAdapter).setList(it)
                    setPadding(it.isNotEmpty())
                } else {
                    (adapter as HomeAdapter).addData(it)
                }

                //瀑布流布局下延时250ms刷新ItemDecoration
                requireView().findViewById<RecyclerView>(R.id.list).apply {
                    if (layoutManager is StaggeredGridLayoutManager) {
                        removeCallbacks(itemDecorationRunnable)
                        postDelayed(itemDecorationRunnable, 250)
                    }
                }
            })

            is SearchGoodVm-> (vm as SearchGoodVm).resultPage.observe(viewLifecycleOwner,ApiObserver {
                if (vm.page.value == null || vm.page.value != vm.startPage) {
                    (adapter as HomeAdapter).addData(it)
                } else {
                    (adapter as HomeAdapter).setList(it)
                    setPadding(it.isNotEmpty())
                }

                //瀑布流布局下延时250ms刷新ItemDecoration
                requireView().findViewById<RecyclerView>(R.id.list).apply {
                    if (layoutManager is StaggeredGridLayoutManager) {
                        removeCallbacks(itemDecorationRunnable)
                        postDelayed(itemDecorationRunnable, 250)
                    }
                }
            })

            is SearchShopVm->(vm as SearchShopVm).resultPage.observe(viewLifecycleOwner,ApiObserver{
                if (vm.page.value == null || vm.page.value != vm.startPage) {
                    (adapter as ShopAdapter).addData(it)
                } else {
                    (adapter as ShopAdapter).setList(it)
                }

                //瀑布流布局下延时250ms刷新ItemDecoration
                requireView().findViewById<RecyclerView>(R.id.list).apply {
                    if (layoutManager is StaggeredGridLayoutManager) {
                        removeCallbacks(itemDecorationRunnable)
                        postDelayed(itemDecorationRunnable, 250)
                    }
                }

            })

            is SearchLiveVm->(vm as SearchLiveVm).resultPage.observe(viewLifecycleOwner,ApiObserver {
                if (vm.page.value == null || vm.page.value != vm.startPage) {
                    (adapter as LiveAdapter).addData(it)
                } else {
                    (adapter as LiveAdapter).setList(it)
                    setPadding(it.isNotEmpty())
                }

                //瀑布流布局下延时250ms刷新ItemDecoration
                requireView().findViewById<RecyclerView>(R.id.list).apply {
                    if (layoutManager is StaggeredGridLayoutManager) {
                        removeCallbacks(itemDecorationRunnable)
                        postDelayed(itemDecorationRunnable, 250)
                    }
                }
            })

            is DepositListVm -> (vm as DepositListVm).depositPage.observe(viewLifecycleOwner, ApiObserver {
                // Deposit lists use only the equality test, so a null page appends; they never
                // change padding and never refresh item decorations.
                if (vm.page.value == vm.startPage) (adapter as DepositAdapter).setList(it) else (adapter as DepositAdapter).addData(it)
            })

            else->(vm as OrderListVm).orderPage.observe(viewLifecycleOwner,ApiObserver{
                // The fallback branch assumes OrderListVm, so any other view model type reaching
                // it fails in the cast above.
                if (vm.page.value == null || vm.page.value != vm.startPage) {
                    (adapter as OrderAdapter).addData(it)
                } else {
                    (adapter as OrderAdapter).setList(it)
                    setPadding(it.isNotEmpty())
                }

                //瀑布流布局下延时250ms刷新ItemDecoration
                requireView().findViewById<RecyclerView>(R.id.list).apply {
                    if (layoutManager is StaggeredGridLayoutManager) {
                        removeCallbacks(itemDecorationRunnable)
                        postDelayed(itemDecorationRunnable, 250)
                    }
                }
            })
        }
    }

    /**
     * Reads the view through the nullable accessor, so a runnable that fires after the view is
     * gone does nothing instead of throwing.
     */
    private val itemDecorationRunnable = Runnable {
        view?.findViewById<RecyclerView>(R.id.list)?.invalidateItemDecorations()
    }

    /**
     * A "search" broadcast hands its keyword to the search view model and reloads from the start page.
     */
    internal val searchReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing keyword, or a null intent, becomes an empty keyword rather than keeping
            // the previous one.
            val keyword = intent?.getStringExtra("keyword") ?: ""
            // Only the three search view models take the keyword; for any other type the broadcast
            // still triggers a refresh with an unchanged query.
            when (val v = vm) {
                is SearchGoodVm -> v.keyword = keyword
                is SearchShopVm -> v.keyword = keyword
                is SearchLiveVm -> v.keyword = keyword
            }
            // The refresh restarts from the start page, so the new results replace the old list
            // instead of being appended to it.
            vm.refresh()
        }
    }

    /**
     * A broadcast to this receiver reloads the list from its start page, whatever the intent
     * holds.
     */
    internal val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            vm.refresh()
        }
    }

    override fun onDestroy() {
        // Android throws IllegalArgumentException when a receiver that was never registered is
        // unregistered, so these receivers must be registered for exactly these main types:
        // refresh for FOLLOW and search for SEARCH.
        if (mt == FOLLOW) {
            requireContext().unregisterReceiver(refreshReceiver)
        }
        if (mt == SEARCH) {
            requireContext().unregisterReceiver(searchReceiver)
        }
        super.onDestroy()
    }

    companion object {
        /**
         * 顶级分类
         */
        const val MAINTYPE = "maintype"
        /**
         * Main type codes compared with mt; they only need to be distinct from each other and from
         * the 0 default.
         */
        const val FOLLOW = 16
        const val TRACE = 17
        const val VIDEO = 18
        const val AUCTION = 19
        const val ORDER = 20
        const val MERCH = 21
        const val COLLECT = 22
        const val LIVE = 23
        const val SHOP = 24
        const val JOINT = 25
        const val MYJOINT = 32
        const val SEARCH = 33

        /**
         * child
         */
        const val SUBTYPE = "subtype"
        /**
         * Action name for broadcasts that ask a list to reload.
         */
        const val ACTION_REQUIRE_REFRESH = "action_require_refresh"
    }
}
