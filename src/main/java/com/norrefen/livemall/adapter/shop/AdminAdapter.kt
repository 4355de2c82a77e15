/*
 * Binds each Account to one item_admin row, showing only its mobile number after a fixed
 * administrator-account label.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Account

class AdminAdapter : BaseQuickAdapter<Account, BaseViewHolder>(R.layout.item_admin) {
    override fun convert(holder: BaseViewHolder, item: Account) {
        val tv = holder.getView<TextView>(R.id.mobile)
        // The label and number form one string template, so a null mobile would show as the text
        // "null".
        tv.text = "管理员账号：${item.mobile}"
    }

}
