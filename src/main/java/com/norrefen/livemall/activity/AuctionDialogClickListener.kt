/*
 * Shows a message dialog titled 竞拍 that wraps the given RecyclerView on click. The activity's
 * adapt setting is cancelled before the dialog is built and re-applied after show returns.
 */
package com.norrefen.livemall.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.widget.MessageDialog

class AuctionDialogClickListener(
    private val rv: RecyclerView,
    private val act: GoodAct,
    private val good: Good
) : View.OnClickListener {
    override fun onClick(v: View) {
        act.myApplication.cancelAdapt(act)
        MessageDialog(act).show("竞拍", rv)
        act.myApplication.applyAdapt(act)
    }

}
