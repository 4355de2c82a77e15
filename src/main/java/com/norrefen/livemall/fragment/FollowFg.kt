/*
 * Shows a two-tab pager of ListFg pages, with the tab strip kept in step by a TabLayoutMediator.
 * Both pages get maintype 16 and differ only in subtype: 0 for the live tab and 1 for the shop
 * tab. The mediator is attached after the pager gets its adapter and detached in onDestroyView.
 * Each time the fragment is shown again, it sends a refresh broadcast.
 */
package com.norrefen.livemall.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedFragment
import kotlinx.android.synthetic.main.fg_follow.view.*

class FollowFg : ScopedFragment() {

    // Assigned in onViewCreated and read in onDestroyView, so onViewCreated must have run before
    // the view is destroyed.
    private lateinit var mediator: TabLayoutMediator

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) =
        inflater.inflate(R.layout.fg_follow, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().subject.text = getString(R.string.my_follow)
        requireView().back.visibility = View.GONE
        requireView().page.adapter = object : FragmentStateAdapter(this) {

            override fun getItemCount() = 2

            // The pager creates a new ListFg whenever it needs a page; the position maps straight
            // to subtype, so 0 gives 0 and 1 gives 1.
            override fun createFragment(position: Int) = ListFg().also {
                it.arguments = Bundle().apply {
                    putInt("maintype", 16)
                    when (position) {
                        0 -> putInt("subtype", 0)
                        1 -> putInt("subtype", 1)
                    }
                }
            }
        }
        mediator =
            TabLayoutMediator(requireView().tab, requireView().page) { tab, position ->
                when (position) {
                    0 -> tab.text = getString(R.string.live)
                    else -> tab.text = getString(R.string.shop)
                }
            }
        // Attach runs after the pager's adapter is set, because the mediator needs that adapter to
        // build the tabs.
        mediator.attach()
    }

    override fun onDestroyView() {
        mediator.detach()
        super.onDestroyView()
    }

    // Fires only on hide and show transactions, not on the first add, so returning to this screen
    // asks listeners of the action to refresh.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) requireContext().sendBroadcast(Intent("action_require_refresh"))
    }
}
