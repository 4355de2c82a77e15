/*
 * Shows a two-tab pager of order lists, one ListFragment per page, with tab labels set by a
 * TabLayoutMediator that links the tab strip to the pager. The mediator is created and attached in
 * onCreate and detached in onDestroy, so onCreate must have run before onDestroy can use it.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.fragment.shop.ListFragment

class ChippedOrderActivity : BaseActivity() {
  private lateinit var mediator: TabLayoutMediator
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.act_joint_my)
    findViewById<TextView>(R.id.subject).text = "合买订单"
    findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
    findViewById<ViewPager2>(R.id.page).adapter =
        object : FragmentStateAdapter(this@ChippedOrderActivity) {
          override fun createFragment(position: Int): Fragment {
            return ListFragment().apply {
              arguments = Bundle().apply {
                putInt("maintype", 21)
                // Page positions start at 0, so page 0 gets subtype 1 and page 1 gets subtype 2,
                // while every page shares maintype 21.
                putInt("subtype", position + 1)
              }
            }
          }

          override fun getItemCount(): Int {
            // This count must stay in step with the two labels chosen in the mediator below.
            return 2
          }
        }
    mediator = TabLayoutMediator(
        findViewById(R.id.tab),
        findViewById(R.id.page)
    ) { tab, position -> tab.text = if (position == 0) "待完成" else "已完成" }.apply { attach() }
  }

  override fun onDestroy() {
    mediator.detach()
    super.onDestroy()
  }
}
