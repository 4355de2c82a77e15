/*
 * Binds each Address to an item_address row, showing the name, phone, a joined full address and a
 * default flag.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Address

class AddressAdapter : BaseQuickAdapter<Address, BaseViewHolder>(R.layout.item_address) {
    override fun convert(holder: BaseViewHolder, item: Address) {
        holder.getView<TextView>(R.id.name).text = item.realname
        holder.getView<TextView>(R.id.phone).text = item.mobile
        // Province, city and district are joined with no separator; address_info is used only when
        // address is null.
        holder.getView<TextView>(R.id.address).text = "${item.province}${item.city}${item.district}${item.address ?: item.address_info}"
        // The flag shows only when is_default is exactly true, and GONE frees its space for null
        // or false.
        holder.getView<TextView>(R.id.flag).visibility = if (item.is_default == true) View.VISIBLE else View.GONE
    }
}
