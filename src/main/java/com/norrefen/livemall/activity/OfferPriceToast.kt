/*
 * Shows a short toast of the offer price given at construction, whatever argument it is invoked
 * with.
 */
package com.norrefen.livemall.activity

import android.widget.Toast

class OfferPriceToast(private val offerPrice: String, private val act: GoodAct) :
    (Any) -> Unit {
    override fun invoke(it: Any) {
        val toast = Toast.makeText(act, "出价￥$offerPrice", Toast.LENGTH_SHORT)
        toast.show()
    }

}
