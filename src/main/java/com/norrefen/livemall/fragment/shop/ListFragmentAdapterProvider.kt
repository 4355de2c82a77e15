/*
 * Builds the list adapter that a ListFragment shows for its `mt` value. As side effects it also
 * puts the matching view model into `fragment.vm` and gives the fragment's `R.id.list`
 * RecyclerView a vertical LinearLayoutManager and a divider. Every branch dereferences
 * `fragment.view` with `!!`, so invoking the provider before the fragment's view exists throws.
 * Row child clicks do one of three things: open another activity, call the view model, or put the
 * row item in the RecyclerView's `tag` and show a popup the fragment owns, which can then read the
 * chosen item back from that tag.
 */
package com.norrefen.livemall.fragment.shop

import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.ExpressAct
import com.norrefen.livemall.activity.shop.ChippedDetailActivity
import com.norrefen.livemall.activity.shop.ChippedOptActivity
import com.norrefen.livemall.adapter.shop.AuctionAdapter
import com.norrefen.livemall.adapter.shop.ChippedAdapter
import com.norrefen.livemall.adapter.shop.MessageAdapter
import com.norrefen.livemall.adapter.shop.OrderAdapter
import com.norrefen.livemall.entity.shop.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.AuctionVm
import com.norrefen.livemall.viewmodel.shop.AuctionVmFactory
import com.norrefen.livemall.viewmodel.shop.ChippedListVm
import com.norrefen.livemall.viewmodel.shop.ChippedListVmFactory
import com.norrefen.livemall.viewmodel.shop.MessageVm
import com.norrefen.livemall.viewmodel.shop.OrderListVm
import com.norrefen.livemall.viewmodel.shop.OrderListVmFactory

import org.jetbrains.anko.startActivity

