/*
 * Feeds a list of CBanner items to a banner view: onCreateHolder inflates an item_banner page,
 * BannerHolder looks up its ImageView once, and onBindView loads each banner's pic into that view
 * with Glide.
 */
package com.norrefen.livemall.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.CBanner
import com.youth.banner.adapter.BannerAdapter

class MyMBannerAdapter(bannerList: List<CBanner>) : BannerAdapter<CBanner, MyMBannerAdapter.BannerHolder>(bannerList) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the view itself.
        val view = inflater.inflate(R.layout.item_banner, parent, false)
        return BannerHolder(view)
    }

    override fun onBindView(holder: BannerHolder, data: CBanner, position: Int, size: Int) {
        // Glide.with(itemView) ties the load to that view's lifecycle.
        Glide.with(holder.itemView).load(data.pic).placeholder(R.mipmap.ic_banner_new).centerCrop().into(holder.iv)


    }

    inner class BannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv: ImageView = itemView.findViewById(R.id.image)
    }
}
