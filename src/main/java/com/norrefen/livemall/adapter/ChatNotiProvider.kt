/*
 * Renders a winning-lot notice in the chat list from a Lots item, naming the user, the goods and
 * the lot number; items of any other type are left unbound.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Lots

//中奖提示
class ChatNotiProvider(override val itemViewType: Int, override val layoutId: Int) : BaseItemProvider<Any>() {

    override fun convert(helper: BaseViewHolder, item: Any) {
        (item as? Lots)?.apply {
            helper.getView<TextView>(R.id.msg).text = "恭喜用户${nickname}获得${goodname}的${lots_log_no}号签"
        }
    }
}
