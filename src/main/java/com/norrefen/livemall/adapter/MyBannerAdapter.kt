/*
 * Feeds a Banner carousel from Carousel entries: each page inflates item_banner and Glide loads
 * the entry's pic into its image, center-cropped, showing a placeholder until loading finishes.
 */
package com.norrefen.livemall.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Carousel
import com.youth.banner.adapter.BannerAdapter

class MyBannerAdapter(bannerList: List<Carousel>) :
    BannerAdapter<Carousel, MyBannerAdapter.BannerHolder>(bannerList) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_banner, parent, false)
        return BannerHolder(inflate)
    }

    override fun onBindView(holder: BannerHolder, data: Carousel, position: Int, size: Int) {
        Glide.with(holder.itemView)
            .load(data.pic)
            .placeholder(R.mipmap.ic_banner_new)
            .centerCrop()
            .into(holder.iv)
    }

    inner class BannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The image view is found once per holder, so each bind reuses it instead of searching the
         * layout again.
         */
        val iv = itemView.findViewById<ImageView>(R.id.image)
    }

}
