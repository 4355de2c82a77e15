/*
 * Shows a follow list in which all rows are live rooms or all are shops, chosen by type.
 */
package com.norrefen.livemall.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.norrefen.livemall.R

class FollowAdapter(var type: Int) : BaseProviderMultiAdapter<Any>() {
	init {
		addItemProvider(LiveProvider(0, R.layout.item_live))
		addItemProvider(ShopProvider(1, R.layout.item_shop))
	}

	/**
	 * Type 0 picks the live provider and type 1 picks the shop provider, for every row.
	 */
	override fun getItemType(data: List<Any>, position: Int): Int = type
}
