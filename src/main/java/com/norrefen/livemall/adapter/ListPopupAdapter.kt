/*
 * Lets one single-text row layout list several entity kinds by choosing the label from the item's
 * runtime type: the name of a Category, Business, Sellcate or Material, a String as is, store name
 * and type joined by a dash for User.MyMerch, and empty text for anything else.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Business
import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.entity.Sellcate
import com.norrefen.livemall.entity.User
import com.norrefen.livemall.entity.shop.Material

class ListPopupAdapter :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_tv1) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        // For example a MyMerch with store_name "A" and type value T shows "A-T".
        holder.getView<TextView>(R.id.tv).text = when (item) {
            is Category -> item.name
            is Business -> item.name
            is Sellcate -> item.name
            is User.MyMerch -> item.store_name + "-" + item.type
            is Material -> item.name
            is String -> item
            else -> ""
        }

    }
}
