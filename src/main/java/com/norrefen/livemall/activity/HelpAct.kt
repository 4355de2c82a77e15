/*
 * Shows help content as tabbed pages. Once the view model delivers the parent-category list, each
 * category gets one HelpFg page in the ViewPager2 and a tab titled with its name. The
 * TabLayoutMediator that links tabs to pages is kept in a field so onDestroy can detach it.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.fragment.HelpFg
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.HelpVm

class HelpAct : ScopedActivity()
{
    var mediator: TabLayoutMediator? = null
    private val vm: HelpVm by lazy { ViewModelProvider(this)[HelpVm::class.java] }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_help)

        findViewById<TextView>(R.id.subject).text = getString(R.string.help)
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        subscribe()
    }

    override fun onDestroy()
    {
        // Detaching before super.onDestroy unhooks the mediator's listeners from the tab layout
        // and the pager.
        mediator?.detach()

        super.onDestroy()
    }

    override fun subscribe()
    {
        // Pages and tabs are built only after the list arrives, so the pager stays empty until the
        // first emission.
        vm.getParentCategory().observe(this, ApiObserver {
            findViewById<ViewPager2>(R.id.page).adapter = object : FragmentStateAdapter(this@HelpAct) {
                // The page count equals the list size, and both createFragment and the tab titles
                // index the same list, so position i is always category i.
                override fun getItemCount(): Int = it.size

                override fun createFragment(position: Int): Fragment =
                    HelpFg().apply { arguments = Bundle().apply { putParcelable("category", it[position]) } }
            }

            mediator = TabLayoutMediator(
                findViewById(R.id.tab),
                findViewById(R.id.page),
                TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                    tab.text = it[position].name
                }
            ).apply { attach() }
        })
    }
}
