/*
 * Binds each withdrawal target row to a check icon chosen by isCheck and to a label built from the
 * bank name and the card number.
 */
package com.norrefen.livemall.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.AmountBean

class ConfirmWithdrawAdapter : BaseQuickAdapter<AmountBean.BankCard, BaseViewHolder>(R.layout.confirm_withdrawitem_layout) {

    override fun convert(holder: BaseViewHolder, item: AmountBean.BankCard) {
        if (item.isCheck) {
            holder.getView<ImageView>(R.id.bank_card_check).setImageResource(R.mipmap.dyx28)
        } else {
            holder.getView<ImageView>(R.id.bank_card_check).setImageResource(R.mipmap.dyx29)
        }
        // A number longer than four characters shows only its last four in the label, so
        // "6222021234567890" gives "(7890)"; shorter values fall through to the new-card case or
        // the plain-text case.
        if (item.enc_bank_no.toString().length > 4) {
            holder.getView<ImageView>(R.id.bank_card_check).visibility=View.VISIBLE
            holder.getView<TextView>(R.id.WithdrawToBank).text = "提现到" + item.bank_name + "(" + getHideBankCardNum(item.enc_bank_no.toString()) + ")卡"
        } else {
            // The comparison is case-sensitive, because ignoreCase is false.
            if (item.bank_name.equals("新卡",false)){
                holder.getView<TextView>(R.id.WithdrawToBank).text=  "添加到新卡提现"
            }else{
                holder.getView<TextView>(R.id.WithdrawToBank).text= "提现到" + item.bank_name + item.enc_bank_no
            }

        }

    }

    /**
     * Returns the last four characters; convert calls it only with numbers longer than four, so
     * the null path is never reached from there.
     */
    fun getHideBankCardNum(bankNumber: String): String {
        var hideBankCardNum: String? = null
        val length = bankNumber.length
        if (length > 4) {
            val end = bankNumber.substring(length - 4, length)
            hideBankCardNum = end
        }
        return hideBankCardNum.toString()
    }
}
