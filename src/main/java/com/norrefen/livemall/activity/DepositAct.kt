/*
 * Shows deposit records in six tabs. Each tab hosts a ListFg that gets maintype 34 and a subtype
 * chosen by its position. A TabLayoutMediator labels the tabs from tabTitles and keeps them in
 * step with the ViewPager2. It is attached in onCreate and detached in onDestroy.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.fragment.ListFg

class DepositAct : ScopedActivity() {
    private lateinit var mediator: TabLayoutMediator
    /**
     * The order here must match the positions in createFragment, since the mediator titles tab n
     * with tabTitles[n].
     */
    private val tabTitles = listOf(
        "全部",
        "已缴纳",
        "已退回",
        "已扣除",
        "审核中",
        "已拒绝"
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit)
        findViewById<TextView>(R.id.subject).text = "买家拍卖商品保证金"
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<ViewPager2>(R.id.page).apply {
            adapter =  object : FragmentStateAdapter(this@DepositAct){
                override fun getItemCount(): Int {
                    return tabTitles.size
                }

                override fun createFragment(position: Int): Fragment {
                    val fg = ListFg()
                    fg.arguments = Bundle().apply{
                        putInt("maintype", 34)
                        // Positions do not map to subtypes in order. Position 0 sends -1, 1→0,
                        // 2→2, 3→3, 4→1 and 5→4, so the fifth tab gets subtype 1.
                        when (position){
                            0 ->{
                                putInt("subtype", -1)
                            }
                            1 -> putInt("subtype", 0)
                            2 -> putInt("subtype", 2)
                            3 -> putInt("subtype", 3)
                            4 -> putInt("subtype", 1)
                            5 -> putInt("subtype", 4)
                        }

                    }
                    return fg
                }

            }

        }
        // The pager's adapter is set above first, because attach() needs an adapter on the
        // ViewPager2 to build the tabs.
        mediator = TabLayoutMediator(findViewById<TabLayout>(R.id.tab), findViewById<ViewPager2>(R.id.page))
        { tab, position ->
            tab.text = tabTitles[position]
        }
        mediator.attach()
    }

    override fun onDestroy() {
        // Detaching first stops the mediator from listening to the pager and adapter before the
        // activity is torn down.
        mediator.detach()
        super.onDestroy()
    }
}
