/*
 * Handles swipe-to-delete on the fragment's list, whose items may be Message entries or
 * V2TIMConversation objects. Swipe start stores the item on the list's tag, and the finished swipe
 * reads it back and deletes it through MessageVm or the IM conversation manager, depending on its
 * type.
 */
package com.norrefen.livemall.fragment.shop

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemSwipeListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMManager
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Message
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.MessageVm

class MessageSwipeListener(private val fragment: ListFragment) : OnItemSwipeListener {

    override fun onItemSwipeStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        // Remember the swiped item on the list so onItemSwiped can delete it
        fragment.requireView().findViewById<RecyclerView>(R.id.list).tag = fragment.adapter.data[pos]
    }

    override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.list)
        // A tag of any other type matches no branch, so nothing is deleted.
        when (val tag = list.tag) {
            is Message -> (fragment.vm as MessageVm).deleteMessage(tag.sendid).observe(fragment.viewLifecycleOwner, ApiObserver {
            })
            is V2TIMConversation -> V2TIMManager.getConversationManager().deleteConversation(tag.conversationID, object : V2TIMCallback {
                // After the conversation is removed, the unread state is checked again.
                override fun onSuccess() {
                    fragment.checkUnread()
                }

                // On error the conversations are loaded again; the failure is not shown to the
                // user.
                override fun onError(code: Int, msg: String?) {
                    fragment.loadConversations()
                }
            })
        }
    }

    override fun onItemSwipeMoving(canvas: Canvas, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean) {

    }

    override fun clearView(viewHolder: RecyclerView.ViewHolder, pos: Int) {
    }
}
