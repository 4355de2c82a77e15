/*
 * Builds a popup for the live room's goods list: it spans the full width and 53% of the screen
 * height, and an outside touch or back press closes it. A header shows the room's avatar and name,
 * with a shop button below it and a vertical list with dividers. It creates a new
 * LiveGoodJointAdapter and stores it in act.jointAdapter, so each call replaces the previous
 * adapter; no list data is set here. Click and dismiss handling goes to listener objects that
 * receive this builder, which reach the activity through act.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.LiveGoodJointAdapter

/**
 * Implementing a function type means each invocation builds a fresh window and a fresh adapter.
 */
class JointGoodListPopup(internal val act: LiveAct) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        val window=PopupWindow(act)
        window.width= ViewGroup.LayoutParams.MATCH_PARENT
        // For example, a screen 2000 px tall gives a window 1060 px tall.
        window.height=(act.resources.displayMetrics.heightPixels * 0.53).toInt()
        window.isOutsideTouchable=true
        window.isFocusable=true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.contentView=act.layoutInflater.inflate(R.layout.layout_live_goodlist,null)
        // Avatar and name are read from liveRoom once, at build time, so later room updates don't
        // reach an open window.
        Glide.with(act).load(act.vm.liveRoom.value?.data?.avatar).placeholder(R.mipmap.ic_avatar_placeholder).circleCrop().into(window.contentView.findViewById<ImageView>(R.id.avatar))
        window.contentView.findViewById<TextView>(R.id.name).text=act.vm.liveRoom.value?.data?.name
        val button:Button=window.contentView.findViewById(R.id.toshop)
        val click=JointShopClickListener(this)
        button.setOnClickListener(click)
        val list:RecyclerView=window.contentView.findViewById(R.id.list)
        list.layoutManager=LinearLayoutManager(act)
        val decoration= DividerItemDecoration(act,DividerItemDecoration.VERTICAL)
        decoration.setDrawable(act.getDrawable(R.drawable.ic_vertical_decoration)!!)
        list.addItemDecoration(decoration)
        act.jointAdapter= LiveGoodJointAdapter()
        // Only taps on item views with the id expand reach the child click listener.
        act.jointAdapter!!.addChildClickViewIds(R.id.expand)
        act.jointAdapter!!.setOnItemChildClickListener(JointItemClickListener(this))
        list.adapter=act.jointAdapter
        act.jointAdapter!!.setEmptyView(R.layout.layout_empty)
        act.jointAdapter!!.isUseEmpty = true
        val dismiss=JointDismissListener(this)
        window.setOnDismissListener(dismiss)
        return window
    }
}
