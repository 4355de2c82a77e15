/*
 * Displays every row with a single provider chosen by type: 1 uses LiveProvider with item_live,
 * and 2 uses GoodProvider with item_good.
 */
package com.norrefen.livemall.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.norrefen.livemall.R

class TraceAdapter(var type:Int) : BaseProviderMultiAdapter<Any>() {
    init {
        addItemProvider(LiveProvider(1,R.layout.item_live))
        addItemProvider(GoodProvider(2,R.layout.item_good))
    }

    /**
     * Returns type for every position, ignoring the data.
     */
    override fun getItemType(data: List<Any>, position: Int): Int {
        return type
    }
}
