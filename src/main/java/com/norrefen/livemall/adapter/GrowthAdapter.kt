/*
 * Binds growth levels into rows that show a 1-based rank, the level name and the range of growth
 * values the level covers.
 */
package com.norrefen.livemall.adapter

import android.annotation.SuppressLint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Growth

class GrowthAdapter : BaseQuickAdapter<Growth, BaseViewHolder>(R.layout.item_growth) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: Growth) {
        holder.getView<TextView>(R.id.tv1).text = (holder.adapterPosition + 1).toString()
        holder.getView<TextView>(R.id.tv2).text = item.name
        // The range starts one above the previous row's growth_value, so rows must be sorted by
        // rising value; with values 100 then 300, row 1 shows 101-300.
        holder.getView<TextView>(R.id.exp).text = if (holder.adapterPosition == 0) "0-${item.growth_value}"
        else "${data[holder.adapterPosition - 1].growth_value + 1}-${item.growth_value}"
    }
}
