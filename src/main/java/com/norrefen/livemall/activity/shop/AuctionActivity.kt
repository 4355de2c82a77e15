/*
 * Hosts a tabbed pager of auction listings, with one ListFragment per status tab, each told which
 * listing to show through its arguments. TabLayoutMediator links the tab bar to the pager; it is
 * attached after the adapter is set and detached in onDestroy. The starting tab comes from the
 * CATEGORY intent extra.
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

class AuctionActivity : BaseActivity() {

    companion object {
        const val CATEGORY = "auction_category"
        /**
         * These values are pager positions, passed by callers through CATEGORY to choose the
         * opening tab.
         */
        const val AUCTIONING = 0
        const val COMPLETE = 1
        const val AUCTIONED = 2
        const val FAILURE = 3
        const val DRAFT = 4
    }

    private lateinit var mediator: TabLayoutMediator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_auction)

        findViewById<TextView>(R.id.subject).text = getString(R.string.auction)

        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        // The length of this list sets the tab count, and each title's index doubles as the
        // subtype sent to its fragment, so reordering the titles changes which listing each tab
        // shows.
        val tabTitles = listOf("竞拍中", "已截拍", "已流拍", "已失败")

        findViewById<ViewPager2>(R.id.page).adapter = object : FragmentStateAdapter(this@AuctionActivity) {
            override fun getItemCount(): Int {
                return tabTitles.size
            }

            override fun createFragment(position: Int): Fragment {
                val fragment = ListFragment()
                fragment.arguments = Bundle().apply {
                    // Every tab gets the same maintype and only subtype varies, so the third tab
                    // ("已流拍") gets subtype 2.
                    putInt("maintype", 18)
                    putInt("subtype", position)
                }
                return fragment
            }
        }

        mediator = TabLayoutMediator(findViewById(R.id.tab), findViewById(R.id.page)) { tab, position ->
            tab.text = tabTitles[position]
        }
        // attach must come after the pager's adapter is set, because the mediator builds its tabs
        // from the adapter's item count.
        mediator.attach()

        intent?.let { it ->
            val category = it.getIntExtra(CATEGORY, AUCTIONING)
            findViewById<ViewPager2>(R.id.page).setCurrentItem(category, false)
        }
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy removes the mediator's listeners from the pager and the
        // tab layout.
        mediator.detach()
        super.onDestroy()
    }
}
