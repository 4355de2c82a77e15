/*
 * Shows a delete confirmation dialog with one confirm button as soon as it is constructed.
 * show(ls) only stores the listener, while show() and dismiss() open and close the same
 * AlertDialog. Tapping confirm dismisses the dialog first and then calls onConfirmClick on the
 * stored listener, if there is one.
 */
package com.norrefen.livemall.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.norrefen.livemall.R

class ProductDelectDialog(context:Context) {
    private val dialog= AlertDialog.Builder(context).create()
    private val confirm: TextView
    private var listener:OnClickListener?=null;

    /**
     * The listener is read only when confirm is tapped, so setting it any time before that takes
     * effect.
     */
    fun show(ls: OnClickListener?=null){
        listener=ls
    }

    fun show(){
        dialog.show()
    }

    fun dismiss(){
        dialog.dismiss()
    }

    init {
        dialog.show()
        val mContentView: View = LayoutInflater.from(context).inflate(R.layout.layout_delete_dialog, null)
        confirm=mContentView.findViewById(R.id.confirm)

        confirm.setOnClickListener {
            dialog.dismiss()
            listener?.onConfirmClick()
        }

        dialog.setContentView(mContentView)
        dialog.window!!.decorView.background = ContextCompat.getDrawable(context,R.drawable.ic_message_bg);

        var params = dialog!!.window!!.attributes
        params.width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog!!.window!!.attributes = params
    }

    interface OnClickListener{
        fun onConfirmClick()
        fun onCancelClick()
    }
}
