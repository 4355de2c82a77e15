/*
 * Shows a titled message dialog with a single confirm button that hosts a view supplied by the
 * caller inside a FrameLayout. The dialog is visible from construction. show(str, v, ls) fills the
 * title, adds the view and stores the listener. The dismiss listener then clears the FrameLayout.
 */
package com.norrefen.livemall.widget

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.norrefen.livemall.R

class MessageDialog(context: Context) {

    private val dialog= AlertDialog.Builder(context).create()
    private val title:TextView
    private val confirm:TextView
    private val content:FrameLayout;
    private var listener:OnClickListener?=null;
    fun show(str:String,v:View,ls: OnClickListener?=null){
        title.text=str;
        // addView throws if v already has a parent; the dismiss handler's removeAllViews detaches
        // it, so the same view can be passed again later.
        content.addView(v)
        listener=ls
    }

    fun show(){
        dialog.show()
    }

    init {
        dialog.show()
        val mContentView: View = LayoutInflater.from(context).inflate(R.layout.layout_message_dialog, null)
        title=mContentView.findViewById(R.id.title)
        confirm=mContentView.findViewById(R.id.confirm)
        content=mContentView.findViewById(R.id.content)
        confirm.setOnClickListener {
            dialog.dismiss()
            listener?.onClick()
        }
        dialog.setContentView(mContentView)
        dialog.window!!.decorView.background = ContextCompat.getDrawable(context,R.drawable.ic_message_bg);
        var params = dialog!!.window!!.attributes
        // Same 90% width rule: a 720 px wide screen yields 648 px.
        params.width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog!!.window!!.attributes = params
        dialog.setOnDismissListener(object :DialogInterface.OnDismissListener{
            override fun onDismiss(dialogInterface: DialogInterface?) {
                content.removeAllViews()
            }
        })
    }

    interface OnClickListener{
        fun onClick()
    }
}
