/*
 * Shows the child categories of the category passed in the fragment arguments, and opens one
 * entry's HTML content in a dialog when it is tapped. onViewCreated sets up the list and its click
 * handler, then calls subscribe, which loads the children into the adapter. Each tap calls
 * HelpVm.getDetail and renders the result into the single lazily built content view. That view is
 * shown in a MessageDialog, bracketed by cancelAdapt and applyAdapt on the application.
 */
package com.norrefen.livemall.fragment

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedFragment
import com.norrefen.livemall.adapter.HelpAdapter
import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.HelpVm
import com.norrefen.livemall.widget.MessageDialog
import kotlinx.android.synthetic.main.fg_help.view.*
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class HelpFg : ScopedFragment() {

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider(this), so it
     * survives view recreation while the fragment lives.
     */
    internal val vm: HelpVm by lazy {
        ViewModelProvider(this).get(HelpVm::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fg_help, container, false)
    }

    /**
     * Read lazily from the "category" argument on first use in subscribe; if the argument is
     * missing, the cast to non-null Category throws.
     */
    private val category by lazy {
        arguments?.getParcelable<Category>("category") as Category
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.list.layoutManager = LinearLayoutManager(requireContext())
        this.view!!.list.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            .apply {
                setDrawable(requireContext().getDrawable(R.drawable.ic_line_decoration)!!)
            })
        this.view!!.list.adapter = adapter
        // The position indexes adapter.data, and the item's id must be non-null; the detail is
        // observed with viewLifecycleOwner, so the callback stops once the view is destroyed.
        adapter.setOnItemClickListener { _, _, position ->
            vm.getDetail(adapter.data[position].id!!).observe(viewLifecycleOwner, ApiObserver {
                content.setHtml(it.content, HtmlHttpImageGetter(content))
                // cancelAdapt is called before the dialog is shown and applyAdapt right after, so
                // only the dialog's show runs between the two calls.
                myActivity.myApplication.cancelAdapt(requireActivity())
                MessageDialog(requireActivity()).show(it.title, content)
                myActivity.myApplication.applyAdapt(requireActivity())
            })
        }
        subscribe()
    }

    /**
     * Built with the fragment rather than the view, so the list keeps the same adapter instance
     * across the view lifecycle.
     */
    internal val adapter = HelpAdapter()

    // Dialog body: full width, 70% of the screen height
    internal val content by lazy {
        HtmlTextView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(-1,
                (requireContext().resources.displayMetrics.heightPixels * 0.7).toInt()
            )
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
        }
    }

    /**
     * Called from onViewCreated, so viewLifecycleOwner is already available; the returned child
     * list replaces the adapter's contents through setList.
     */
    override fun subscribe() {
        vm.getChildCategory(category.id!!).observe(viewLifecycleOwner,
            ApiObserver {
                adapter.setList(it)
            })
    }
}
