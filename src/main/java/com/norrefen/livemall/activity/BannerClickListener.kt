/*
 * Opens the image viewer on the banner's URL list when a banner item is tapped, starting at the
 * tapped item's position.
 */
package com.norrefen.livemall.activity

import com.hitomi.tilibrary.transfer.TransferConfig
import com.vansz.universalimageloader.UniversalImageLoader
import com.youth.banner.listener.OnBannerListener
import kotlin.jvm.internal.Ref

class BannerClickListener(private val act: GoodAct,private val list:Ref.ObjectRef<ArrayList<String>>) : OnBannerListener<Any> {
    override fun OnBannerClick(data: Any?, position: Int) {
        // list.element is read at each click, so a list assigned to the ref later is the one
        // shown.
        act.transferee.apply(
            TransferConfig.build()
                .setImageLoader(UniversalImageLoader.with(act.applicationContext))
                .setSourceUrlList(list.element)
                .setNowThumbnailIndex(position)
                .create()
        ).show()
    }

}
