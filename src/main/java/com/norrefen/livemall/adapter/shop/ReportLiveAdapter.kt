/*
 * Binds the nested ReportLive.Live entries to item_report_live rows, showing each entry's dateName
 * and its liveNum count.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.ReportLive

/// <summary>
///      直播报表 列表适配器
///  </summary>
class ReportLiveAdapter : BaseQuickAdapter<ReportLive.Live, BaseViewHolder>(R.layout.item_report_live, null) {
    override fun convert(holder: BaseViewHolder, item: ReportLive.Live) {
        holder.getView<TextView>(R.id.tv_item_date).text = item.dateName
        // liveNum is not text, so it is converted with toString before it is shown. No unit is
        // added.
        holder.getView<TextView>(R.id.tv_item_num).text = item.liveNum.toString()
    }
}
