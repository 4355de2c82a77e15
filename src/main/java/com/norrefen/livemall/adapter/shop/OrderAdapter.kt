/*
 * Renders one order row in item_order: buyer avatar and name, a status label, the goods line and
 * the action buttons. The label comes first from status and can then be overridden by backstatus.
 * Every optional view is reset to a default before the status-specific when block hides or
 * relabels parts, so a recycled holder never keeps another order's state.
 */
package com.norrefen.livemall.adapter.shop

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nex3z.flowlayout.FlowLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Order
import com.norrefen.livemall.util.GlideEngine

class OrderAdapter(var type: Int) : BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_order) {
    override fun convert(holder: BaseViewHolder, item: Order) {
        GlideEngine.createGlideEngine().loadCircleImage(context, item.avatar, holder.getView(R.id.icon))
        holder.getView<TextView>(R.id.name).text = item.nickname
        // Status codes map to labels as follows: 0 awaiting payment, 1 awaiting shipment, 2
        // awaiting receipt, 3 success, 4 completed, 5 closed, -1 failed. Any other value clears
        // the label.
        holder.getView<TextView>(R.id.status_all).text = when (item.status) {
            0 -> "待付款"
            1 -> "待发货"
            2 -> "待收货"
            3 -> "交易成功"
            4 -> "交易完成"
            5 -> "交易关闭"
            -1 -> "交易失败"
            else -> ""
        }
        if (item.backstatus != null) {
            // A backstatus of "1" always shows refunding. "2" shows refunded unless status is -1,
            // where the failed label stays. Other values keep the status label.
            if (item.backstatus == "1") {
                holder.getView<TextView>(R.id.status_all).text = "退款中"
            } else if (item.backstatus == "2") {
                if (item.status != -1)
                    holder.getView<TextView>(R.id.status_all).text = "已退款"
            }
        }
        GlideEngine.createGlideEngine().loadImage(context, item.thumb ?: "", holder.getView(R.id.img))
        // Falls back to goodname when title is null.
        holder.getView<TextView>(R.id.title).text = item.title ?: item.goodname
        // Order type 3 hides the size line with INVISIBLE, so the line still keeps its space in
        // the layout.
        if (item.type == 3) {
            holder.getView<TextView>(R.id.spec).visibility = View.INVISIBLE
        } else {
            holder.getView<TextView>(R.id.spec).run {
                visibility = View.VISIBLE
                text = "尺寸：${item.spec}"
            }
        }
        holder.getView<TextView>(R.id.price).text = "￥${item.goodprice}"
        holder.getView<TextView>(R.id.num).text = "x${item.goodnum}"
        holder.getView<TextView>(R.id.price).visibility = View.VISIBLE
        holder.getView<TextView>(R.id.num).visibility = View.VISIBLE
        holder.getView<FlowLayout>(R.id.flowlayout).visibility = View.VISIBLE
        holder.getView<TextView>(R.id.note).visibility = View.INVISIBLE
        holder.getView<View>(R.id.operate1).visibility = View.VISIBLE
        holder.getView<View>(R.id.operate2).visibility = View.GONE
        holder.getView<View>(R.id.finish).visibility = View.GONE
        holder.getView<TextView>(R.id.status_txt).visibility = View.GONE
        // Status -1 hides both buttons, makes the flow layout invisible and shows a
        // buyer-cancelled note in its place.
        when (item.status) {
            -1 -> {
                holder.getView<FlowLayout>(R.id.flowlayout).visibility = View.INVISIBLE
                holder.getView<View>(R.id.operate1).visibility = View.GONE
                holder.getView<View>(R.id.operate2).visibility = View.GONE
                holder.getView<TextView>(R.id.status_txt).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.status_txt).text = "买家取消订单"
            }
            else -> {
                when (item.status) {
                    1 -> {
                        // A null backstatus also differs from "0", so only backstatus "0" keeps
                        // the button. For example, status 1 with "0" shows a ship button, but
                        // status 1 with null or "1" shows no button.
                        if (item.backstatus != "0") {
                            holder.getView<View>(R.id.operate1).visibility = View.GONE
                        } else {
                            holder.getView<Button>(R.id.operate1).text = "发货"
                        }
                    }
                    // Statuses 2 and 3 offer a view-logistics button under the same backstatus
                    // rule.
                    2, 3 -> {
                        if (item.backstatus != "0") {
                            holder.getView<View>(R.id.operate1).visibility = View.GONE
                        } else {
                            holder.getView<Button>(R.id.operate1).text = "查看物流"
                        }
                    }
                    else -> {
                        // Statuses 0, 4 and 5, and any unknown code, show no action buttons.
                        holder.getView<View>(R.id.operate1).visibility = View.GONE
                        holder.getView<View>(R.id.operate2).visibility = View.GONE
                    }
                }
            }
        }
    }
}
