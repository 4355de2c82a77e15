package com.norrefen.livemall.fragment

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemSwipeListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IMEventListener
import com.norrefen.livemall.LoginReceiver
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedFragment
import com.norrefen.livemall.activity.MessageAct
import com.norrefen.livemall.activity.shop.ImActivity
import com.norrefen.livemall.adapter.MessageAdapter
import com.norrefen.livemall.entity.Message
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.CommonUtils
import com.norrefen.livemall.viewmodel.MessageVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

/**
 * Mixes two item kinds in one adapter: server Message entries and C2C V2TIMConversation entries,
 * kept newest first by updateConversation.
 */
class MessageFg : ScopedFragment() {

    val adapter = MessageAdapter()

    internal val vm: MessageVm by lazy {
        ViewModelProvider(this).get(MessageVm::class.java)
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so the two calls must stay
     * paired per view.
     */
    private val loginReceiver = LoginReceiver {
        vm.refresh()
    }

    private val imEventListener = object : IMEventListener() {
        override fun onRefreshConversation(conversations: MutableList<V2TIMConversation>?) {
            // Only single chats are shown; group and other conversation types are dropped before
            // merging.
            conversations?.filter {
                //只显示单聊
                it.type == V2TIMConversation.V2TIM_C2C
            }?.also {
                updateConversation(it)
            }
        }
    }

    private val getConversationRunnable= Runnable {
        // Fetches at most 50 conversations, starting from 0; errors are ignored and the list keeps
        // its server messages only.
        V2TIMManager.getConversationManager().getConversationList(0, 50, object : V2TIMValueCallback<V2TIMConversationResult> {
            override fun onSuccess(p0: V2TIMConversationResult?) {
                p0?.let {
                    updateConversation(it.conversationList.filter {
                        it.type == V2TIMConversation.V2TIM_C2C
                    })
                }
            }

            override fun onError(p0: Int, p1: String?) {
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fg_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.subject).text = getString(R.string.my_message)

        requireView().findViewById<FrameLayout>(R.id.back).visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(requireContext())

        requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(DividerItemDecoration(requireContext(),
            DividerItemDecoration.VERTICAL).also {
            requireContext().getDrawable(R.drawable.ic_line_decoration)?.let { d -> it.setDrawable(d) }
        })

        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        adapter.setEmptyView(R.layout.layout_empty)
        adapter.isUseEmpty = true

        adapter.setOnItemClickListener { adapter, view, position ->
            adapter.data[position]?.let {
                if (it is Message) {
                    requireContext().startActivity<MessageAct>("message" to it)
                }
                else if (it is V2TIMConversation) {
                    requireContext().startActivity<ImActivity>("id" to it.userID, "title" to it.showName)
                }
            }
        }
        adapter.draggableModule.isSwipeEnabled = true
        adapter.draggableModule.setOnItemSwipeListener(object : OnItemSwipeListener {
            override fun clearView(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            }

            override fun onItemSwipeMoving(
                canvas: Canvas?,
                viewHolder: RecyclerView.ViewHolder?,
                dX: Float,
                dY: Float,
                isCurrentlyActive: Boolean
            ) {
            }

            // The item is held from swipe start so that onItemSwiped acts on the item that was
            // picked up, not on whatever sits at pos afterwards.
            override fun onItemSwipeStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                vm.message = adapter.data[pos]
            }

            override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                if (vm.message == null) {
                    return
                }
                vm.message.also {
                    if (it is Message) {
                        vm.deleteMessage(it.sendid).observe(viewLifecycleOwner, ApiObserver {

                        })
                    }
                    else if (it is V2TIMConversation) {
                        V2TIMManager.getConversationManager().deleteConversation(it.conversationID, object : V2TIMCallback {
                            override fun onSuccess() {
                                // Unread state is recomputed only after the server confirms the
                                // deletion.
                                checkUnread()
                            }

                            override fun onError(p0: Int, p1: String?) {
                                getConversationRunnable.run()
                            }
                        })
                    }
                }
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    vm.refresh()
                }
            })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    vm.loadMore()
                }
            })

        subscribe()
        vm.refresh()

        CommonUtils.registerAppReceiver(requireContext(), loginReceiver, IntentFilter("action_new_user"))
    }

    override fun subscribe() {
        vm.refreshing.observe(viewLifecycleOwner, Observer {
            if (!it) { requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh() }
        })
        vm.moreLoading.observe(viewLifecycleOwner, Observer {
            if (!it) { requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore() }
        })
        vm.hasMore.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })
        vm.messagePage
            .observe(viewLifecycleOwner, ApiObserver {
                // A null page or any page past startPage appends; only the first page replaces the
                // list.
                if (vm.page.value == null || vm.page.value!! != vm.startPage) {
                    adapter.addData(it)
                }
                else { //首页
                    adapter.setList(it)
                    // Removing before posting collapses repeated first-page loads into one
                    // conversation fetch, run 250 ms after the last one.
                    requireView().findViewById<RecyclerView>(R.id.list).removeCallbacks(getConversationRunnable)
                    requireView().findViewById<RecyclerView>(R.id.list).postDelayed(getConversationRunnable, 250)
                }
            })
        //会话监听器
        TUIKit.addIMEventListener(imEventListener)
    }

    override fun onDestroyView() {
        requireContext().unregisterReceiver(loginReceiver)
        TUIKit.removeIMEventListener(imEventListener)
        super.onDestroyView()
    }

    /**
     * Only conversations carry unread counts; Message entries never make hasUnread true.
     */
    private fun checkUnread() {
        var hasUnread = false
        for (i in 0 until adapter.data.size) {
            adapter.data[i]?.let {
                if (it is V2TIMConversation) {
                    if (it.unreadCount > 0) {
                        hasUnread = true
                    }
                }
            }
        }
        requireContext().sendBroadcast(Intent("action_has_unread").apply {
            putExtra("extra_has_unread", hasUnread)
        })
    }

    /**
     * Merges by conversationID: a known conversation is replaced in place, an unknown one is
     * appended, so the list never holds the same conversation twice.
     */
    private fun updateConversation(convList: List<V2TIMConversation>) {
        var hasUnread = false
        for (i in 0 until convList.size) {
            val conv = convList[i]
            // hasUnread counts any incoming conversation with unread messages, plus every other
            // existing conversation entry with unread messages.
            if (!hasUnread && conv.unreadCount > 0) {
                hasUnread = true
            }
            var find = false
            for (j in 0 until adapter.data.size) {
                val it = adapter.data[j]
                if (it is V2TIMConversation) {
                    if (it.conversationID.equals(conv.conversationID)) {
                        adapter.setData(j, conv)
                        find = true
                    } else if (!hasUnread && it.unreadCount > 0) {
                        hasUnread = true
                    }
                }
            }

            if (!find) {
                adapter.addData(conv)
            }
        }
        requireContext().sendBroadcast(Intent("action_has_unread").apply {
            putExtra("extra_has_unread", hasUnread)
        })

        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                if (adapter.data.size > 1) {
                    // Arguments are swapped (date1 from v2), so the order is descending: newest
                    // first. Items that are neither type rank as time 0 and sink to the end.
                    adapter.data.sortWith(Comparator { v1, v2 ->
                        var date1 = if (v2 is Message) {
                            // Parse yields epoch milliseconds, matching the conversation values
                            // below.
                            vm.dateFormat.parse(v2.createtime).time
                        }
                        else if (v2 is V2TIMConversation) {
                            // Message timestamps are in seconds; multiplying by 1000 puts both
                            // kinds on one scale, e.g. 1700000000 becomes 1700000000000.
                            v2.lastMessage.timestamp * 1000
                        }
                        else {
                            0L
                        }
                        var date2 = if (v1 is Message) {
                            vm.dateFormat.parse(v1.createtime).time
                        }
                        else if (v1 is V2TIMConversation) {
                            v1.lastMessage.timestamp * 1000
                        }
                        else {
                            0L
                        }
                        compareValues(date1, date2)
                    })
                }
            }
            // Runs back on the lifecycleScope dispatcher after the sort, so the whole list is
            // redrawn once in its new order.
            adapter.notifyDataSetChanged()
        }
    }

}
