/*
 * Binds each Order into an item_order row: thumbnail, shop and product text, a status label, a row
 * of tag chips and up to three action buttons. The label and the buttons depend on status, on the
 * refund state in backstatus and on type. convert first resets every view the status branch can
 * change, because row views are recycled and a view hidden or relabelled for one order would
 * otherwise carry over to the next. The status code then picks both the label and the button
 * branch, and backstatus can override the label and remove buttons.
 */
package com.norrefen.livemall.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nex3z.flowlayout.FlowLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.widget.TagText

class OrderAdapter(var category: Int) :
    BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_order) {

    /**
     * Each row keeps the order below: plain fields, then the label, then the tags, then the
     * default visibilities, then the status branch. A branch only changes what differs from the
     * defaults.
     */
    override fun convert(holder: BaseViewHolder, item: Order) {
        Glide.with(context).load(item.thumb).placeholder(R.mipmap.ic_image_placeholder).centerCrop()
            .into(holder.getView<ImageView>(R.id.thumb))
        holder.getView<TextView>(R.id.shop_name).text = item.store_name
        holder.getView<TextView>(R.id.title).text = item.goodname
        val tv1 = holder.getView<TextView>(R.id.spec)
        // INVISIBLE rather than GONE keeps the spec line's space in the layout when the order has
        // no size text.
        if (item.spec.isNullOrBlank()) {
            tv1.visibility = View.INVISIBLE
        } else {
            tv1.visibility = View.VISIBLE
            tv1.text = "尺寸：${item.spec}"
        }
        holder.getView<TextView>(R.id.price).text = "￥${item.goodprice}"
        holder.getView<TextView>(R.id.good_num).text = "x${item.goodnum}"
        // Statuses 3 and 4 get different labels but share one button branch below. Codes outside
        // -1..5 show "unknown" and fall into the branch with no action buttons.
        holder.getView<TextView>(R.id.status).text = when (item.status) {
            0 -> "等待买家付款"
            1 -> "等待卖家发货"
            2 -> "卖家已发货"
            3 -> "交易成功"
            4 -> "交易完成"
            5 -> "交易关闭"
            -1 -> "交易失败"
            else -> "unknown"
        }
        // A completed refund (backstatus 2) replaces the label with 已退款, except on failed orders.
        // For example, status 2 with backstatus 2 reads 已退款, while status -1 with backstatus 2
        // keeps 交易失败.
        if (item.backstatus == 2 && item.status != -1) {
            holder.getView<TextView>(R.id.status).text = "已退款"
        }
        val flow = holder.getView<FlowLayout>(R.id.flow)
        // The recycled FlowLayout still holds the previous order's chips, so without this the tags
        // would pile up across binds.
        flow.removeAllViews()
        // Each flag adds a chip only when it equals exactly 1, and chips always appear in this
        // fixed order.
        if (item.refund == 1) {
            flow.addView(TagText.getGoodTag(context, "包退"))
        }
        if (item.isdirect == 1) {
            flow.addView(TagText.getGoodTag(context, "直营店"))
        }
        if (item.isoem == 1) {
            flow.addView(TagText.getGoodTag(context, "代工工作室"))
        }
        if (item.postage == 1) {
            flow.addView(TagText.getGoodTag(context, "包邮"))
        }
        if (item.isquality == 1) {
            flow.addView(TagText.getGoodTag(context, "优选好店"))
        }
        if (item.isauction == 1) {
            flow.addView(TagText.getGoodTag(context, "云溪阁拍卖行"))
        }
        flow.visibility = if (flow.childCount > 0) View.VISIBLE else View.INVISIBLE

        // These restore the views that the -1 branch removes, so a row reused after a failed order
        // shows price, count and tags again.
        holder.getView<TextView>(R.id.price).visibility = View.VISIBLE
        holder.getView<TextView>(R.id.good_num).visibility = View.VISIBLE
        holder.getView<FlowLayout>(R.id.flow).visibility = View.VISIBLE

        // Default button state: no refund amount, both operate buttons shown, and the refund
        // button and delay_time removed.
        holder.getView<TextView>(R.id.back_money).visibility = View.INVISIBLE
        holder.getView<Button>(R.id.operate1).visibility = View.VISIBLE
        holder.getView<Button>(R.id.operate2).visibility = View.VISIBLE
        holder.getView<Button>(R.id.back).visibility = View.GONE
        holder.getView<TextView>(R.id.delay_time).visibility = View.GONE
        when (item.status) {
            // An unpaid order gets a pay button. operate2 is labelled but left INVISIBLE, so it
            // keeps its space, and delay_time is shown only in this state.
            0 -> {
                holder.getView<Button>(R.id.operate1).text = "付款"
                holder.getView<Button>(R.id.operate2).text = "改地址"
                holder.getView<Button>(R.id.operate2).visibility = View.INVISIBLE
                holder.getView<TextView>(R.id.delay_time).visibility = View.VISIBLE
            }
            // Awaiting shipment: operate1 asks for shipping and operate2 is removed. The refund
            // button reads 退款 when backstatus is 0. Any other backstatus reads 退款中 and also
            // removes operate1, inside the else branch.
            1 -> {
                holder.getView<Button>(R.id.operate1).text = "提醒发货"
                holder.getView<Button>(R.id.operate2).visibility = View.GONE
                holder.getView<Button>(R.id.back).visibility = View.VISIBLE
                holder.getView<Button>(R.id.back).text = when (item.backstatus) {
                    0 -> "退款"
                    else -> {
                        holder.getView<Button>(R.id.operate1).visibility = View.GONE
                        "退款中"
                    }
                }
                // A finished refund or a type 3 order removes the refund button after its label is
                // set. With backstatus 1 and type 0, only 退款中 remains. With backstatus 2, no
                // button remains.
                if (item.backstatus == 2 || item.type == 3) {
                    holder.getView<Button>(R.id.back).visibility = View.GONE
                }
            }
            // Shipped: confirm receipt and view logistics. A nonzero backstatus removes both,
            // leaving only the refund button, subject to the check below.
            2 -> {
                holder.getView<Button>(R.id.operate1).text = "确认收货"
                holder.getView<Button>(R.id.operate2).text = "查看物流"
                holder.getView<Button>(R.id.back).visibility = View.VISIBLE
                holder.getView<Button>(R.id.back).text = when (item.backstatus) {
                    0 -> "退款"
                    else -> {
                        holder.getView<Button>(R.id.operate1).visibility = View.GONE
                        holder.getView<Button>(R.id.operate2).visibility = View.GONE
                        "退款中"
                    }
                }
                if (item.backstatus == 2 || item.type == 3) {
                    holder.getView<Button>(R.id.back).visibility = View.GONE
                }
            }
            -1 -> {
                // Failed orders reuse the spec view for the failure reason and force it visible,
                // even if it was hidden above. A null or blank reason falls back to 取消订单.
                var reason = item.reason
                if (reason.isNullOrBlank()) reason = "取消订单"
                holder.getView<TextView>(R.id.spec).text = "失败原因：${reason}"
                holder.getView<TextView>(R.id.spec).visibility = View.VISIBLE
                // A null refund amount is shown as 0 instead of the text "null".
                var backPrice = item.backprice
                if (backPrice == null) backPrice = "0"
                val backPriceSpan = SpannableString("退款金额：￥$backPrice")
                val colorSpan = ForegroundColorSpan(Color.RED)
                // The span runs from the full-width colon to the end, so only the amount is red.
                // For "退款金额：￥12" it starts at index 4 and covers "：￥12".
                backPriceSpan.setSpan(
                    colorSpan,
                    backPriceSpan.indexOf("："),
                    backPriceSpan.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.getView<TextView>(R.id.back_money).text = backPriceSpan
                holder.getView<TextView>(R.id.back_money).visibility = View.VISIBLE
                // Failed rows drop price, count, tags and both operate buttons. The refund button
                // stays GONE from the defaults.
                holder.getView<TextView>(R.id.price).visibility = View.GONE
                holder.getView<TextView>(R.id.good_num).visibility = View.GONE
                holder.getView<FlowLayout>(R.id.flow).visibility = View.INVISIBLE

                holder.getView<Button>(R.id.operate1).visibility = View.GONE
                holder.getView<Button>(R.id.operate2).visibility = View.GONE
            }
            3, 4 -> {
                // A review button appears only while commentstatus is 0. Any other value removes
                // operate1.
                if (item.commentstatus == 0) {
                    holder.getView<Button>(R.id.operate1).text = "评价"
                } else {
                    holder.getView<Button>(R.id.operate1).visibility = View.GONE
                }
                holder.getView<Button>(R.id.operate2).text = "查看物流"
                holder.getView<Button>(R.id.back).visibility = View.VISIBLE
                // As with shipped orders, a nonzero backstatus removes both operate buttons and
                // relabels the refund button.
                holder.getView<Button>(R.id.back).text = when (item.backstatus) {
                    0 -> "退款"
                    else -> {
                        holder.getView<Button>(R.id.operate1).visibility = View.GONE
                        holder.getView<Button>(R.id.operate2).visibility = View.GONE
                        "退款中"
                    }
                }
                if (item.backstatus == 2 || item.type == 3) {
                    holder.getView<Button>(R.id.back).visibility = View.GONE
                }
            }
            else -> {
                // Status 5 and any unknown code show no action buttons.
                holder.getView<Button>(R.id.operate1).visibility = View.GONE
                holder.getView<Button>(R.id.operate2).visibility = View.GONE
            }
        }
    }
}
