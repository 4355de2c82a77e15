/*
 * Shows the instant-messaging conversation list from the Tencent UIKit layout, with its title bar
 * hidden. Tapping a conversation starts ImActivity with the conversation's id and title as extras.
 * A long press asks for confirmation before deleting that conversation from the layout. Each time
 * the fragment resumes, it logs in through IMUtil if the IM SDK reports the logged-out state. The
 * layout comes from getLayoutRes.
 */
package com.norrefen.livemall.fragment.shop

import android.os.Bundle
import android.view.View
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.norrefen.livemall.BaseFragment
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.shop.ImActivity
import com.norrefen.livemall.util.IMUtil
import kotlinx.android.synthetic.main.fragment_conversation.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class ConversationFragment : BaseFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initDefault runs before the list listeners are attached, so conversationList is set up
        // when the click handlers are registered.
        this.view!!.conversation.initDefault()
        this.view!!.conversation.titleBar.visibility = View.GONE
        this.view!!.conversation.conversationList
            .setOnItemClickListener(object : ConversationListLayout.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int, messageInfo: ConversationInfo?) {
                    // messageInfo is asserted non-null; the receiving activity reads the extras
                    // under the keys "id" and "title".
                    requireContext().startActivity<ImActivity>(
                        "id" to messageInfo!!.id,
                        "title" to messageInfo.title
                    )
                }
            })
        this.view!!.conversation.conversationList
            .setOnItemLongClickListener(object : ConversationListLayout.OnItemLongClickListener {
                override fun OnItemLongClick(view: View?, position: Int, messageInfo: ConversationInfo?) {
                    requireContext().alert("删除当前会话") {
                        positiveButton(android.R.string.yes) {
                            // The label is needed because plain this inside the alert builder
                            // lambda refers to the builder, not the fragment; the position and
                            // messageInfo captured at long-press time are passed on.
                            this@ConversationFragment.view!!.conversation.deleteConversation(position, messageInfo)
                        }
                        negativeButton(android.R.string.no) { }
                    }.show()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Only the logout status triggers a login, so resuming while logged in (or in any other
        // status) makes no IM call.
        if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT)
            IMUtil.login(requireContext())
    }

    override fun getLayoutRes(): Int = R.layout.fragment_conversation
}
