/*
 * Binds each bank card row to a masked card number, the bank name, and a logo that Glide loads
 * with a placeholder and center crop.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.BankCardListBean

class BankCardAdapter : BaseQuickAdapter<BankCardListBean, BaseViewHolder>(R.layout.bank_card_item_layout) {

    override fun convert(holder: BaseViewHolder, item: BankCardListBean) {
        holder.getView<TextView>(R.id.bank_card_number).text = getHideBankCardNum(item.enc_bank_no.orEmpty())
        holder.getView<TextView>(R.id.bank_card_name).text = item.bank_name
        Glide.with(context).load(item.logo).placeholder(R.mipmap.ic_image_placeholder).centerCrop().into(holder.getView<ImageView>(R.id.bank_card_image))
    }


    /**
     * Keeps the first four and last four characters with a fixed mask between them, so
     * "6222021234567890" becomes "6222 **** **** 7890"; a number of four characters or fewer,
     * including an empty one, comes back unchanged.
     */
    fun getHideBankCardNum(bankNumber: String): String {
        var hideBankCardNum: String? = bankNumber
        val length = bankNumber.length
        if (length > 4) {
            val start = bankNumber.substring(0, 4)
            val end = bankNumber.substring(length - 4, length)
            hideBankCardNum = "$start **** **** $end"
        }
        return hideBankCardNum.toString()
    }


}
