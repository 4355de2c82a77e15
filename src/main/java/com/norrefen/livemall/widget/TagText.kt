/*
 * Builds small label TextViews for goods and shops that share the same label background, dark red
 * text and padding. The two factories differ only in text size.
 */
package com.norrefen.livemall.widget

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norrefen.livemall.R

object TagText {

    fun getGoodTag(context:Context,text:String): TextView {
        val textView = TextView(context)
        // setPadding takes raw pixels, so the 8 px sides and the 1 px top and bottom do not scale
        // with screen density.
        textView.setPadding(8,1,8,1)
        textView.background = context.getDrawable(R.drawable.ic_order_label)
        textView.setTextColor(ContextCompat.getColor(context,android.R.color.holo_red_dark))
        // This textSize setter takes sp: 10 sp here, and 8 sp for shop tags below.
        textView.textSize=10f
        textView.text=text
        return textView
    }

    fun getShopTag(context:Context,text:String): TextView {
        val textView = TextView(context)
        textView.setPadding(8,1,8,1)
        textView.background = context.getDrawable(R.drawable.ic_order_label)
        textView.setTextColor(ContextCompat.getColor(context,android.R.color.holo_red_dark))
        textView.textSize=8f
        textView.text=text
        return textView
    }
}
