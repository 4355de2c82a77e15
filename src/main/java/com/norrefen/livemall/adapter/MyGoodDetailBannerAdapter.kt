/*
 * Feeds a banner carousel whose items are image addresses as strings: each page inflates
 * item_banner and Glide loads the string directly, center-cropped, with its own placeholder shown
 * meanwhile.
 */
package com.norrefen.livemall.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.youth.banner.adapter.BannerAdapter

class MyGoodDetailBannerAdapter(bannerList: List<String>) :
    BannerAdapter<String, MyGoodDetailBannerAdapter.BannerHolder>(bannerList) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false)
        return BannerHolder(inflate)
    }

    override fun onBindView(holder: BannerHolder, data: String, position: Int, size: Int) {
        Glide.with(holder.itemView)
            .load(data)
            .placeholder(R.mipmap.ic_banner_4_3)
            .centerCrop()
            .into(holder.iv)
    }

    inner class BannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is made and reused by every bind.
         */
        val iv = itemView.findViewById<ImageView>(R.id.image)
    }

}
