/*
 * Opens the shop screen for the merchant of the activity's current good, which is read when the
 * click happens.
 */
package com.norrefen.livemall.activity

import android.view.View
import com.norrefen.livemall.entity.Shop
import org.jetbrains.anko.startActivity

class JointShopClickListener(private val popup: JointGoodListPopup) : View.OnClickListener {
    override fun onClick(v: View?) {
        popup.act.startActivity<ShopAct>(
            "shop" to Shop(
                popup.act.good.merch_id
            )
        )
    }
}
