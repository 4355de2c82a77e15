/*
 * Hosts a two-page ViewPager2 of ListFg fragments under a TabLayout, with a title bar and a back
 * button that closes the screen. Both pages pass maintype 17 and differ only by subtype. A
 * TabLayoutMediator ties tab labels to page positions; it is attached once the adapter is set and
 * detached in onDestroy.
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

class TraceAct:ScopedActivity() {
    /**
     * Assigned in onCreate and read in onDestroy.
     */
    private lateinit var mediator: TabLayoutMediator
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_trace)
        findViewById<TextView>(R.id.subject).apply {
            text=getString(R.string.trace)
        }
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }

        // The adapter must be set before the mediator attaches, because attach reads it to build
        // the tabs.
        findViewById<ViewPager2>(R.id.page).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return 2
            }

            override fun createFragment(position: Int): Fragment {
                val f=ListFg()
                var bundle=Bundle()
                bundle.putInt("maintype",17)
                // Subtype is position plus one: page 0 gets 1 and page 1 gets 2; with getItemCount
                // at 2 no other position arrives.
                when (position){
                    0-> bundle.putInt("subtype",1)
                    1-> bundle.putInt("subtype",2)
                }
                f.arguments= bundle
                return f
            }
        }
        mediator = TabLayoutMediator(
            findViewById<TabLayout>(R.id.tab),
            findViewById<ViewPager2>(R.id.page)
        ) { tab, position ->
            when (position) {
                // Position 0 gets the live label and every other position, here only 1, gets the
                // good label, matching subtypes 1 and 2.
                0 -> tab.text = getString(R.string.live)
                else -> tab.text = getString(R.string.good)
            }
        }
        mediator.attach()



    }
    override fun onDestroy() {
        // Detaching removes the mediator's links between pager and tabs before the activity goes
        // away.
        mediator.detach()
        super.onDestroy()
    }
}
