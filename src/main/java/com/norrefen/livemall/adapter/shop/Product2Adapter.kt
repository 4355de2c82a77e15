/*
 * Plain RecyclerView adapter that shows ten item_product rows and binds no data into them.
 */
package com.norrefen.livemall.adapter.shop

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norrefen.livemall.R

class Product2Adapter : RecyclerView.Adapter<Product2Adapter.ViewHodler>() {

    override fun onBindViewHolder(holder: ViewHodler, position: Int) {
        holder.itemView?.run {

        }?:throw NullPointerException()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHodler {
        // Inflated without a parent, so the XML root's layout_ attributes are not applied against
        // the list.
        val view = View.inflate(parent.context, R.layout.item_product, null);
        return ViewHodler(view)
    }

    override fun getItemCount(): Int {
        // The count is fixed at ten whatever data exists.
        return 10
    }


    class ViewHodler(item: View) : RecyclerView.ViewHolder(item)
}
