/*
 * Shows each URL center-cropped in a bare ImageView row; the list passed in is stored as given,
 * not copied, and every row rebinds on each replacement.
 */
package com.norrefen.livemall.widget.swipe

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/**
 * Photo list for a SwipeRecyclerView: one image per URL, replaced with notifyDataSetChanged(list).
 */
class SwipeAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var list: List<String> = emptyList()

    fun notifyDataSetChanged(list: List<String>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(ImageView(context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Glide ties the load to the adapter's context, and loading into a recycled ImageView
        // replaces that view's earlier request.
        Glide.with(context).load(list[position]).centerCrop().into(holder.itemView as ImageView)
    }
}
