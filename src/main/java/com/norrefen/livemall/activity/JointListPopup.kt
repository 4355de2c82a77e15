/*
 * Builds a popup with the same size and dismiss behaviour, holding a tab bar above a ViewPager2. A
 * new JointAdapter fills the pages and is stored in act.jointPageAdapter. The TabLayoutMediator
 * that links tabs to pages is stored in act.jointMediator. Every dismissal calls act.setImmersive.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.JointAdapter

class JointListPopup(private val act: LiveAct) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val window=PopupWindow(act)
        window.width= ViewGroup.LayoutParams.MATCH_PARENT
        window.height=(act.resources.displayMetrics.heightPixels * 0.53).toInt()
        window.isOutsideTouchable=true
        window.isFocusable=true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.contentView=act.layoutInflater.inflate(R.layout.layout_live_jointlist,null)
        val dismiss:(View)->Unit={
            window.dismiss()
        }
        // Dismissing here also runs the dismiss listener, so setImmersive is called on this path
        // too.
        window.contentView.findViewById<View>(R.id.cancel).setOnClickListener(dismiss)
        val layout:ViewPager2=window.contentView.findViewById(R.id.layout)
        act.jointPageAdapter= JointAdapter()
        // Falls back to the app name when the good has no store name
        act.jointPageAdapter?.storename = act.good.store_name ?: act.getString(R.string.app_name)
        layout.adapter=act.jointPageAdapter
        val tab:TabLayout=window.contentView.findViewById(R.id.tab)
        // Position 0 gets the first title, and every other position gets the second.
        val mediator=TabLayoutMediator(tab,layout,{tab,position->tab.text=if(position==0) "合买中" else "待完成"})
        // The pager must already have its adapter when attach runs, or the mediator throws.
        mediator.attach()
        act.jointMediator=mediator
        window.setOnDismissListener { act.setImmersive() }
        return window
    }
}
