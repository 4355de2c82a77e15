/*
 * Hosts the order list as five swipeable pages with matching tabs. A FragmentStateAdapter creates
 * one ListFragment per tab, and TabLayoutMediator labels the tabs from tabTitles. The CATEGORY
 * intent extra picks the page shown first. The mediator is attached in onCreate and detached in
 * onDestroy.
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
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.fragment.shop.ListFragment

class OrderActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key whose value is one of the constants below, which double as page
         * positions; for example, RECEIVING = 3 opens the fourth tab.
         */
        const val CATEGORY = "order_category"
        const val ALL = 0
        const val PAYING = 1
        const val DELIVERING = 2
        const val RECEIVING = 3
        const val SERVICE = 4
    }

    /**
     * The titles read all, pending payment, pending shipment, pending receipt and after-sales, in
     * the same order as ALL..SERVICE, and the list size sets the page count.
     */
    private val tabTitles: List<String> = listOf("全部", "待付款", "待发货", "待收货", "售后")
    private lateinit var mediator: TabLayoutMediator
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        findViewById<TextView>(R.id.subject).text = getString(R.string.order)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<ViewPager2>(R.id.page).adapter =
            object: FragmentStateAdapter(this@OrderActivity) {
                override fun getItemCount(): Int {
                    return tabTitles.size
                }
                override fun createFragment(position: Int): Fragment {
                    val fragment = ListFragment()
                    val bundle = Bundle()
                    bundle.putInt("maintype", 17)
                    // subtype is the page position, so it runs 0..4 in step with the category
                    // constants.
                    bundle.putInt("subtype", position)
                    fragment.arguments = bundle
                    return fragment
                }
            }
        mediator = TabLayoutMediator(findViewById<TabLayout>(R.id.tab), findViewById(R.id.page),
            TabLayoutMediator.TabConfigurationStrategy() { tab, position ->
                tab.text = tabTitles[position]
            }
        )
        // Must come after the adapter is set, because TabLayoutMediator will not attach to a
        // ViewPager2 that has no adapter.
        mediator.attach()
        intent?.let {
            val category = intent?.getIntExtra(CATEGORY, ALL)
            // false jumps straight to the page without a scroll animation, and a missing extra
            // falls back to ALL.
            findViewById<ViewPager2>(R.id.page).setCurrentItem(category!!, false)
        }
    }
    override fun onDestroy() {
        mediator.detach()
        super.onDestroy()
    }
}
