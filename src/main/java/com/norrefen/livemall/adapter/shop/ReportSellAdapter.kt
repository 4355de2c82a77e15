/*
 * Binds sales Report entries to item_report_more rows, writing dateName, price and num unchanged.
 * It shares its layout and fields with ReportAdapter.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Report

/// <summary>
///      销售报表 列表适配器
///  </summary>
class ReportSellAdapter : BaseQuickAdapter<Report, BaseViewHolder>(R.layout.item_report_more, null) {
    override fun convert(holder: BaseViewHolder, item: Report) {
        holder.getView<TextView>(R.id.tv_item_date).text = item.dateName
        holder.getView<TextView>(R.id.tv_item_money).text = item.price
        // Price and num are shown without formatting, so the values must carry their own units and
        // separators.
        holder.getView<TextView>(R.id.tv_item_num).text = item.num
    }

}
