/*
 * Shows the user's group-buy orders as two swipeable tabs, each page a ListFg with maintype 32 and
 * a subtype taken from its position. The tab-to-page link made in onCreate is undone in onDestroy.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.fragment.ListFg
import kotlinx.android.synthetic.main.act_joint_my.*

//我的拼团
class MyJointAct : ScopedActivity() {

    // Kept as a field so onDestroy can detach the same mediator that onCreate attached.
    private lateinit var mediator : TabLayoutMediator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_joint_my)

        subject.text = getString(R.string.my_joint)
        back.setOnClickListener{ finish() }

        val fa = object : FragmentStateAdapter(this){
            override fun getItemCount(): Int = 2

            override fun createFragment(position: Int): Fragment {
                val fg = ListFg()
                val args = Bundle()
                args.putInt("maintype", 32)
                // Positions 0 and 1 become subtypes 1 and 2, matching the "待完成" and "已完成" labels
                // in that order.
                args.putInt("subtype", position + 1)
                fg.arguments = args
                return fg
            }
        }

        page.adapter = fa

        mediator = TabLayoutMediator(tab, page){tab, pos ->
            tab.text = if (pos == 0) "待完成" else "已完成"
        }
        mediator.attach()
    }

    override fun onDestroy() {
        mediator.detach()
        super.onDestroy()
    }
}
