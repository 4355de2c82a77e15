/*
 * Shows auction records in three swipeable tabs, each page a ListFg list. onCreate builds a
 * ViewPager2 adapter whose page count comes from the tab titles. It then links the pager to the
 * tab strip with a TabLayoutMediator that labels each tab. onDestroy detaches that mediator, so
 * onCreate must have run first to initialise it.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.fragment.ListFg

class RecordAct : ScopedActivity() {

    /**
     * Order matters: index i is both the tab label and the pager position, matching the companion
     * constants 0, 1 and 2.
     */
    private val tabTitles by lazy {
        listOf(
            getString(R.string.has_auctioned),
            getString(R.string.has_overstepped),
            getString(R.string.has_led)
        )
    }

    private lateinit var mediator: TabLayoutMediator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_record)

        findViewById<TextView>(R.id.subject).apply {
            text = getString(R.string.auction_record)
        }
        findViewById<FrameLayout>(R.id.back).apply {
            setOnClickListener {
                finish()
            }
        }
        findViewById<ViewPager2>(R.id.page).run {
            adapter = object : FragmentStateAdapter(this@RecordAct) {
                override fun getItemCount(): Int {
                    return tabTitles.size
                }

                override fun createFragment(position: Int): Fragment {
                    val fg = ListFg()
                    val bundle = Bundle()
                    bundle.putInt("maintype", 19)
                    // Subtype is not the position: position 0 sends 2, position 1 sends 0 and
                    // position 2 sends 1, while maintype is 19 for every tab.
                    bundle.putInt("subtype", if (position == 0) 2 else position - 1)
                    fg.arguments = bundle
                    return fg
                }
            }
        }
        mediator = TabLayoutMediator(
            findViewById(R.id.tab),
            findViewById<ViewPager2>(R.id.page)
        ) { tab, position ->
            tab.text = tabTitles[position]
        }
        mediator.attach()
    }

    override fun onDestroy() {
        mediator.detach()
        super.onDestroy()
    }

    companion object {
        const val HAS_AUCTIONED = 0
        const val HAS_OVERSTEPPED = 1
        const val HAS_LED = 2
    }
}
