/*
 * Shows one of several shop-side lists in a pull-to-refresh RecyclerView, chosen by the maintype
 * and subtype arguments. onViewCreated installs the adapter, whose provider also sets vm.
 * subscribe then ties the view model's refreshing, moreLoading and hasMore flags to the refresh
 * layout, and feeds its page data to show. The IM list (mt 19) skips vm for its data:
 * loadConversations fetches conversations from the IM SDK, IM refresh events trigger it again, and
 * checkUnread broadcasts whether anything is unread.
 */
package com.norrefen.livemall.fragment.shop

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.norrefen.livemall.BaseFragment
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.shop.ImActivity
import com.norrefen.livemall.activity.shop.OrderDetailActivity
import com.norrefen.livemall.adapter.CompanyAdapter
import com.norrefen.livemall.adapter.ListPopupAdapter
import com.norrefen.livemall.adapter.shop.MessageAdapter
import com.norrefen.livemall.entity.shop.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.ListVm
import com.norrefen.livemall.viewmodel.shop.AuctionVm
import com.norrefen.livemall.viewmodel.shop.ChippedListVm
import com.norrefen.livemall.viewmodel.shop.MessageVm
import com.norrefen.livemall.viewmodel.shop.OrderListVm
import org.jetbrains.anko.startActivity

/**
 * 商户通用列表: "maintype" (mt) picks the list — 16 shop messages, 19 buyers' IM conversations,
 * 17 orders, 18 auctions, 21 joint orders — and "subtype" (st) the tab within it.
 * ListFragmentAdapterProvider builds the adapter and sets vm to match mt.
 */
class ListFragment : BaseFragment() {
    /**
     * Read lazily from the arguments. With no arguments, both mt and st are 0.
     */
    val mt by lazy { arguments?.getInt("maintype", 0) ?: 0 }
    val st by lazy { arguments?.getInt("subtype", 0) ?: 0 }

    /**
     * Assigned by ListFragmentAdapterProvider. Reading vm before adapter is first touched throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vm: ListVm

    /**
     * Built in onViewCreated, once the list exists.
     */
    val adapter by lazy { ListFragmentAdapterProvider(this)() }

    /**
     * The company field of the deliver popup last built.
     */
    lateinit var company: TextView
    val companyAdapter = CompanyAdapter()
    /**
     * The popups and the upload selector are built on first use by factories that are given this
     * fragment.
     */
    val companyPopup by lazy { ListFragmentCompanyPopupProvider(this)() }
    val deliverPopup by lazy { DeliverPopupFactory(this)() }
    val uploadAdapter = ListPopupAdapter()
    val uploadSelector by lazy { UploadSelectorFactory(this)() }

    /**
     * Any conversation refresh from the IM SDK reloads the whole conversation list rather than
     * patching only the changed rows.
     */
    private val imEventListener = object : IMEventListener() {
        override fun onRefreshConversation(conversations: MutableList<V2TIMConversation>?) {
            loadConversations()
        }
    }

