/*
 * Lists duration reports, showing each ReportTime's dateName and its times value converted from
 * seconds to hours.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.ReportTime

/// <summary>
///      时长报表 列表适配器
///  </summary>
class ReportTimeAdapter : BaseQuickAdapter<ReportTime, BaseViewHolder>(R.layout.item_report_more_time, null) {
    override fun convert(holder: BaseViewHolder, item: ReportTime) {
        holder.getView<TextView>(R.id.tv_item_date).text = item.dateName
        // 秒转小时，保留两位小数
        var time = Math.round(item.times.toString().toFloat()/3600*100)/100f
        holder.getView<TextView>(R.id.tv_item_time).text = time.toString()+"小时"
    }
}
