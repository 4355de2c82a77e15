/*
 * Shows two tabs in a ViewPager2, each a ListFg fragment. Every fragment gets maintype 22, and
 * subtype 1 or 2 depending on its position. A TabLayoutMediator links the tab strip to the pager
 * and names each tab. It is attached at the end of onCreate and detached in onDestroy.
 */
package com.norrefen.livemall.activity

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.fragment.ListFg

import kotlinx.android.synthetic.main.act_collect.*

class CollectAct : ScopedActivity() {
    // Set only in onCreate. onDestroy relies on it being initialised.
    private lateinit var mediator: TabLayoutMediator
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_collect)
        subject.text = getString(R.string.collect)
        back.setOnClickListener { finish() }
        page.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                // Must match the positions handled in createFragment and in the mediator's labels.
                return 2
            }

            override fun createFragment(position: Int): Fragment {
                val fg = ListFg()
                val bundle = Bundle()
                bundle.putInt("maintype", 22)
                // A position other than 0 or 1 would leave out subtype, but getItemCount keeps
                // positions to 0 and 1.
                when (position) {
                    0 -> {
                        bundle.putInt("subtype", 1)
                    }
                    1 -> {
                        bundle.putInt("subtype", 2)
                    }
                }
                fg.arguments = bundle
                return fg
            }

        }
        this.mediator = TabLayoutMediator(tab, page) { tb, position ->
            when (position) {
                0 -> {
                    tb.text = getString(R.string.good)
                }
                else -> {
                    tb.text = getString(R.string.video)
                }
            }
        }
        mediator.attach()
    }

    override fun onDestroy() {
        // Detached before super.onDestroy, so the tab strip stops listening to the pager while the
        // activity is torn down.
        mediator.detach()
        super.onDestroy()
    }
}
