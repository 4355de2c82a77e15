/*
 * Shows two message lists in a ViewPager2 tied to a tab strip. Each page is a ListFragment that
 * receives its list type through the "maintype" argument. A TabLayoutMediator labels the tabs and
 * keeps them in step with the pager; it is attached once the view exists and detached in
 * onDestroy.
 */
package com.norrefen.livemall.fragment.shop

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.BaseFragment
import com.norrefen.livemall.R

class MessageFragment : BaseFragment() {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager2>(R.id.page).apply {
            // With only two pages, a limit of 2 keeps both lists created while either one is
            // shown.
            offscreenPageLimit = 2
            adapter = object : FragmentStateAdapter(this@MessageFragment) {
                override fun createFragment(position: Int): Fragment {
                    return ListFragment().apply {
                        arguments = Bundle().apply {
                            // Position 0 gets maintype 16 and position 1 gets 19.
                            putInt("maintype", if (position == 0) 16 else 19)
                        }
                    }
                }

                override fun getItemCount() = 2
            }
        }
        mediator = TabLayoutMediator(
            requireView().findViewById(R.id.tab),
            requireView().findViewById(R.id.page)
        ) { tab, position ->
            tab.text = if (position == 0) "卖家消息" else "买家消息"
        }
        mediator.attach()

        // Turns off swiping, so pages change only when a tab is selected through the mediator.
        requireView().findViewById<ViewPager2>(R.id.page).setUserInputEnabled(false)
    }

    override fun onDestroy() {
        mediator.detach()
        super.onDestroy()
    }

    /**
     * Assigned in onViewCreated and used in onDestroy to undo the attach.
     */
    private lateinit var mediator: TabLayoutMediator

    override fun getLayoutRes() = R.layout.fragment_message
}
