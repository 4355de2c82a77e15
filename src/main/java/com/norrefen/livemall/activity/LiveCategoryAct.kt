/*
 * Shows the activity's live or joint category pages as swipeable tabs, picking the mode from the
 * "live_type" intent extra. onCreate sets up the title bar and then calls subscribe, which
 * observes the category list for that mode on the activity-scoped view model. When a list arrives,
 * the observer adds two fixed entries in front, builds a ViewPager2 adapter that makes one ListFg
 * per entry, and links the pager to the TabLayout with a mediator. The mediator is kept in a field
 * so that onDestroy can detach it.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.fragment.ListFg
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.LiveCategoryVm

class LiveCategoryAct : ScopedActivity() {
    /**
     * Created on first use, which is inside subscribe. Because it is scoped to this activity, the
     * same view model survives a configuration change.
     */
    private val vm by lazy {
        ViewModelProvider(this).get(LiveCategoryVm::class.java)
    }

    /**
     * A missing extra falls back to "live_auction". Any other value, including one that is not
     * "joint", takes the joint branch in onCreate and subscribe.
     */
    private fun getType(): String {
        return intent.getStringExtra("live_type") ?: "live_auction"
    }

    private var mediator: TabLayoutMediator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_live_category)

        findViewById<TextView>(R.id.subject).also {
            it.setText(if (getType() == "live_auction") R.string.live else R.string.joint)
        }
        val color = Color.WHITE
        findViewById<TextView>(R.id.subject).setTextColor(color)
        (findViewById<FrameLayout>(R.id.back).getChildAt(0) as ImageView).setImageResource(R.mipmap.arrow3)
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<RelativeLayout>(R.id.bar).setBackgroundResource(android.R.color.transparent)
        // Runs after setContentView because the observers look up the pager and tab views when
        // data arrives.
        subscribe()
    }

    override fun onDestroy() {
        mediator?.detach()
        super.onDestroy()
    }

    override fun subscribe() {
        if (getType() == "live_auction") {
            vm.liveCategoryList.observe(
                this,
                ApiObserver { list ->
                    // Two fixed tabs go in front of the loaded categories; the second one is selected
                    list.add(0, Category("热门", -2))
                    // Each insert goes at index 0, so the entries end up reversed: index 0 has id
                    // -1 and index 1 has id -2.
                    list.add(0, Category("关注", -1))
                    findViewById<ViewPager2>(R.id.page).also {
                        it.adapter = object : FragmentStateAdapter(this) {
                            override fun getItemCount(): Int {
                                return list.size
                            }

                            override fun createFragment(position: Int): Fragment {
                                return ListFg().apply {
                                    arguments = Bundle().apply {
                                        putInt("maintype", 23)
                                        // The entry id becomes the list's subtype, so the two
                                        // fixed tabs pass -1 and -2 while loaded categories pass
                                        // their own ids.
                                        putInt("subtype", list[position].id)
                                    }
                                }
                            }
                        }
                        // The adapter must already be set on the pager, because
                        // TabLayoutMediator.attach fails on a ViewPager2 without one.
                        mediator = TabLayoutMediator(
                            findViewById(R.id.tab), findViewById(R.id.page)
                        ) { tab, position ->
                            tab.text = list[position].name
                        }
                        mediator?.attach()
                        // This is set after attach so the tab strip follows the selection. It
                        // opens on index 1, the entry with id -2.
                        it.currentItem = 1
                    }
                }
            )
        } else {
            // Same flow as the live branch, except that the fragments get maintype 25 instead of
            // 23.
            vm.jointCategoryList.observe(
                this,
                ApiObserver { list ->
                    list.add(0, Category("热门", -2))
                    list.add(0, Category("关注", -1))
                    findViewById<ViewPager2>(R.id.page).also {
                        it.adapter = object : FragmentStateAdapter(this) {
                            override fun getItemCount(): Int {
                                return list.size
                            }

                            override fun createFragment(position: Int): Fragment {
                                return ListFg().apply {
                                    arguments = Bundle().apply {
                                        putInt("maintype", 25)
                                        putInt("subtype", list[position].id)
                                    }
                                }
                            }
                        }
                        mediator = TabLayoutMediator(
                            findViewById(R.id.tab), findViewById(R.id.page)
                        ) { tab, position ->
                            tab.text = list[position].name
                        }
                        mediator?.attach()
                        it.currentItem = 1
                    }
                }
            )
        }
    }
}
