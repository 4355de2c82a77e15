/*
 * Shows a favourites list in which every row uses the same provider, chosen by the adapter's type.
 */
package com.norrefen.livemall.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.norrefen.livemall.R

class FavAdapter(var type: Int) : BaseProviderMultiAdapter<Any>() {
	init {
		addItemProvider(GoodProvider(1, R.layout.item_good))
		addItemProvider(LiveProvider(2, R.layout.item_live))
	}

	/**
	 * The type is the same for all rows: 1 binds goods and 2 binds live rows.
	 */
	override fun getItemType(data: List<Any>, position: Int): Int = type
}
