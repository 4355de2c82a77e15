/*
 * Wraps an AlertDialog, created and shown on construction, that uses the delay layout with confirm
 * and cancel buttons and a content text view. Each button dismisses the dialog before notifying
 * the optional OnClickListener. show(ls) only stores the listener, while the no-argument show()
 * displays the dialog again.
 */
package com.norrefen.livemall.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.norrefen.livemall.R

class PayDelayConfirmDialog(context: Context) {
    private lateinit var dialog: AlertDialog
    private lateinit var confirm: TextView
    private lateinit var cancel: TextView
    private lateinit var content: TextView
    private var listener: OnClickListener? = null

    init {
        dialog = AlertDialog.Builder(context).create()
        dialog.show()
        dialog.apply {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_delay_dialog, null)
            confirm = view.findViewById(R.id.confirm)
            cancel = view.findViewById(R.id.cancel)
            // This class never sets text on the content view, so it keeps whatever the layout
            // defines.
            content = view.findViewById(cn.jzvd.R.id.content)

            confirm.setOnClickListener {
                dismiss()
                listener?.onConfirmlClick()
            }
            cancel.setOnClickListener {
                dismiss()
                listener?.onCancelClick()
            }
            setContentView(view)
            val window = window!!
            window.decorView.background = null
            val attr = window.attributes
            // The width is 90% of the screen width in pixels, so a 720 px screen gives 648.
            attr.width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
            window.attributes = attr
            setOnDismissListener { }
        }
    }

    fun show(ls: OnClickListener? = null) {
        listener = ls
    }

    fun show() {
        dialog.show()
    }

    interface OnClickListener {
        fun onConfirmlClick()
        fun onCancelClick()
    }
}
