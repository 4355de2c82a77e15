/*
 * Renders a chat row from an IM custom message whose payload is JSON. The custom element's bytes
 * are parsed, and the "type" field chooses the background, nick colour and message text, while the
 * "data" field fills that text. The avatar then loads from the sender's faceUrl. The sender's
 * nickName is itself parsed as JSON into Stupid to supply the nickname and level.
 */
package com.norrefen.livemall.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.tencent.imsdk.v2.V2TIMMessage
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Stupid
import org.json.JSONObject

class ChatCommProvider(override val itemViewType: Int, override val layoutId: Int) : BaseItemProvider<Any>() {

    /**
     * Items that aren't V2TIMMessage are skipped, so their views keep whatever a recycled row
     * held.
     */
    override fun convert(helper: BaseViewHolder, item: Any) {
        (item as? V2TIMMessage)?.apply {
            //创建一个JSONObject对象，传入要解析的JSON字符串
            val json = JSONObject(String(customElem.data))
            // optInt returns 0 when type is missing, so such messages take the plain text branch.
            when (json.optInt("type")) {
                //出价
                1 -> {
                    // For a bid, data is the amount, e.g. data 200 gives "：出价200元".
                    helper.itemView.background = context.getDrawable(R.drawable.ic_red_button)
                    helper.getView<TextView>(R.id.nick).setTextColor(Color.WHITE)
                    helper.getView<TextView>(R.id.msg).text = "：出价${json.optString("data")}元"
                }
                //购买
                8 -> {
                    helper.itemView.background = context.getDrawable(R.drawable.ic_red_button)
                    helper.getView<TextView>(R.id.nick).setTextColor(Color.WHITE)
                    helper.getView<TextView>(R.id.msg).text = "购买了${json.optString("data")}"
                }
                //参与
                9 -> {
                    helper.itemView.background = context.getDrawable(R.drawable.ic_red_button)
                    helper.getView<TextView>(R.id.nick).setTextColor(Color.WHITE)
                    helper.getView<TextView>(R.id.msg).text = "：参与合买"
                }
                //文字留言
                else -> {
                    // Background and colour are reset because rows are recycled; otherwise a text
                    // row could keep a bid row's red styling.
                    helper.itemView.background = null
                    helper.getView<TextView>(R.id.nick).setTextColor(ContextCompat.getColor(context, R.color.liveText))
                    helper.getView<TextView>(R.id.msg).text = "：${json.optString("data")}"
                }
            }
            Glide.with(context).load(faceUrl).circleCrop().into(helper.getView<ImageView>(R.id.icon))
            // If nickName isn't valid JSON, stupid is null and the nick and level views show
            // empty.
            val stupid: Stupid? = try {
                Gson().fromJson(nickName, Stupid::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            helper.getView<TextView>(R.id.nick).text = stupid?.nickname
            helper.getView<TextView>(R.id.level).text = stupid?.levelcode
        }
    }
}
