/*
 * Shows the paid order after a successful payment, with the order number in black and the amount
 * paid in red. Its buttons lead back to the home screen or to the order's detail page. All values
 * come from the Order passed in the starting intent.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.FrameLayout
import android.widget.TextView
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.Order
import org.jetbrains.anko.startActivity

class PaySuccessAct : ScopedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_pay_success)

        findViewById<TextView>(R.id.subject).apply {
            text = "支付成功"
        }
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()

        }

        // The caller must put an Order under the key "order"; it is read without a null check, so
        // a missing extra fails at the first field access.
        val order = intent.getParcelableExtra<Order>("order")

        findViewById<TextView>(R.id.sn).apply {
            val label = "订单号：${order.orderid}"
            val color = Color.BLACK
            // Index 4 skips the four-character label prefix, so only the order number itself is
            // coloured.
            text = SpannableString(label).apply {
                setSpan(
                    ForegroundColorSpan(color),
                    4,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        findViewById<TextView>(R.id.price).apply {
            val label = "已付款：￥${order.goodprice}"
            val color = Color.RED
            // Same split as above: the prefix keeps the default colour, while the currency sign
            // and the amount turn red.
            text = SpannableString(label).apply {
                setSpan(
                    ForegroundColorSpan(color),
                    4,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        findViewById<TextView>(R.id.home).setOnClickListener {
            startActivity<MainAct>(MainAct.DEST to MainAct.HOME)
        }
        findViewById<TextView>(R.id.check).setOnClickListener {
            startActivity<OrderDetailAct>("order" to order)
        }
    }
}