    override fun getLayoutRes() = R.layout.fragment_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This first read of adapter runs the provider, which also assigns vm, so it must come
        // before anything that touches vm.
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // Only order rows and conversation rows open a screen; taps on any other item type do
        // nothing.
        adapter.setOnItemClickListener { _, _, position ->
            when (val item = adapter.data[position]) {
                is Order -> requireContext().startActivity<OrderDetailActivity>("order" to item)
                is V2TIMConversation -> requireContext().startActivity<ImActivity>("id" to item.userID, "title" to item.showName)
            }
        }
        // Swipe is turned on only for the two message-style lists, where the adapter is a
        // MessageAdapter; the cast would fail for other list types.
        if (mt == 16 || mt == 19) {
            (adapter as MessageAdapter).draggableModule.isSwipeEnabled = true
            (adapter as MessageAdapter).draggableModule.setOnItemSwipeListener(MessageSwipeListener(this))
        }
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refresh)
        // The IM list refetches from the SDK instead of going through vm; every other list returns
        // to its start page through vm.
        refresh.setOnRefreshListener { if (mt == 19) loadConversations() else vm.refresh() }
        refresh.setOnLoadMoreListener { vm.loadMore() }
        subscribe()
        // Orders reload in onResume, so a shipped order shows its new state on return.
        when (mt) {
            19 -> {
                // Paging is off for the IM list, because loadConversations fetches one batch of up
                // to 50.
                refresh.setEnableLoadMore(false)
                // Removed again in onDestroyView.
                TUIKit.addIMEventListener(imEventListener)
                loadConversations()
            }
            17 -> {}
            else -> vm.refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mt == 17) vm.refresh()
    }

    override fun onDestroyView() {
        // Runs for every mt, not only for 19, where the listener was added.
        TUIKit.removeIMEventListener(imEventListener)
        super.onDestroyView()
    }

    /**
     * Takes the refresh layout from requireView, so it must run once the view exists, as it does
     * from onViewCreated.
     */
    override fun subscribe() {
        val refresh = requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        // Only the change to false ends the spinner; true leaves it running.
        vm.refreshing.observe(viewLifecycleOwner) { if (!it) refresh.finishRefresh() }
        vm.moreLoading.observe(viewLifecycleOwner) { if (!it) refresh.finishLoadMore() }
        vm.hasMore.observe(viewLifecycleOwner) { refresh.setEnableLoadMore(it) }
        // The page data differs by view-model type. Message and joint lists deliver a plain list,
        // while orders and auctions deliver a Page whose list is shown.
        when (val m = vm) {
            is MessageVm -> m.messagePage.observe(viewLifecycleOwner, ApiObserver { show(it) })
            is OrderListVm -> m.orderPage.observe(viewLifecycleOwner, ApiObserver { show(it.list) })
            is AuctionVm -> m.auctionPage.observe(viewLifecycleOwner, ApiObserver { show(it.list) })
            is ChippedListVm -> m.chippedPage.observe(viewLifecycleOwner, ApiObserver { show(it) })
        }
    }

    /**
     * The start page replaces the list, any later page is appended.
     */
    @Suppress("UNCHECKED_CAST")
    private fun show(items: List<Any>?) {
        // The cast is unchecked, because the adapter's item type depends on which list this
        // fragment shows.
        val a = adapter as BaseQuickAdapter<Any, BaseViewHolder>
        // Example: with startPage 1, a response for page 1 replaces the rows and one for page 2
        // appends them. A null list on a later page appends nothing.
        if (vm.page.value == vm.startPage) a.setList(items) else a.addData(items ?: listOf())
    }

    /**
     * The signed-in user's one-to-one conversations, newest first.
     */
    fun loadConversations() {
        // Asks for up to 50 conversations from offset 0; no further page is ever requested.
        V2TIMManager.getConversationManager().getConversationList(0, 50, object : V2TIMValueCallback<V2TIMConversationResult> {
            override fun onSuccess(result: V2TIMConversationResult?) {
                // The callback can arrive after the view is destroyed; the result is then dropped.
                val view = view ?: return
                (adapter as MessageAdapter).setList(result?.conversationList?.filter { it.type == V2TIMConversation.V2TIM_C2C })
                view.findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                // Runs after setList, so the unread check sees the new rows.
                checkUnread()
            }

            override fun onError(code: Int, desc: String?) {
                // On error the rows stay as they were; only the spinner stops.
                view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
            }
        })
    }

    /**
     * Tells MainActivity whether any conversation has unread messages.
     */
    fun checkUnread() {
        // Looks only at conversation rows; an empty list gives false.
        val hasUnread = adapter.data.any { it is V2TIMConversation && it.unreadCount > 0 }
        // requireContext throws if the fragment is no longer attached when this runs.
        requireContext().sendBroadcast(Intent("action_has_unread").putExtra("extra_has_unread", hasUnread))
    }
}
