/*
 * Shows a video category screen: a header with a featured video and a row of tabs, each tab a
 * paged ListFg list. After the views are styled, subscribe() registers two observers on
 * VideoCategoryVm. The videoCategory result builds the pager adapter and the TabLayoutMediator
 * that links tabs to pages. The topVideo result fills the header and opens VideoPlayAct when
 * tapped. The mediator is kept in a field so onDestroy can detach it.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.fragment.ListFg
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.VideoCategoryVm
import kotlinx.android.synthetic.main.act_video.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class VideoCategoryAct: ScopedActivity() {
    /**
     * Stays null until the first category response arrives, so the detach in onDestroy is skipped
     * if no response came.
     */
    var mediator: TabLayoutMediator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_video)

        subject.text = getString(R.string.quality_video)
        subject.setTextColor(Color.WHITE)
        (back.getChildAt(0) as ImageView).setImageResource(R.mipmap.arrow3)
        back.setOnClickListener { finish() }
        bar.setBackgroundResource(android.R.color.transparent)
        // dip() converts 40 dp to pixels for the density of the current screen.
        sticky.headerRetainHeight = dip(40)

        // The View scroll-change listener needs API 23, so on older devices the tabs keep the
        // colors from the layout.
        if(Build.VERSION.SDK_INT >= 23) {
            // Switch tab colors depending on whether the header has been scrolled away
            sticky.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                if(scrollY > sticky.getChildAt(0).height - dip(118)) {
                    tab.setSelectedTabIndicatorColor(Color.WHITE)
                    tab.setTabTextColors(Color.WHITE, Color.WHITE)
                }
                else {
                    tab.setSelectedTabIndicatorColor(resources.getColor(android.R.color.holo_red_dark))
                    tab.setTabTextColors(Color.BLACK, resources.getColor(android.R.color.holo_red_dark))
                }
            }
        }

        subscribe()
    }

    override fun onDestroy() {
        // The mediator is detached before super.onDestroy() so the tab and pager stop being linked
        // while the views still exist.
        mediator?.detach()
        super.onDestroy()
    }

    /**
     * lazy defers the ViewModel lookup until subscribe() first touches it, which happens inside
     * onCreate.
     */
    private val vm by lazy { ViewModelProvider(this).get(VideoCategoryVm::class.java) }
    override fun subscribe() {
        vm.run {
            videoCategory.observe(this@VideoCategoryAct, ApiObserver(
                onResponse = { result ->
                    page.adapter = object : FragmentStateAdapter(this@VideoCategoryAct) {
                        // There is one page per category in the response, so an empty list gives
                        // no pages and no tabs.
                        override fun getItemCount(): Int = result.size
                        override fun createFragment(position: Int) = ListFg().apply {
                            // maintype is fixed at 18 for every page, and subtype is the id of the
                            // category at that tab position.
                            arguments = bundleOf("maintype" to 18, "subtype" to result[position].id)
                        }
                    }

                    mediator = TabLayoutMediator(tab, page) { tab, position -> tab.text = result[position].name }
                    mediator!!.attach()
                }
            ))

            // This block only covers registering the observer; onResponse runs later, when
            // LiveData delivers a value.
            try {
                topVideo.observe(this@VideoCategoryAct, ApiObserver(
                    onResponse = { result ->
                        name.text = result.name
                        description.text = "${result.playnum}人观看"
                        Glide.with(this@VideoCategoryAct).load(result.img)
                            .placeholder(R.mipmap.ic_good_default).centerCrop()
                            .into(preview)
                        preview.setOnClickListener {
                            // The topVideo result goes under the key "video", which VideoPlayAct
                            // reads back and casts to Good.
                            startActivity<VideoPlayAct>("video" to result)
                        }
                    }
                ))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
