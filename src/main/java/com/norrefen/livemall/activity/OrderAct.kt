/*
 * Shows the user's orders in seven tabs, one ListFg per tab with maintype 20 and a subtype mapped
 * from the position. An optional intent extra picks the tab that opens first. The tab mediator is
 * attached in onCreate and detached in onDestroy.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.fragment.ListFg
import kotlinx.android.synthetic.main.act_order.*

//我的订单
class OrderAct : ScopedActivity() {

    // Values 0 to 6 follow the order of getTabTitles, so callers can pass them to CATEGORY as page
    // indexes.
    companion object{
        const val ALL = 0
        const val PAYING = 1
        const val DELIVERING = 2
        const val RECEIVING = 3
        const val EVALUATE = 4 //待评价
        const val COMPLETE = 5 //已完成
        const val SERVICE = 6 //售后
        const val CATEGORY = "order_category" //默认显示的标签
    }

    // Rebuilt on every call, and its size drives getItemCount, so each title added here adds a
    // page.
    private fun getTabTitles() : List<String> {
        return listOf(
            getString(R.string.all), getString(R.string.waiting_pay), getString(R.string.waiting_deliver),
            getString(R.string.waiting_receiver), getString(R.string.waiting_evaluate), getString(R.string.complete), getString(R.string.after_service))

    }

    private lateinit var mediator : TabLayoutMediator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_order)

        subject.text = "我的订单"
        back.setOnClickListener{ finish() }

        val fa = object : FragmentStateAdapter(this){
            override fun getItemCount(): Int = getTabTitles().size

            override fun createFragment(position: Int): Fragment {
                val fg = ListFg()
                val args = Bundle()
                args.putInt("maintype", 20)
                // Position 0 (all) maps to -2, position 6 (after-sale) keeps 6, and the rest shift
                // down by one: position 3 (待收货) gives subtype 2.
                args.putInt("subtype", if(position == 0) -2 else if(position == 6) 6 else position - 1)
                fg.arguments = args
                return fg
            }
        }

        page.adapter = fa

        mediator = TabLayoutMediator(tab, page){tab, pos ->
            tab.text = getTabTitles()[pos]
        }
        mediator.attach()

        //限定显示的顶部标签
        intent?.getIntExtra(CATEGORY, ALL)?.let{

            // With no extra this falls back to ALL; false jumps to the page without scrolling.
            page.setCurrentItem(it, false)//viewpager2.adapter设置要比mediator.attach()先，不然失败
        }
    }

    override fun onDestroy() {
        mediator.detach()
        super.onDestroy()
    }
}
