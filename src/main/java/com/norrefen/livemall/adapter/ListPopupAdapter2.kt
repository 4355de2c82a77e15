/*
 * Shows items of several types as one line of text in an item_tv1 row. The name field is picked by
 * runtime type, and unknown types map to an empty string. After that, four fixed shop-type labels
 * are swapped for longer versions.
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

class ListPopupAdapter2() : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_tv1) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        holder.getView<TextView>(R.id.tv1).text = when (item) {
            is Category -> item.name
            is Business -> item.name
            is Sellcate -> item.name
            is User.MyMerch -> "${item.store_name}-${item.type}"
            is Material -> item.name
            is String -> item
            else -> ""
        }
        // Shop types get their starting price appended
        val text=holder.getView<TextView>(R.id.tv1).text.toString()
        // The match is on the displayed text, so it applies whichever item type produced it; text
        // that matches none of the four stays as it is.
        if(text.equals("普通店铺")){
            holder.getView<TextView>(R.id.tv1).text = "普通店铺  5000起"
        }else if(text.equals("优选店铺")){
            holder.getView<TextView>(R.id.tv1).text = "优选店铺  10000起"
        }else if(text.equals("直播店铺")){
            holder.getView<TextView>(R.id.tv1).text = "直播店铺  10000起"
        }else if(text.equals("大师定制")){
            holder.getView<TextView>(R.id.tv1).text = "大师定制  20000起"
        }
    }

}
