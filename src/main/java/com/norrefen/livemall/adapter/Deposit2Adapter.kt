/*
 * Binds each Deposit to an item_deposit2 row: the goods name, creation time and falsify value go
 * into three text views, and the status decides which of the two action views appear and how the
 * "no" view looks. BaseQuickAdapter calls convert on every bind, including recycled rows, so each
 * status branch sets every property of the views it shows.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Deposit

class Deposit2Adapter() : BaseQuickAdapter<Deposit,BaseViewHolder>(R.layout.item_deposit2){
    override fun convert(holder: BaseViewHolder, item: Deposit) {

        holder.getView<TextView>(R.id.tv_item_deposit_goodsname).text = item.goodName
        holder.getView<TextView>(R.id.tv_item_deposit_time).text = item.create_time
        holder.getView<TextView>(R.id.tv_item_deposit_money).text = item.falsify
        // Status 1 shows both actions, and 0 (paid) and 3 hide both. Status 2 and every other
        // value show only the "no" view, disabled, with a fixed label and background.
        when(item.status){
            1 -> {
                holder.getView<TextView>(R.id.tv_item_deposit_yes).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_item_deposit_no).visibility = View.VISIBLE
                // A recycled row may carry a closed deposit's label, state and background.
                holder.getView<TextView>(R.id.tv_item_deposit_no).text = "拒绝"
                holder.getView<TextView>(R.id.tv_item_deposit_no).isEnabled = true
                holder.getView<TextView>(R.id.tv_item_deposit_no).background = null
            }
            // Both views are GONE here, so they take no layout space. The branches below make the
            // yes view INVISIBLE instead, and an INVISIBLE view still reserves its space.
            0, 3 -> {
                holder.getView<TextView>(R.id.tv_item_deposit_yes).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_item_deposit_no).visibility = View.GONE
            }
            2 -> {
                holder.getView<TextView>(R.id.tv_item_deposit_yes).visibility = View.INVISIBLE
                holder.getView<TextView>(R.id.tv_item_deposit_no).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_item_deposit_no).text = "已退回"
                // Disabled so that a tap does not fire its click; status 1 enables it again when
                // the row is reused.
                holder.getView<TextView>(R.id.tv_item_deposit_no).isEnabled = false
                // A new drawable is loaded from resources on every bind; status 1 sets the
                // background to null rather than restoring this one.
                holder.getView<TextView>(R.id.tv_item_deposit_no).background = context.getDrawable(R.drawable.ic_deposit_btn3)
            }
            else ->{
                holder.getView<TextView>(R.id.tv_item_deposit_yes).visibility = View.INVISIBLE
                holder.getView<TextView>(R.id.tv_item_deposit_no).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_item_deposit_no).text = "已拒绝"
                holder.getView<TextView>(R.id.tv_item_deposit_no).isEnabled = false
                holder.getView<TextView>(R.id.tv_item_deposit_no).background = context.getDrawable(R.drawable.ic_deposit_btn3)
            }
        }

    }
}
