/*
 * Shows a shop's review page. It subscribes to the shopEvaluate stream of an ImpressionVm built
 * for the passed merchant's id and re-parses each emitted value into a MerchEvaluate. It then
 * writes the score, adds two count tabs to a FlowLayout and binds the comment list to a
 * RecyclerView. Paging and pull-to-refresh are switched off, so the list shows only what each
 * emission carries. The tabs are CheckBoxes styled as fixed labels by getTab.
 */
package com.norrefen.livemall.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.nex3z.flowlayout.FlowLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedFragment
import com.norrefen.livemall.adapter.EvaluateAdapter
import com.norrefen.livemall.entity.Merch
import com.norrefen.livemall.entity.MerchEvaluate
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.ImpressionVm
import com.norrefen.livemall.viewmodel.ImpressionVmFactory

class EvaluationFg : ScopedFragment() {

    /**
     * Reread from arguments on each access; it is null without a "merch" parcelable.
     */
    private val merch: Merch?
        get() = arguments?.getParcelable("merch")

    /**
     * One ImpressionVm per fragment instance, created on first use in subscribe, where merch!!
     * must succeed.
     */
    private val vm by lazy { ViewModelProvider(this, ImpressionVmFactory(merch!!.id))[ImpressionVm::class.java] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fg_shop_evaluate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).apply {
            // Both gestures are disabled because the whole comment list arrives in one emission
            // and nothing here requests more.
            setEnableRefresh(false)
            setEnableLoadMore(false)
        }
        subscribe()
    }

    override fun subscribe() {
        vm.shopEvaluate.observe(viewLifecycleOwner, ApiObserver { evaluate ->
            val evaluateObj = Gson().fromJson(evaluate.toString(), MerchEvaluate::class.java)
            requireView().findViewById<TextView>(R.id.evaluate).text = "店铺评分  ${evaluateObj.score ?: 0.0}分"
            requireView().findViewById<FlowLayout>(R.id.label)
                .run {
                    // Tab counts come straight from allnum and imgnum with no fallback, so a total
                    // of 12 reviews with 3 photo reviews reads as the two labels with 12 and 3.
                    addView(getTab("全部 (${evaluateObj.allnum})"))
                    addView(getTab("有图 (${evaluateObj.imgnum})"))
                }
            requireView().findViewById<RecyclerView>(R.id.list)
                .also { list ->
                    list.layoutManager = LinearLayoutManager(requireContext())
                    val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_vertical_decoration)
                    // The divider is added only if the drawable resource resolves; otherwise the
                    // list is drawn without separators.
                    if (null != drawable) {
                        list.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).also {
                            it.setDrawable(drawable)
                        })
                    }
                    // A new adapter and layout manager are set on each emission, so the list
                    // always reflects the latest commentlist.
                    list.adapter = EvaluateAdapter().apply {
                        setList(evaluateObj.commentlist)
                    }
                }
        })
    }

    /**
     * Returns a CheckBox typed as TextView. It is disabled and has no button drawable, so it
     * renders as a label that cannot be toggled, with ic_comment_label as its background. Padding
     * is given in pixels and the 10f text size in sp.
     */
    private fun getTab(text: String): TextView {
        return CheckBox(context).apply {
            setPadding(16, 6, 16, 6)
            isEnabled = false
            gravity = Gravity.CENTER
            background = ContextCompat.getDrawable(requireContext(), R.drawable.ic_comment_label)
            buttonDrawable = null
            minWidth = 0
            minHeight = 0
            setTextColor(ContextCompat.getColor(requireContext(), R.color.tc_auction))
            textSize = 10f
            this.text = text
        }
    }
}
