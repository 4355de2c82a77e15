/*
 * Builds an agreement notice dialog that appears as soon as it is constructed. It has a title, a
 * tip paragraph whose bracketed document names open CommWebAct, and confirm and cancel buttons.
 * Callers set the title and an OnClickListener through show(str, ls). Each button dismisses the
 * dialog before notifying that listener, which may be null. The listener field is read only at
 * click time, so it can be set at any point after construction.
 */
package com.norrefen.livemall.widget

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.CommWebAct

class MessageAggrementDialog(context: Context) {

    /**
     * Created from the builder but not configured through it; title, buttons and content all come
     * from the layout installed in init with setContentView.
     */
    private val dialog = AlertDialog.Builder(context).create()
    private val title: TextView
    private val tip: TextView
    private val confirm: TextView
    private val cancel: TextView
    private var listener: OnClickListener? = null

    /**
     * Only fills the title and stores the listener; the dialog is already visible from init, so
     * this updates it in place.
     */
    fun show(str: String, ls: OnClickListener? = null) {
        title.text = str
        listener = ls
    }

    /**
     * Shows the same dialog again, for example after a button dismissed it; the title, tip text
     * and listener are kept.
     */
    fun show() {
        dialog.show()
    }

    init {
        dialog.show()
        val mContentView: View =
            LayoutInflater.from(context).inflate(R.layout.layout_message_aggrement_dialog, null)
        title = mContentView.findViewById(R.id.title)
        tip = mContentView.findViewById(R.id.tip)
        confirm = mContentView.findViewById(R.id.confirm)
        cancel = mContentView.findViewById(R.id.cancel)
        // Dismissal runs before the callback, so a listener that opens another screen or dialog
        // does so after this one is closed.
        confirm.setOnClickListener {
            dialog.dismiss()
            listener?.onConfirmClick()
        }
        cancel.setOnClickListener {
            dialog.dismiss()
            listener?.onCancelClick()
        }
        dialog.setContentView(mContentView)

        dialog.window!!.decorView.background = ContextCompat.getDrawable(context,R.drawable.ic_message_bg);

        var params = dialog!!.window!!.attributes
        // Width is 90% of the screen width, truncated to an int: a 1080 px wide screen gives 972
        // px.
        params.width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog!!.window!!.attributes = params

        // Agreement notice with clickable links to each document
        val string1 = SpannableString("您好，感谢您一直以来对示例商城的信任!我们依据最新的监管要求更新了示例商城")
        val string2 = SpannableString("《隐私保护政策》")
        // Tapping this span opens CommWebAct with two extras: the page address as url and the
        // document name as title.
        string2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context,CommWebAct::class.java).apply {
                    putExtra("url","http://agreement.example:8989/VipProtect_UseProtect.html")
                    putExtra("title","隐私保护政策")
                })
            }

            // Draws the link in the red color resource and removes the default link underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.red)
                ds.isUnderlineText = false
            }
        }, 0, string2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val string3 = SpannableString("、")
        val string4 = SpannableString("《用户协议》")
        string4.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context,CommWebAct::class.java).apply {
                    putExtra("url","http://agreement.example:8989/user_xy.html")
                    putExtra("title","用户协议")
                })
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.red)
                ds.isUnderlineText = false
            }
        }, 0, string4.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val string5 = SpannableString("和")
        val string6 = SpannableString("《示例商城交易服务协议》")
        string6.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.startActivity(Intent(context,CommWebAct::class.java).apply {
                    putExtra("url","http://agreement.example:8989/user_xy.html")
                    putExtra("title","示例商城交易服务协议")
                })
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = context.resources.getColor(R.color.red)
                ds.isUnderlineText = false
            }
        }, 0, string6.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val string7 = SpannableString("，特向您说明如下︰")

        // Appends the pieces in reading order: intro, first link, separator, second link,
        // conjunction, third link, closing clause.
        tip.append(string1)
        tip.append(string2)
        tip.append(string3)
        tip.append(string4)
        tip.append(string5)
        tip.append(string6)
        tip.append(string7)
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans, so
        // none of the links would respond.
        tip.movementMethod = LinkMovementMethod.getInstance()

    }


    /**
     * Callbacks for the two buttons; each runs once per tap, after the dialog has been dismissed.
     */
    interface OnClickListener {
        fun onConfirmClick()
        fun onCancelClick()
    }
}
