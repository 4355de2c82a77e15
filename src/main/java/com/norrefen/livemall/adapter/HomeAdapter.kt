/*
 * Mixes live rows and product rows in one list by registering two providers keyed by view type.
 */
package com.norrefen.livemall.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good

class HomeAdapter : BaseProviderMultiAdapter<Any>() {
    init {
        addItemProvider(LiveProvider(0, R.layout.item_live))
        addItemProvider(GoodProvider(1, R.layout.item_good))
    }

    override fun getItemType(data: List<Any>, position: Int): Int {
        // Every item must be a Good or the cast throws; showtype "live" picks the live provider
        // (type 0), and any other value picks the good provider (type 1).
        return if ((data[position] as Good).showtype == "live") 0 else 1
    }
}
