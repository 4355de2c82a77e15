/*
 * Shows one product list, auction or buyout, chosen by the "tag" argument, in a two-column
 * staggered grid that pages through a view model shared with the host activity. onViewCreated sets
 * up the grid, click routing and pull-to-refresh, wiring refresh and load-more to the kind's own
 * pair of view-model calls. It then calls subscribe, which observes that kind's loading flags and
 * page results. A result replaces the list when the page equals startPage and is appended
 * otherwise, and item spacing is recomputed shortly after each update.
 */
package com.norrefen.livemall.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedFragment
import com.norrefen.livemall.activity.GoodAct
import com.norrefen.livemall.activity.LiveAct
import com.norrefen.livemall.adapter.HomeAdapter
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.FilterListVm
import com.norrefen.livemall.widget.GridItemDecoration
import kotlinx.android.synthetic.main.fg_child.view.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

class FilterFg : ScopedFragment() {

    /**
     * Lazy, so the arguments are read on first use; with no arguments the kind falls back to
     * AUCTION, and any value other than AUCTION takes the buyout path.
     */
    private val kind by lazy { arguments?.getInt(TAG) ?: AUCTION }

    internal val adapter = HomeAdapter()

    /**
     * Scoped to the activity, so every FilterFg in that activity shares one FilterListVm; the
     * plain and underscored fields inside it keep the auction and buyout state apart.
     */
    internal val vm by lazy { ViewModelProvider(requireActivity()).get(FilterListVm::class.java) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fg_child, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // GAP_HANDLING_NONE turns off the layout manager's gap handling, so items are not shifted
        // between columns after scrolling.
        requireView().list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).also {
            it.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        }
        requireView().list.addItemDecoration(
            GridItemDecoration.Builder(requireContext()).size(requireContext().dip(8)).build()
        )
        // With no item animator, replaced or appended items appear at once instead of animating.
        requireView().list.itemAnimator = null
        requireView().list.adapter = adapter
        // Items whose showtype is "live" open LiveAct under the "live" extra, and every other item
        // opens GoodAct under "good"; the cast expects the adapter to hold only Good items.
        adapter.setOnItemClickListener { adapter, _, position ->
            val good = adapter.data[position] as Good
            if (good.showtype == "live") {
                AnkoInternals.internalStartActivity(requireContext(), LiveAct::class.java, arrayOf("live" to good))
            } else {
                AnkoInternals.internalStartActivity(requireContext(), GoodAct::class.java, arrayOf("good" to good))
            }
        }
        adapter.setEmptyView(R.layout.layout_empty)
        adapter.isUseEmpty = true
        // The kind picks which pair of view-model calls the swipe gestures trigger, and subscribe
        // makes the same choice for the observed data.
        if (kind == AUCTION) {
            requireView().refresh.setOnRefreshListener { vm.refresh() }
            requireView().refresh.setOnLoadMoreListener { vm.loadMore() }
        } else {
            requireView().refresh.setOnRefreshListener { vm.refresh_() }
            requireView().refresh.setOnLoadMoreListener { vm.loadMore_() }
        }
        subscribe()
    }

    override fun subscribe() {
        if (kind == AUCTION) {
            // The spinners stop only when a loading flag turns false, and hasMore switches
            // load-more on or off.
            vm.refreshing.observe(viewLifecycleOwner) { if (!it) requireView().refresh.finishRefresh() }
            vm.moreLoading.observe(viewLifecycleOwner) { if (!it) requireView().refresh.finishLoadMore() }
            vm.hasMore.observe(viewLifecycleOwner) { requireView().refresh.setEnableLoadMore(it) }
            vm.auctionPage.observe(viewLifecycleOwner, ApiObserver {
                // A page equal to startPage means a first page, as after pull-to-refresh, so the
                // list is replaced. Later pages are appended. The 8dp side padding is applied only
                // when there are items, so an empty view spans the full width.
                if (vm.page.value == vm.startPage) {
                    adapter.setList(it)
                    if (it.isNotEmpty()) {
                        val padding = requireContext().dip(8)
                        requireView().list.setPadding(padding, 0, padding, 0)
                    } else {
                        requireView().list.setPadding(0, 0, 0, 0)
                    }
                } else {
                    adapter.addData(it)
                }
                // Waits 250 ms so the staggered items are laid out before the spacing is
                // recomputed; each update posts its own callback.
                requireView().list.let { rv -> rv.postDelayed({ rv.invalidateItemDecorations() }, 250) }
            })
        } else {
            vm.refreshing_.observe(viewLifecycleOwner) { if (!it) requireView().refresh.finishRefresh() }
            vm.moreLoading_.observe(viewLifecycleOwner) { if (!it) requireView().refresh.finishLoadMore() }
            vm.hasMore_.observe(viewLifecycleOwner) { requireView().refresh.setEnableLoadMore(it) }
            vm.buyoutPage.observe(viewLifecycleOwner, ApiObserver {
                if (vm.page_.value == vm.startPage) {
                    adapter.setList(it)
                    if (it.isNotEmpty()) {
                        val padding = requireContext().dip(8)
                        requireView().list.setPadding(padding, 0, padding, 0)
                    } else {
                        requireView().list.setPadding(0, 0, 0, 0)
                    }
                } else {
                    adapter.addData(it)
                }
                // Removing the pending runnable first means that a burst of updates within 250 ms
                // leads to a single recompute, after the last one.
                requireView().list.removeCallbacks(itemDecorationRunnable)
                requireView().list.postDelayed(itemDecorationRunnable, 250)
            })
        }
    }

    // Recomputes the grid spacing once the staggered items have been laid out
    private val itemDecorationRunnable = Runnable { view?.list?.invalidateItemDecorations() }

    /**
     * TAG is the argument key for the kind, and AUCTION and BUYOUT are its values.
     */
    companion object {
        const val TAG = "tag"

        const val AUCTION = 0
        const val BUYOUT = 1
    }
}
