/*
 * Binds each PaymentInfo to an item_detail row: the time goes straight into one text view, and for
 * types 0, 1 and 2 the amount view gets a sentence with the price coloured by a span. The three
 * branches build the same sentence and differ only in the closing status text.
 */
package com.norrefen.livemall.adapter

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.PaymentInfo

class DetailInfoAdapter() : BaseQuickAdapter<PaymentInfo, BaseViewHolder>(R.layout.item_detail) {
    override fun convert(holder: BaseViewHolder, item: PaymentInfo) {
        val time = holder.getView<TextView>(R.id.detail_years)
        time.text=item.time
        val amount = holder.getView<TextView>(R.id.detail_amount)

        // Any other type leaves the amount view with the text it already had, which on a recycled
        // row is the previous item's text.
        when (item.type) {
            0 -> {
                val spannableString = SpannableString("用户申请提现" + item.price + "元(未到账)")
                val color = ContextCompat.getColor(
                    context!!,
                    R.color.item_detail_text_colors
                )
                // Index 6 is the length of the fixed prefix, so the span covers just the price:
                // for price "250" it runs from 6 to 9, exclusive. The inclusive flag only matters
                // for editable text, and a SpannableString's characters cannot change.
                spannableString.setSpan(
                    ForegroundColorSpan(color),
                    6,
                    6 + item.price.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                amount.text = spannableString
            }
            1 -> {
                val spannableString = SpannableString("用户申请提现" + item.price + "元(已到账)")
                val color = ContextCompat.getColor(
                    context!!,
                    R.color.item_detail_text_colors
                )
                spannableString.setSpan(
                    ForegroundColorSpan(color),
                    6,
                    6 + item.price.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                amount.text = spannableString
            }
            2 -> {
                val spannableString = SpannableString("用户申请提现" + item.price + "元(已退款)")
                val color = ContextCompat.getColor(
                    context!!,
                    R.color.item_detail_text_colors
                )
                spannableString.setSpan(
                    ForegroundColorSpan(color),
                    6,
                    6 + item.price.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                amount.text = spannableString
            }
        }
    }
}
