/*
 * Builds the list adapter for a ListFg and prepares that fragment's RecyclerView to match it,
 * choosing one of several list setups by fragment.mt. Each branch obtains a ViewModel through
 * ViewModelProvider and stores it in fragment.vm. It then gives the view R.id.list a layout
 * manager and an item decoration, and returns an adapter with its child-click handlers wired. Some
 * branches also write the RecyclerView's tag, fragment.banner, or register a receiver. Every
 * branch calls requireView(), so invoke may run only once the fragment's view exists. Each call
 * adds one more item decoration, so calling it twice on the same view stacks the spacing.
 */
package com.norrefen.livemall.fragment

import android.content.IntentFilter
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.ShopAct
import com.norrefen.livemall.activity.DepositDetailAct
import com.norrefen.livemall.activity.AddressAct
import com.norrefen.livemall.activity.EvaluateAct
import com.norrefen.livemall.activity.ExpressAct
import com.norrefen.livemall.activity.PayAct
import com.norrefen.livemall.adapter.DepositAdapter
import com.norrefen.livemall.adapter.FavAdapter
import com.norrefen.livemall.adapter.FollowAdapter
import com.norrefen.livemall.adapter.HomeAdapter
import com.norrefen.livemall.adapter.JointCompletedAdapter
import com.norrefen.livemall.adapter.JointCompletingAdapter
import com.norrefen.livemall.adapter.LiveAdapter
import com.norrefen.livemall.adapter.OrderAdapter
import com.norrefen.livemall.adapter.RecordAdapter
import com.norrefen.livemall.adapter.ShopAdapter
import com.norrefen.livemall.adapter.TraceAdapter
import com.norrefen.livemall.adapter.VideoAdapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.CommonUtils
import com.norrefen.livemall.viewmodel.CollectListVm
import com.norrefen.livemall.viewmodel.CollectListVmFactory
import com.norrefen.livemall.viewmodel.DepositListVm
import com.norrefen.livemall.viewmodel.DepositListVmFactory
import com.norrefen.livemall.viewmodel.FollowListVm
import com.norrefen.livemall.viewmodel.FollowListVmFactory
import com.norrefen.livemall.viewmodel.JointListVm
import com.norrefen.livemall.viewmodel.JointListVmFactory
import com.norrefen.livemall.viewmodel.LiveListVm
import com.norrefen.livemall.viewmodel.LiveListVmFactory
import com.norrefen.livemall.viewmodel.MyJointVm
import com.norrefen.livemall.viewmodel.MyJointVmFactory
import com.norrefen.livemall.viewmodel.OrderListVm
import com.norrefen.livemall.viewmodel.OrderListVmFactory
import com.norrefen.livemall.viewmodel.RecordListVm
import com.norrefen.livemall.viewmodel.RecordListVmFactory
import com.norrefen.livemall.viewmodel.SearchGoodVm
import com.norrefen.livemall.viewmodel.SearchLiveVm
import com.norrefen.livemall.viewmodel.SearchShopVm
import com.norrefen.livemall.viewmodel.ShopGoodVm
import com.norrefen.livemall.viewmodel.ShopGoodVmFactory
import com.norrefen.livemall.viewmodel.ShopListVm
import com.norrefen.livemall.viewmodel.ShopListVmFactory
import com.norrefen.livemall.viewmodel.TraceListVm
import com.norrefen.livemall.viewmodel.TraceListVmFactory
import com.norrefen.livemall.viewmodel.VideoListVm
import com.norrefen.livemall.viewmodel.VideoListVmFactory
import com.norrefen.livemall.widget.GridItemDecoration
import com.youth.banner.Banner
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * Implements Function0 so an instance can be called like a lambda, as ListFgAdapter2(fg)(); it
 * keeps nothing but the fragment it was built with.
 */