class ListFragmentAdapterProvider(val fragment: ListFragment) : () -> BaseQuickAdapter<out Any, BaseViewHolder> {
    override fun invoke(): BaseQuickAdapter<out Any, BaseViewHolder> {
        // Only 16, 17, 18, 19 and 21 are handled; any other `mt` reaches the else branch and
        // throws UnsupportedOperationException.
        when (fragment.mt) {
            // Values 16 and 19 share this branch. It is the only one that uses the default factory
            // and builds its adapter without passing `fragment.st`.
            16, 19 -> {
                fragment.vm = ViewModelProvider(fragment).get(MessageVm::class.java)
                fragment.view!!.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(fragment.requireContext())
                // Orientation 1 equals DividerItemDecoration.VERTICAL, which matches the vertical
                // layout manager. The drawable is asserted non-null, so a missing resource throws
                // here.
                fragment.view!!.findViewById<RecyclerView>(R.id.list).addItemDecoration(DividerItemDecoration(fragment.requireContext(), 1).apply {
                    setDrawable(fragment.requireContext().getDrawable(R.drawable.ic_line_decoration)!!)
                })
                return MessageAdapter()
            }
            17 -> {
                // ViewModelProvider scopes the model to the fragment. If an OrderListVm already
                // exists in its store, that instance is returned and this factory, with its `st`,
                // is not used.
                fragment.vm = ViewModelProvider(fragment, OrderListVmFactory(fragment.st)).get(OrderListVm::class.java)
                fragment.view!!.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(fragment.requireContext())
                fragment.view!!.findViewById<RecyclerView>(R.id.list).addItemDecoration(DividerItemDecoration(fragment.requireContext(), 1).apply {
                    setDrawable(fragment.requireContext().getDrawable(R.drawable.ic_line_decoration)!!)
                })
                return OrderAdapter(fragment.st).apply {
                    // The child-click listener below fires only for taps on these four view ids.
                    addChildClickViewIds(R.id.operate1, R.id.operate2, R.id.tradeDel, R.id.shipping)
                    // The clicked row item is stored in the list's tag before any branch runs, so
                    // later popup handling can tell which order it acts on.
                    setOnItemChildClickListener { _, view, i ->
                        fragment.view!!.findViewById<RecyclerView>(R.id.list).tag = data[i]
                        // Adapter data is cast to Order to read its status. Statuses other than 1,
                        // 2 and 3 do nothing on a tap, apart from the tag already set.
                        when ((data[i] as Order).status) {
                            1 -> {
                                // For status 1 the tapped view's id is not checked, so any of the
                                // four buttons ends up here. A `backstatus` equal to the string
                                // "1" only shows a toast; otherwise the activity is dimmed and the
                                // deliver popup opens at the bottom.
                                if ((data[i] as Order).backstatus == "1") Toast.makeText(fragment.requireContext(), "售后...", Toast.LENGTH_SHORT).show()
                                else {
                                    fragment.myActivity.isDimmed(true)
                                    fragment.deliverPopup.showAtLocation(fragment.view!!.findViewById<RecyclerView>(R.id.list), Gravity.BOTTOM, 0, 0)
                                }
                            }
                            // Here a tap on `tradeDel` shows a toast, and a tap on any other
                            // registered button opens ExpressAct with the order id under
                            // "orderid".
                            2, 3 -> {
                                when (view.id) {
                                    R.id.tradeDel -> Toast.makeText(fragment.requireContext(), "售后...", Toast.LENGTH_SHORT).show()
                                    else -> fragment.requireContext().startActivity<ExpressAct>("orderid" to data[i].id)
                                }
                            }
                        }
                    }
                }
            }
            18 -> {
                fragment.vm = ViewModelProvider(fragment, AuctionVmFactory(fragment.st)).get(AuctionVm::class.java)
                fragment.view!!.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(fragment.requireContext())
                fragment.view!!.findViewById<RecyclerView>(R.id.list).addItemDecoration(DividerItemDecoration(fragment.requireContext(), 1).apply {
                    // This branch uses the vertical drawable for its divider instead of the line
                    // drawable the other branches use.
                    setDrawable(fragment.requireContext().getDrawable(R.drawable.ic_vertical_decoration)!!)
                })
                return AuctionAdapter(fragment.st).apply {
                    addChildClickViewIds(R.id.shelf)
                    // The tapped TextView's label picks the code sent to `shelf`: "上架" sends 1,
                    // and any other text sends 2. Only on a successful response is the row's
                    // `state` flipped and that single row redrawn. For example, state 0 becomes 1,
                    // while 1 or 2 becomes 0. Observing with `viewLifecycleOwner` stops the
                    // callback once the view is destroyed.
                    setOnItemChildClickListener { _, view, i ->
                        (fragment.vm as AuctionVm).shelf(data[i].id, if ((view as TextView).text == "上架") 1 else 2).observe(fragment.viewLifecycleOwner, ApiObserver(
                            onResponse = {
                                data[i].state = if (data[i].state == 0) 1 else 0
                                notifyItemChanged(i)
                            }
                        ))
                    }
                }
            }
            21 -> {
                fragment.vm = ViewModelProvider(fragment, ChippedListVmFactory(fragment.st)).get(ChippedListVm::class.java)
                fragment.view!!.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(fragment.requireContext())
                fragment.view!!.findViewById<RecyclerView>(R.id.list).addItemDecoration(DividerItemDecoration(fragment.requireContext(), 1).apply {
                    setDrawable(fragment.requireContext().getDrawable(R.drawable.ic_line_decoration)!!)
                })
                return ChippedAdapter(fragment.st).apply {
                    addChildClickViewIds(R.id.draw, R.id.item, R.id.name)
                    setOnItemChildClickListener { _, view, i ->
                        when (view.id) {
                            // The name and draw taps pass the row item itself as the "chipped"
                            // extra. The draw tap also sends "operation" = 1.
                            R.id.name -> fragment.requireContext().startActivity<ChippedDetailActivity>("chipped" to data[i])
                            R.id.draw -> fragment.requireContext().startActivity<ChippedOptActivity>("operation" to 1, "chipped" to data[i])
                            R.id.item -> {
                                // As in the order branch, the row item is put in the list's tag
                                // before `uploadSelector` opens, so the popup's handler can find
                                // it.
                                fragment.view!!.findViewById<RecyclerView>(R.id.list).tag = this.data[i]
                                fragment.myActivity.isDimmed(true)
                                fragment.uploadSelector.showAtLocation(fragment.view!!.findViewById<RecyclerView>(R.id.list), Gravity.BOTTOM, 0, 0)
                            }
                        }

                    }
                }
            }
            else -> throw UnsupportedOperationException("don't do this")
        }
    }
}
