package com.norrefen.livemall.adapter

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
import com.norrefen.livemall.entity.Message
import com.norrefen.livemall.entity.Stupid
import com.norrefen.livemall.util.LogUtil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows two item kinds in one list: server Message entries and IM V2TIMConversation entries.
 */
class MessageAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_message), DraggableModule {

    /**
     * Used for conversation times. The IM timestamp is in seconds and is multiplied by 1000 before
     * formatting.
     */
    val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Rows are reused, so the unread badge is hidden on every bind and shown again only when
        // unread is above zero.
        holder.getView<TextView>(R.id.count).visibility = View.GONE
        if (item is Message) {
            // Type 1 shows the site logo and name. Type 2 uses a fixed system-message title and
            // its own placeholder. Other types blank the title and leave the image as it was.
            when (item.type) {
                1 -> {
                    Glide.with(context).load(item.logo).placeholder(R.mipmap.ic_image_placeholder)
                        .centerCrop().into(holder.getView(R.id.image))
                    holder.getView<TextView>(R.id.title).text = item.site_name ?: ""
                }
                2 -> {
                    Glide.with(context).load(item.logo)
                        .placeholder(R.mipmap.ic_dyx_large).centerCrop()
                        .into(holder.getView(R.id.image))
                    holder.getView<TextView>(R.id.title).text = "系统消息"
                }
                else -> holder.getView<TextView>(R.id.title).text = ""
            }

            holder.getView<TextView>(R.id.text).text = item.content
            holder.getView<TextView>(R.id.time).text = item.createtime
        } else if (item is V2TIMConversation) {
            //显示头像图片
            Glide.with(context).load(item.faceUrl).placeholder(R.mipmap.ic_image_placeholder)
                .centerCrop().into(holder.getView(R.id.image))
            //显示标题
            holder.getView<TextView>(R.id.title).text = try {
                // showName may hold JSON carrying a nickname. If it doesn't parse, the raw name is
                // shown.
                Gson().fromJson(item.showName, Stupid::class.java).nickname
            } catch (e: Exception) {
                item.showName
            }
            //消息
            holder.getView<TextView>(R.id.text).text = when (item.lastMessage.elemType) {
                V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                    item.lastMessage.textElem.text
                }
                V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                    "[自定义消息]"
                }
                V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
                    "[图片]"
                }
                V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> {
                    "[语音]"
                }
                V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO -> {
                    "[视频]"
                }
                V2TIMMessage.V2TIM_ELEM_TYPE_FILE -> {
                    "[文件]"
                }
                V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION -> {
                    "[位置]"
                }
                V2TIMMessage.V2TIM_ELEM_TYPE_FACE -> {
                    "[表情]"
                }
                V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS -> {
                    "[群消息]"
                }
                else ->
                    ""

            }
            //时间
            holder.getView<TextView>(R.id.time).text =
                sf.format(Date(item.lastMessage.timestamp * 1000))
            val unread = item.unreadCount
            if (unread > 0) {
                holder.getView<TextView>(R.id.count).apply {
                    visibility = View.VISIBLE
                    // Counts above 99 are capped as "99+".
                    text = if (item.unreadCount > 99) "99+" else "${unread}"
                }

            }
        } else {
            // Unknown items leave the row's views as they were last bound.
            LogUtil.d("unknown")
        }
    }


}
