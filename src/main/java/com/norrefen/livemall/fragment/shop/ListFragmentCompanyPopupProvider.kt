/*
 * Builds the full-width popup used to choose a courier. It inflates `layout_return`, sets its
 * title, and binds the fragment's shared `companyAdapter` to the popup's list. Picking a row
 * writes that item's name into `fragment.company` as text, keeps the item itself in the view's
 * tag, and closes the popup.
 */
package com.norrefen.livemall.fragment.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrefen.livemall.R

class ListFragmentCompanyPopupProvider(val fragment: ListFragment) : () -> PopupWindow {
    override fun invoke(): PopupWindow {
        return PopupWindow(fragment.requireContext()).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            // Outside-touchable together with focusable and a set background lets the popup close
            // on a tap outside it or on Back.
            isOutsideTouchable = true
            isFocusable = true
            // The layout is inflated with a null root, so its size comes from the popup's width
            // and height set above.
            contentView = fragment.layoutInflater.inflate(R.layout.layout_return, null).apply {
                findViewById<View>(R.id.close).setOnClickListener { dismiss() }
                (findViewById<View>(R.id.des) as TextView).text = "选择快递"
                (findViewById<View>(R.id.back) as RecyclerView).layoutManager = LinearLayoutManager(fragment.requireContext())
                // `companyAdapter` belongs to the fragment, so building another popup replaces
                // this listener, and the newest popup is the one a pick dismisses.
                fragment.companyAdapter.setOnItemClickListener { _, _, i ->
                    fragment.company.text = fragment.companyAdapter.data[i].name.toString()
                    fragment.company.tag = fragment.companyAdapter.data[i]
                    dismiss()
                }
                findViewById<RecyclerView>(R.id.back).adapter = fragment.companyAdapter
            }
        }
    }
}
