/*
 * Builds the popup a seller uses to ship an order: a tracking-number field, an express-company
 * field and a deliver button. Tapping the company field hides the keyboard, loads the company list
 * into the fragment's companyAdapter if it is still empty, and opens the fragment's company popup.
 * Delivering reads the order from the list RecyclerView's tag and the company from the company
 * field's tag, so both tags must be set before the button is pressed. On success the list
 * refreshes and the popup closes, and any dismissal resets the activity's dimmed state.
 */
package com.norrefen.livemall.fragment.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.ExpressCompany
import com.norrefen.livemall.entity.shop.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.OrderListVm

/**
 * Called as a function, so each call inflates a fresh layout and rebinds fragment.company to the
 * new view.
 */
class DeliverPopupFactory(private val fragment: ListFragment) : () -> PopupWindow {

    override fun invoke(): PopupWindow {
        val popup = PopupWindow(fragment.requireContext()).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
        }
        val contentView = fragment.layoutInflater.inflate(R.layout.layout_deliver, null)
        // Kept on the fragment so the text and tag checked at delivery come from this popup's own
        // company view.
        fragment.company = contentView.findViewById(R.id.company)
        val orderNo = contentView.findViewById<EditText>(R.id.order_no)
        fragment.company.setOnClickListener {
            fragment.myActivity.hideSoft(orderNo)
            // Express companies are loaded only once, on first open
            if (fragment.companyAdapter.data.isEmpty()) {
                (fragment.vm as OrderListVm).expressCompany.observe(fragment.viewLifecycleOwner, ApiObserver {
                    fragment.companyAdapter.setList(it.list)
                })
            }
            // The popup opens at once, so it can appear before the company list has been delivered
            // to the adapter.
            fragment.companyPopup.showAtLocation(
                fragment.requireView().findViewById<View>(R.id.list),
                Gravity.BOTTOM, 0, 0
            )
        }
        val deliver = contentView.findViewById<View>(R.id.deliver)
        deliver.setOnClickListener {
            // The tracking number is checked first, then the company; either failure shows a toast
            // and leaves the popup open.
            if (orderNo.text.isBlank()) {
                Toast.makeText(fragment.requireContext(), "请填写物流单号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (fragment.company.text.isBlank()) {
                Toast.makeText(fragment.requireContext(), "请选择物流公司", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Both casts are preconditions: the list tag must be an Order and the company tag an
            // ExpressCompany, or a ClassCastException is thrown.
            val order = fragment.requireView().findViewById<RecyclerView>(R.id.list).tag as Order
            val company = fragment.company.tag as ExpressCompany
            (fragment.vm as OrderListVm).deliver(order.id, orderNo.text.toString(), company.id, company.name, company.express)
                .observe(fragment.viewLifecycleOwner, ApiObserver {
                    // The list refreshes first, then dismissing fires the listener below, which
                    // clears the dim.
                    fragment.vm.refresh()
                    popup.dismiss()
                })
        }
        popup.setOnDismissListener {
            fragment.myActivity.isDimmed(false)
        }
        popup.contentView = contentView
        return popup
    }
}
