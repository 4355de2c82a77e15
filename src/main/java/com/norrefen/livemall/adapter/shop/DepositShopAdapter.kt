/*
 * Lists deposit records, showing each ShopPayment's description, create_time and price, with a
 * sign set by whether the entry is a deduction. A violate of 1 marks a deduction and shows the pay
 * view. Any other value is treated as money paid in.
 */
package com.norrefen.livemall.adapter.shop

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.ShopPayment

/// <summary>
///      保证金 列表适配器
///  </summary>
class DepositShopAdapter : BaseQuickAdapter<ShopPayment, BaseViewHolder>(R.layout.item_deposit_shop, null) {
    override fun convert(holder: BaseViewHolder, item: ShopPayment) {
        holder.getView<TextView>(R.id.tv_item_shop_deposit_desc).text = item.description
        holder.getView<TextView>(R.id.tv_item_shop_deposit_time).text = item.create_time
        if (item.violate == 1){
            //扣款
            holder.getView<TextView>(R.id.tv_item_shop_deposit_money).text = "-"+item.price
            holder.getView<TextView>(R.id.tv_item_shop_deposit_pay).visibility = View.VISIBLE
        }else{
            //存入
            holder.getView<TextView>(R.id.tv_item_shop_deposit_money).text = "+"+item.price
            // INVISIBLE hides the pay view but keeps its space. Setting visibility in both
            // branches resets reused rows.
            holder.getView<TextView>(R.id.tv_item_shop_deposit_pay).visibility = View.INVISIBLE
        }
    }

}
