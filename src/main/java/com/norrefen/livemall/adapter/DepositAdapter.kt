/*
 * Binds each Deposit to an item_deposit row with goods name, creation time and falsify value, plus
 * one refund button whose label, text colour, background and visibility follow the status. The
 * button's original text colours are stored on the view itself the first time it is bound, so a
 * later bind with status 3 can restore them after status 4 has set them to grey.
 */
package com.norrefen.livemall.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Deposit

class DepositAdapter() : BaseQuickAdapter<Deposit, BaseViewHolder>(R.layout.item_deposit) {
    override fun convert(holder: BaseViewHolder, item: Deposit) {

        holder.getView<TextView>(R.id.tv_item_deposit_goodsname).text = item.goodName
        holder.getView<TextView>(R.id.tv_item_deposit_time).text = item.create_time
        holder.getView<TextView>(R.id.tv_item_deposit_money).text = item.falsify
        val refund = holder.getView<Button>(R.id.tv_item_deposit_refund)
        // The tag key is the button's own id, and setTag requires a resource id as key. The tag is
        // written only while it is empty, so it holds the colours from the layout, read before any
        // setTextColor call.
        if (refund.getTag(R.id.tv_item_deposit_refund) == null) refund.setTag(R.id.tv_item_deposit_refund, refund.textColors)
        if(item.status==3){
            holder.getView<Button>(R.id.tv_item_deposit_refund).background=context.getDrawable(R.drawable.ic_order_button)
            holder.getView<Button>(R.id.tv_item_deposit_refund).setTextColor(refund.getTag(R.id.tv_item_deposit_refund) as ColorStateList)
            holder.getView<Button>(R.id.tv_item_deposit_refund).text="申请退款"
            holder.getView<Button>(R.id.tv_item_deposit_refund).visibility=View.VISIBLE
        }else  if(item.status==4){
            holder.getView<Button>(R.id.tv_item_deposit_refund).background=context.getDrawable(R.drawable.ic_order_button_gray)
            holder.getView<Button>(R.id.tv_item_deposit_refund).setTextColor(context.resources.getColor(R.color.secondaryText))
            holder.getView<Button>(R.id.tv_item_deposit_refund).text="联系客服"
            holder.getView<Button>(R.id.tv_item_deposit_refund).visibility=View.VISIBLE
        }else{
            // The style is left as it was; a later bind with status 3 or 4 sets the background,
            // colour and text again before showing the button.
            holder.getView<Button>(R.id.tv_item_deposit_refund).visibility=View.INVISIBLE
        }
    }
}
