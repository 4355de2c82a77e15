/*
 * Binds a conversation list in the item_message layout, where each row is either an app Message
 * record or an IM SDK V2TIMConversation. convert branches on the item's runtime type. Message rows
 * copy image, title, text and time straight from the entity. Conversation rows derive a title from
 * the show name, a preview from the last message's element type, a formatted time and an unread
 * badge. Any other item is only logged, and DraggableModule lets rows be dragged through the base
 * adapter.
 */
package com.norrefen.livemall.adapter.shop

import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMMessage
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Stupid
import com.norrefen.livemall.entity.shop.Message
import com.norrefen.livemall.util.LogUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessageAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_message),DraggableModule {

    /**
     * Shared formatter for conversation times, used only from convert; SimpleDateFormat is not
     * thread-safe, so keep it off background threads.
     */
    val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Holders are recycled, so the unread badge is hidden first. Only the conversation branch
        // shows it again, and only when unreadCount is above zero.
        holder.getView<View>(R.id.tv_num).visibility = View.GONE
        if (item is Message) {
            var name = ""
            // Type 1 uses the item's own name and a generic placeholder. Type 2 uses a fixed
            // system-message title and a different placeholder. Any other type leaves the title
            // empty and loads no image.
            when (item.type){
                1 -> {
                    Glide.with(context).load(item.img).placeholder(R.mipmap.ic_image_placeholder)
                            .centerCrop().into(holder.getView(R.id.image))
                    name = item.name ?: ""
                }
                2 -> {
                    Glide.with(context).load(item.img).placeholder(R.mipmap.ic_dyx_large)
                            .centerCrop().into(holder.getView(R.id.image))
                    name = "系统消息"
                }
            }
            holder.getView<TextView>(R.id.title).text = name
            holder.getView<TextView>(R.id.text).text = item.msg
            holder.getView<TextView>(R.id.time).text = item.time

        } else if (item is V2TIMConversation) {
            Glide.with(context).apply {
                load(item.faceUrl).placeholder(R.mipmap.ic_image_placeholder)
                        .centerCrop().into(holder.getView(R.id.image))
                // The show name may be a JSON profile; fall back to the raw name otherwise
                holder.getView<TextView>(R.id.title).text = try {
                    Gson().fromJson(item.showName, Stupid::class.java).nickname
                } catch (e: Exception) {
                    item.showName
                }
                // Only text messages show their content. Each other listed element type gets a
                // bracketed type label, and unlisted types give an empty preview.
                holder.getView<TextView>(R.id.text).text = when (item.lastMessage.elemType) {
                    V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> item.lastMessage.textElem.text
                    V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> "[语音]"
                    V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> "[自定义消息]"
                    V2TIMMessage.V2TIM_ELEM_TYPE_FILE -> "[文件]"
                    V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> "[图片]"
                    V2TIMMessage.V2TIM_ELEM_TYPE_FACE -> "[表情]"
                    V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS -> "[群消息]"
                    V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION -> "[位置]"
                    V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO -> "[视频]"
                    else -> ""
                }
                // The SDK timestamp is treated as seconds and multiplied by 1000, because Date
                // takes milliseconds.
                holder.getView<TextView>(R.id.time).text = sf.format(Date(item.lastMessage.timestamp * 1000))
                if (item.unreadCount > 0) {
                    holder.getView<TextView>(R.id.tv_num).apply {
                        visibility = View.VISIBLE
                        // Counts above 99 are capped, so 150 shows "99+" and 7 shows "7".
                        text = if (item.unreadCount > 99) "99+" else item.unreadCount.toString()
                    }
                }
            }
        } else {
            LogUtil.d("unknown")
        }
    }
}
