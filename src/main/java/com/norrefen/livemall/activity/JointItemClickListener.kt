/*
 * Handles a tapped joint good by setting it to a one-unit order and opening the submit screen with
 * it.
 */
package com.norrefen.livemall.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.jetbrains.anko.startActivity

class JointItemClickListener(private val popup: JointGoodListPopup) : OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        i: Int
    ) {
        // The good is read from the activity's jointAdapter and edited in place.
        val good = popup.act.jointAdapter!!.data[i]
        good.buy_num = 1
        good.goodid = good.id
        popup.act.startActivity<SubmitJointAct>("good" to good)
    }
}
