/*
 * Wraps an AlertDialog with a coupon layout that has a price, a use button, a close button and a
 * tappable background. Each tap dismisses the dialog and then reports to the optional
 * OnClickListener. The dialog is created and shown during construction, so show(price, ls) only
 * fills in the price and stores the listener. The no-argument show() displays it again after
 * dismissal.
 */
package com.norrefen.livemall.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.norrefen.livemall.R

class CouponDialog(context: Context) {
    private lateinit var dialog: AlertDialog
    private lateinit var tv_copun_use: TextView
    private lateinit var tv_copun_close: TextView
    private lateinit var tv_price: TextView
    private lateinit var background: ImageView
    private var listener: OnClickListener? = null

    init {
        dialog = AlertDialog.Builder(context).create()
        // Showing the dialog before setContentView lets the inflated layout replace the content
        // that AlertDialog installs when it is first shown.
        dialog.show()
        dialog.apply {
            val view =
                LayoutInflater.from(context).inflate(R.layout.layout_coupon_dialog2, null)
            background = view.findViewById(R.id.bg_coupon)
            tv_copun_use = view.findViewById(R.id.tv_copun_use)
            tv_copun_close = view.findViewById(R.id.tv_copun_close)
            tv_price = view.findViewById(R.id.tv_price)
            tv_copun_use.setOnClickListener {
                dismiss()
                listener?.onUseClick()
            }
            tv_copun_close.setOnClickListener {
                dismiss()
                listener?.onCloseClick()
            }
            background.setOnClickListener {
                dismiss()
                listener?.onGoClick()
            }
            setContentView(view)
            val window = window!!
            // Clearing the decor background leaves only the inflated layout's own background
            // visible.
            window.decorView.background = null
            val attr = window.attributes
            // The width is 90% of the screen width in pixels, so a 1080 px screen gives 972.
            attr.width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
            window.attributes = attr
            setOnDismissListener { }
        }
    }

    fun show(price: String, ls: OnClickListener? = null) {
        listener = ls
        tv_price.text = price
    }

    fun show() {
        dialog.show()
    }

    interface OnClickListener {
        fun onGoClick()
        fun onCloseClick()
        fun onUseClick()
    }
}
