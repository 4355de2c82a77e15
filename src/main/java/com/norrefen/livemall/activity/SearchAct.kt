/*
 * Search screen with a keyword box above three tabbed pages, each a ListFg. When the keyboard's
 * search action fires, the keyword goes out in a broadcast with action "search", and this activity
 * does not filter any page itself. A TabLayoutMediator links the tab strip to the ViewPager2. It
 * is attached in onCreate and detached in onDestroy.
 */
package com.norrefen.livemall.activity

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.fragment.ListFg

class SearchAct : ScopedActivity() {
    private lateinit var mediator: TabLayoutMediator
    private val tabs = arrayOf("拍品", "店铺", "直播")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_search)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        // Only IME_ACTION_SEARCH is handled. Returning false for any other action leaves it to the
        // EditText's default behaviour.
        findViewById<EditText>(R.id.keyword).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    with(Intent("search")) {
                        putExtra("keyword", v.text.toString())
                        sendBroadcast(this)
                    }
                    // The keyboard is hidden after the broadcast is sent, and true marks the
                    // action as consumed.
                    hideSoft()
                    true
                }
                else -> false
            }
        }
        findViewById<ViewPager2>(R.id.page).run {
            // The page count comes from tabs, so adding a tab title adds a page.
            adapter = object : FragmentStateAdapter(this@SearchAct) {
                override fun getItemCount() = tabs.size

                override fun createFragment(position: Int): Fragment = ListFg()
                        .apply {
                            arguments = Bundle().also { b ->
                                b.putInt("maintype", 33)
                                // The tab index becomes the subtype, so the three pages get 0, 1
                                // and 2 under the same maintype.
                                b.putInt("subtype", position)
                            }
                        }
            }
        }
        // Tab labels are taken from tabs by position, which matches the adapter's page order.
        mediator = TabLayoutMediator(findViewById(R.id.tab), findViewById(R.id.page)) { tab, position ->
            tab.text = tabs[position]
        }.apply {
            attach()
        }
        // With three pages, a limit of 3 keeps every created page alive instead of rebuilding it
        // when the user swipes away.
        findViewById<ViewPager2>(R.id.page).offscreenPageLimit = 3
    }

    override fun onDestroy() {
        // The mediator is lateinit and is only set in onCreate, so this detach relies on onCreate
        // having run to the end.
        mediator.detach()
        super.onDestroy()
    }
}
