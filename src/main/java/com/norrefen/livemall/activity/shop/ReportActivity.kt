/*
 * Shows two report tabs in a ViewPager2 that is linked to a TabLayout. The single tabTitles list
 * sets both the number of pages and each tab's label. The screen reuses the activity_deposit
 * layout, which supplies the subject, back, page and tab views.
 */
package com.norrefen.livemall.activity.shop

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
import com.norrefen.livemall.fragment.shop.FundReportFragment
import com.norrefen.livemall.fragment.shop.LiveReportFragment

/**
 * 数据报表: the shop's live report (yesterday) and fund report (today), one tab each.
 */
class ReportActivity : ScopedActivity() {
    /**
     * Its size is the page count, so adding a title needs a matching branch in createFragment.
     */
    private val tabTitles = listOf("直播报表", "资金报表")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit)
        findViewById<TextView>(R.id.subject).text = "数据报表"
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<ViewPager2>(R.id.page).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabTitles.size

            // Every position other than 0 falls to FundReportFragment.
            override fun createFragment(position: Int): Fragment =
                if (position == 0) LiveReportFragment() else FundReportFragment()
        }
        // The adapter is already set at this point, so attach() can create one tab per page.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tab), findViewById<ViewPager2>(R.id.page)) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }
}
