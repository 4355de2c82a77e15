/*
 * Shows a two-column category browser: a parent list on one side and, on the other, the children
 * of the selected parent below a header image. onCreate wires the views and both adapters, then
 * calls subscribe. The parent list from the view model fills the parent adapter, gets an extra
 * entry at index 0, and loads that entry's children. A click on a different parent loads its
 * children through getChildList. currentParent makes sure only the newest request's result is
 * shown. The header image stays hidden until the view model delivers topImg.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.ClassifyChildAdapter
import com.norrefen.livemall.adapter.ClassifyParentAdapter
import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.FilterCategoryVm

import kotlinx.android.synthetic.main.act_classify.*
import org.jetbrains.anko.startActivity

class ClassifyAct : ScopedActivity() {
    private lateinit var headimg: ImageView

    private val parentAdapter = ClassifyParentAdapter()
    private val childAdapter = ClassifyChildAdapter()
    /**
     * The last parent passed to getChildList, compared by identity so that late results for an
     * earlier parent are dropped.
     */
    private var currentParent: Category? = null
    private val vm by lazy {
        ViewModelProvider(this)[FilterCategoryVm::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_classify)
        subject.text = getString(R.string.classify)
        back.setOnClickListener { finish() }
        search.setOnClickListener { startActivity<SearchAct>() }
        input.setOnClickListener { startActivity<SearchAct>() }
        type.layoutManager = LinearLayoutManager(this)
        type.adapter = parentAdapter
        // Taps on the row that is already selected are ignored, so they cause no reload.
        parentAdapter.setOnItemClickListener { _, _, position ->
            if (position != parentAdapter.selectedPosition) {
                // Each call observes a new LiveData from the view model, and only the result for the
                // latest parent replaces the whole child list.
                getChildList(parentAdapter.data[position])
                parentAdapter.selectedPosition = position
                // Rebinds every row so that the old and new rows pick up the changed
                // selectedPosition.
                parentAdapter.notifyDataSetChanged()

            }
        }
        list.layoutManager = LinearLayoutManager(this)
        // The header is inflated with no parent and starts hidden, so the list shows no empty gap
        // before topImg arrives.
        val head = layoutInflater.inflate(R.layout.head_classify, null)
        headimg = head.findViewById(R.id.iv)
        headimg.visibility = View.GONE
        childAdapter.addHeaderView(head)
        list.adapter = childAdapter
        // Runs after both adapters are attached, because the observers write straight into them.
        subscribe()
    }

    override fun subscribe() {
        vm.parentList.observe(this, ApiObserver {
            this.parentAdapter.setList(it)
            // Extra "recommended" entry shown first and selected initially
            this.parentAdapter.addData(0, Category("推荐"))
            // After the insert at index 0, this loads the children of the added entry, not of the
            // first server category.
            getChildList(parentAdapter.data[0])
        })
        vm.topImg.observe(this, ApiObserver {
            headimg.visibility = View.VISIBLE
            Glide.with(this@ClassifyAct)
                .load(it.pic)
                .placeholder(R.mipmap.ic_banner_new)
                .centerCrop()
                .into(headimg)
        })
    }

    private fun getChildList(parent: Category) {
        currentParent = parent
        vm.getChildList(parent).observe(this, ApiObserver {
            // Example: tap A, then B before A's result arrives. currentParent is now B, so A's
            // late result fails this check and B's list stays.
            if (parent === currentParent) {
                // The child adapter always holds one pair, the parent and its children, and each
                // result replaces it.
                childAdapter.setList(arrayListOf(parent to it))
            }
        })
    }
}