internal class ListFgAdapter2(val fragment: ListFg) : Function0<BaseQuickAdapter<*, BaseViewHolder>> {
    /**
     * requireContext() and requireView() throw IllegalStateException if the fragment is detached
     * or has no view, so this must run after the view is created. The returned adapter is not set
     * on the list here; only the layout manager and decorations are.
     */
    override fun invoke(): BaseQuickAdapter<*, BaseViewHolder> {
        // The when matches by value, so branch order does not matter: 24 placed after 32 still
        // works. Any mt with no branch of its own, such as 20 or 26, falls to the order list in
        // else.
        return when (fragment.mt) {
            // Only this branch and 33 register a receiver; here fragment.refreshReceiver is
            // registered for the action "action_require_refresh" before the view model is created.
            16 -> {
                // 关注列表
                CommonUtils.registerAppReceiver(fragment.requireContext(), fragment.refreshReceiver, IntentFilter("action_require_refresh"))
                // The provider is scoped to the fragment, so the same FollowListVm comes back
                // while the fragment lives, and the factory with st is used only when none exists
                // yet.
                fragment.vm =
                    ViewModelProvider(fragment, FollowListVmFactory(fragment.st)).get(FollowListVm::class.java)
                // st 0 gets a two-column staggered grid with grid spacing; any other st gets a
                // single column with a divider.
                if (fragment.st == 0) {
                    fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                        StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
                    // dip(8) turns 8 dp into pixels using the screen density, for example 16 px at
                    // density 2.0.
                    fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                        GridItemDecoration.Builder(fragment.requireContext())
                            .size(fragment.requireContext().dip(8))
                            .build()
                    )
                } else {
                    fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                        LinearLayoutManager(fragment.requireContext())
                    fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                        DividerItemDecoration(
                            fragment.requireContext(),
                            DividerItemDecoration.VERTICAL
                        ).apply {
                            // DividerItemDecoration.setDrawable rejects a null drawable, so the
                            // resource must resolve; Context.getDrawable(int) needs API 21.
                            setDrawable(fragment.requireContext().getDrawable(R.drawable.ic_vertical_decoration))
                        })
                }
                FollowAdapter(fragment.st)
                    .apply {
                        addChildClickViewIds(R.id.toshop)
                        // The extra "shop" is the clicked toshop view's tag when the adapter set
                        // one, and otherwise the row's data item at position p.
                        setOnItemChildClickListener { a, v, p -> fragment.requireContext().startActivity<ShopAct>("shop" to (v.tag ?: a.data[p])) }
                    }
            }
            // Trace list: always a two-column grid, whatever st is.
            17 -> {
                // 足迹列表
                fragment.vm =
                    ViewModelProvider(
                        fragment,
                        TraceListVmFactory(fragment.st)
                    ).get(TraceListVm::class.java)
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
                fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                    GridItemDecoration.Builder(fragment.requireContext())
                        .size(fragment.requireContext().dip(8))
                        .build()
                )
                // Only st 2 sets the list's tag, to 0; for any other st the tag keeps whatever
                // value it had before.
                if (fragment.st == 2) fragment.requireView().findViewById<RecyclerView>(R.id.list).tag = 0
                // The adapter gets st as well, so the row layout can differ between tabs.
                TraceAdapter(fragment.st)
            }
            18 -> {
                // 视频列表
                fragment.vm =
                    ViewModelProvider(
                        fragment,
                        VideoListVmFactory(fragment.st)
                    ).get(VideoListVm::class.java)
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
                fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                    GridItemDecoration.Builder(fragment.requireContext())
                        .size(fragment.requireContext().dip(8))
                        .build()
                )
                // VideoAdapter takes no st, so st affects only which data the view model loads.
                VideoAdapter()
            }
            19 -> {
                // 记录列表
                fragment.vm =
                    ViewModelProvider(
                        fragment,
                        RecordListVmFactory(fragment.st)
                    ).get(RecordListVm::class.java)
                // Record list: single column with the thin line divider and no click handlers.
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    LinearLayoutManager(fragment.requireContext())
                fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                    DividerItemDecoration(
                        fragment.requireContext(),
                        DividerItemDecoration.VERTICAL
                    ).apply {
                        setDrawable(fragment.requireContext().getDrawable(R.drawable.ic_line_decoration))
                    })
                RecordAdapter(fragment.st)
            }
            21 -> {
                // 店铺列表
                fragment.vm =
                    ViewModelProvider(
                        fragment,
                        ShopListVmFactory(fragment.st)
                    ).get(ShopListVm::class.java)
                // Shop list: single column with the vertical divider drawable, as in the non-grid
                // follow list.
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    LinearLayoutManager(fragment.requireContext())
                fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                    DividerItemDecoration(
                        fragment.requireContext(),
                        DividerItemDecoration.VERTICAL
                    ).apply {
                        setDrawable(
                            fragment.requireContext().getDrawable(R.drawable.ic_vertical_decoration)
                        )
                    })
                ShopAdapter()
                    .apply {
                        addChildClickViewIds(R.id.toshop)
                        // Same routing as the follow list: the view tag wins over the row item
                        // when present.
                        setOnItemChildClickListener { a, v, p -> fragment.requireContext().startActivity<ShopAct>("shop" to (v.tag ?: a.data[p])) }
                    }
            }
            22 -> {
                // 收藏列表
                val vm =
                    ViewModelProvider(
                        fragment,
                        CollectListVmFactory(fragment.st)
                    )
                // Unlike most branches, the provider is kept in a local before get; the result is
                // the same fragment-scoped CollectListVm.
                fragment.vm = vm.get(CollectListVm::class.java)
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
                fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                    GridItemDecoration.Builder(fragment.requireContext())
                        .size(fragment.requireContext().dip(8))
                        .build()
                )
                // The tag is st minus one, so st 1 gives 0 and st 0 gives -1.
                fragment.requireView().findViewById<RecyclerView>(R.id.list).tag = fragment.st - 1
                // FavAdapter receives the raw st, not the shifted tag value.
                FavAdapter(fragment.st)
            }
            23 -> {
                // 直播列表
                val vm = ViewModelProvider(fragment, LiveListVmFactory(fragment.st))
                fragment.vm = vm.get(LiveListVm::class.java)
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
                // isExistHead(true) is set because this adapter gets a header row, which the grid
                // spacing must treat apart from the items.
                fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                    GridItemDecoration.Builder(fragment.requireContext())
                        .size(fragment.requireContext().dip(8))
                        .isExistHead(true)
                        .build()
                )
                LiveAdapter()
                    .apply {
                        // Inflating with a null parent means the layout_* attributes on
                        // head_live's root are not applied.
                        val header = fragment.layoutInflater.inflate(R.layout.head_live, null)
                        header.findViewById<TextView>(R.id.tv).text = "精彩直播"
                        addHeaderView(header)

                        headerLayout?.setOnClickListener { }
                        // addHeaderView has just created headerLayout, so the !! holds here. This
                        // is the only branch that sets fragment.banner, taken from the header's
                        // R.id.banner.
                        fragment.banner = headerLayout!!.findViewById(R.id.banner)
                    }
            }
            25 -> {
                // 合买列表
                fragment.vm =
                    ViewModelProvider(fragment, JointListVmFactory(fragment.st)).get(JointListVm::class.java)
                // Joint list: same grid, header layout and LiveAdapter as the live list, but with
                // JointListVm and its own title.
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
                fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                    GridItemDecoration.Builder(fragment.requireContext())
                        .size(fragment.requireContext().dip(8))
                        .isExistHead(true)
                        .build()
                )
                LiveAdapter()
                    .apply {
                        // The header is inflated the same way as in the live list, but its banner
                        // is not stored on the fragment.
                        val header = fragment.layoutInflater.inflate(R.layout.head_live, null)
                        header.findViewById<TextView>(R.id.tv).text = "精彩合买定制"
                        addHeaderView(header)

                        headerLayout?.setOnClickListener { }
                    }
            }
            32 -> {
                // 我的合买
                fragment.vm =
                    ViewModelProvider(
                        fragment,
                        MyJointVmFactory(fragment.st)
                    ).get(MyJointVm::class.java)
                // My joint list: single column with the line divider.
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    LinearLayoutManager(fragment.requireContext())
                fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                    DividerItemDecoration(
                        fragment.requireContext(),
                        DividerItemDecoration.VERTICAL
                    ).apply {
                        setDrawable(fragment.requireContext().getDrawable(R.drawable.ic_line_decoration))
                    })
                // st 1 selects the in-progress adapter; every other st value gets the completed
                // adapter.
                if (fragment.st == 1) {
                    JointCompletingAdapter()
                        .apply {
                            addChildClickViewIds(R.id.jointnow2)
                            setOnItemChildClickListener { _, _, _ -> }
                        }
                } else {
                    JointCompletedAdapter()
                        .apply {
                            addChildClickViewIds(R.id.jointnow2)
                            setOnItemChildClickListener { _, _, _ -> }
                        }
                }
            }
            // Shop goods list: the factory needs both st and a merchant id.
            24 -> {
                // 店铺商品列表
                val datasource =
                    ViewModelProvider(
                        fragment,
                        ShopGoodVmFactory(fragment.st, (fragment.arguments?.getLong("merchid", -1L) ?: -1L))
                    )
                fragment.vm = datasource.get(ShopGoodVm::class.java)
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
                fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                    GridItemDecoration.Builder(fragment.requireContext())
                        .size(fragment.requireContext().dip(8))
                        .build()
                )
                // The tag is set to st unchanged, unlike the collect list, which shifts it by one.
                fragment.requireView().findViewById<RecyclerView>(R.id.list).tag = fragment.st
                HomeAdapter()
            }
            // fragment.searchReceiver is registered for the action "search" before any view model
            // is created.
            33 -> {
                // 搜索结果，按tab区分商品、店铺、直播
                CommonUtils.registerAppReceiver(fragment.requireContext(), fragment.searchReceiver, IntentFilter("search"))
                // else catches every st other than 0 and 1, for example 2 or -1.
                when (fragment.st) {
                    0 -> {
                        // 搜索商品
                        fragment.vm =
                            ViewModelProvider(
                                fragment.requireActivity()
                            ).get(SearchGoodVm::class.java)
                        fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                            StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
                        fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                            GridItemDecoration.Builder(fragment.requireContext())
                                .size(fragment.requireContext().dip(8))
                                .build()
                        )
                        HomeAdapter()
                    }
                    1 -> {
                        // 搜索店铺
                        fragment.vm =
                            ViewModelProvider(
                                fragment.requireActivity()
                            ).get(SearchShopVm::class.java)
                        fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                            LinearLayoutManager(fragment.requireContext())
                        fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                            DividerItemDecoration(
                                fragment.requireContext(),
                                DividerItemDecoration.VERTICAL
                            ).apply {
                                setDrawable(
                                    fragment.requireContext().getDrawable(R.drawable.ic_vertical_decoration)
                                )
                            })
                        ShopAdapter()
                            .apply {
                                addChildClickViewIds(R.id.toshop)
                                // Same routing as the shop list: the view tag is used before the
                                // row item.
                                setOnItemChildClickListener { a, v, p -> fragment.requireContext().startActivity<ShopAct>("shop" to (v.tag ?: a.data[p])) }
                            }
                    }
                    else -> {
                        // 搜索直播
                        fragment.vm =
                            ViewModelProvider(
                                fragment.requireActivity()
                            ).get(SearchLiveVm::class.java)
                        fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                            StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
                        fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                            GridItemDecoration.Builder(fragment.requireContext())
                                .size(fragment.requireContext().dip(8))
                                .build()
                        )
                        LiveAdapter()
                    }
                }
            }
            34 -> {
                // 拍品保证金 (DepositAct): the buyer's deposits of status st (-1 all); a deducted one (3)
                // can be asked back
                fragment.vm =
                    ViewModelProvider(fragment, DepositListVmFactory(fragment.st)).get(DepositListVm::class.java)
                // This branch sets a layout manager but adds no item decoration.
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    LinearLayoutManager(fragment.requireContext())
                DepositAdapter().apply {
                    addChildClickViewIds(R.id.tv_item_deposit_refund)
                    // Clicks on the refund view start DepositDetailAct, with falsify_id, falsify,
                    // thumb and goodName as extras, only when the row's status equals 3. Rows with
                    // any other status ignore the click.
                    setOnItemChildClickListener { _, _, position ->
                        val d = data[position]
                        if (d.status == 3) fragment.requireContext().startActivity<DepositDetailAct>("falsify_id" to d.falsify_id,
                            "falsify" to d.falsify, "thumb" to d.thumb, "goodName" to d.goodName)
                    }
                }
            }
            else -> {
                // 订单列表
                val datasource =
                    ViewModelProvider(fragment, OrderListVmFactory(fragment.st)).get(OrderListVm::class.java)
                // The view model is kept in the local datasource so the click handler below can
                // call remind, receive and refresh on it.
                fragment.vm = datasource
                fragment.requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                    LinearLayoutManager(fragment.requireContext())
                fragment.requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
                    DividerItemDecoration(
                        fragment.requireContext(),
                        DividerItemDecoration.VERTICAL
                    ).apply {
                        // Orders use their own divider drawable, ic_line_decoration2, unlike the
                        // record and joint lists.
                        setDrawable(fragment.requireContext().getDrawable(R.drawable.ic_line_decoration2))
                    })
                OrderAdapter(fragment.st)
                    .apply {
                        // Clicks on these four child views of each order row are routed to the
                        // item-child listener, by the label OrderAdapter gave the button, to what
                        // OrderDetailAct's button of that label does.
                        addChildClickViewIds(
                            R.id.operate1, R.id.operate2, R.id.show, R.id.tbar
                        )
                        // The clicked view is cast to TextView, so all four registered ids must be
                        // TextViews or subclasses, or the cast throws.
                        setOnItemChildClickListener { _, v, position ->
                            val order = data[position]
                            val context = fragment.requireContext()
                            // A label matching none of these cases does nothing. Remind and
                            // receive observe the returned LiveData with viewLifecycleOwner, so
                            // the observer is dropped when the view is destroyed. In ApiObserver's
                            // onResponse, remind shows a toast and then refreshes. Receive
                            // refreshes and then opens EvaluateAct. ExpressAct gets only order.id,
                            // while the other screens get the whole order.
                            when ((v as TextView).text.toString()) {
                                "付款" -> context.startActivity<PayAct>("order" to order)
                                "改地址" -> context.startActivity<AddressAct>("order" to order)
                                "提醒发货" -> datasource.remind(order).observe(fragment.viewLifecycleOwner, ApiObserver(onResponse = {
                                    Toast.makeText(context, "提醒成功", Toast.LENGTH_SHORT).show()
                                    datasource.refresh()
                                }))
                                "确认收货" -> datasource.receive(order).observe(fragment.viewLifecycleOwner, ApiObserver(onResponse = {
                                    datasource.refresh()
                                    context.startActivity<EvaluateAct>("order" to order)
                                }))
                                "评价" -> context.startActivity<EvaluateAct>("order" to order)
                                "查看物流" -> context.startActivity<ExpressAct>("orderid" to order.id)
                            }
                        }
                    }
            }
        }
    }
}
