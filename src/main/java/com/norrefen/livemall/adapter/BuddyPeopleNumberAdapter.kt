/*
 * Binds each row by writing one fixed label into all five text views; the AmountBean item passed
 * in is not read, so every row shows the same text.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.AmountBean

class BuddyPeopleNumberAdapter : BaseQuickAdapter<AmountBean, BaseViewHolder>(R.layout.item_buddy_people_number) {


    override fun convert(holder: BaseViewHolder, item: AmountBean) {
        holder.getView<TextView>(R.id.text_buddy_amount).text = "金额"
        holder.getView<TextView>(R.id.text_time).text = "金额"
        holder.getView<TextView>(R.id.text_order_number).text = "金额"
        holder.getView<TextView>(R.id.text_order_serial_number).text = "金额"
        holder.getView<TextView>(R.id.text_buddy_name).text = "金额"
    }

}
