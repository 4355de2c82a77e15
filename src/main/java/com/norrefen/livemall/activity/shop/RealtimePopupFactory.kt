/*
 * Creates the popup for setting up a real-time auction item, with a transparent background and
 * full width. It inflates the popup's layout and stores its child views in fields of the activity.
 * The activity's own code then reads and changes these views and receives their clicks. Closing
 * the popup switches the activity to tab 1.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.norrefen.livemall.R

internal class RealtimePopupFactory(private val activity: LiveActivity) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val p = PopupWindow(activity)
        p.width = LinearLayout.LayoutParams.MATCH_PARENT
        p.height = LinearLayout.LayoutParams.WRAP_CONTENT
        p.isOutsideTouchable = true
        p.isFocusable = true
        p.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        p.contentView = activity.layoutInflater.inflate(R.layout.layout_realtime, null)

        // These assignments fill the activity's view fields each time the factory runs. Because of
        // this, a second invocation points them at the new popup's views and no longer at the
        // earlier ones.
        activity.close2 = p.contentView.findViewById(R.id.close2)
        activity.thumb = p.contentView.findViewById(R.id.thumb)
        activity.bid = p.contentView.findViewById(R.id.bid)
        activity.deal = p.contentView.findViewById(R.id.deal)
        activity.personal = p.contentView.findViewById(R.id.personal)
        activity.ll1 = p.contentView.findViewById(R.id.ll1)
        activity.ll2 = p.contentView.findViewById(R.id.ll2)
        activity.ll3 = p.contentView.findViewById(R.id.ll3)
        activity.name1 = p.contentView.findViewById(R.id.name1)
        activity.startprice = p.contentView.findViewById(R.id.startprice)
        activity.stepprice = p.contentView.findViewById(R.id.stepprice)
        activity.starttime = p.contentView.findViewById(R.id.starttime)
        activity.endtime = p.contentView.findViewById(R.id.endtime)
        activity.delay = p.contentView.findViewById(R.id.delay)
        activity.name2 = p.contentView.findViewById(R.id.name2)
        activity.price2 = p.contentView.findViewById(R.id.price2)
        activity.name3 = p.contentView.findViewById(R.id.name3)
        activity.price3 = p.contentView.findViewById(R.id.price3)
        activity.buyer = p.contentView.findViewById(R.id.buyer)
        activity.publish = p.contentView.findViewById(R.id.publish)

        // The activity acts as the single click listener and must tell these views apart itself.
        // The labels, price fields, ll1 to ll3 and buyer get no listener here.
        activity.close2.setOnClickListener(activity)
        activity.thumb.setOnClickListener(activity)
        activity.bid.setOnClickListener(activity)
        activity.deal.setOnClickListener(activity)
        activity.personal.setOnClickListener(activity)
        activity.starttime.setOnClickListener(activity)
        activity.endtime.setOnClickListener(activity)
        activity.delay.setOnClickListener(activity)
        activity.publish.setOnClickListener(activity)

        // Every dismissal, including an outside touch, calls changeTab(1).
        p.setOnDismissListener {
            activity.changeTab(1)
        }

        return p
    }
}
