/*
 * Binds each Report to an item_report_more row, showing its dateName, price and num as given.
 * ReportSellAdapter binds the same type to the same layout, so a change to the layout affects both
 * lists.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Report

/// <summary>
///      报表 列表适配器
///  </summary>
class ReportAdapter : BaseQuickAdapter<Report, BaseViewHolder>(R.layout.item_report_more, null) {
    override fun convert(holder: BaseViewHolder, item: Report) {
        holder.getView<TextView>(R.id.tv_item_date).text = item.dateName
        holder.getView<TextView>(R.id.tv_item_money).text = item.price
        // The num value goes into the view unchanged, so it must already be text.
        holder.getView<TextView>(R.id.tv_item_num).text = item.num
    }

}
