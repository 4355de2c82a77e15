/*
 * Mixes chat messages and lot notices in one list: getItemType maps V2TIMMessage items to type 0
 * and Lots to 1, and each type is drawn by the provider registered for it in init.
 */
package com.norrefen.livemall.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.tencent.imsdk.v2.V2TIMMessage
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Lots

class LiveChatAdapter : BaseProviderMultiAdapter<Any>(null) {
    override fun getItemType(data: List<Any>, position: Int): Int {
        return when (data[position]) {
            is V2TIMMessage -> 0
            is Lots -> 1
            else -> 2
        }
    }

    init {
        addItemProvider(ChatCommProvider(0, R.layout.item_live_chat))
        addItemProvider(ChatNotiProvider(1, R.layout.item_live_noti))
    }
}
