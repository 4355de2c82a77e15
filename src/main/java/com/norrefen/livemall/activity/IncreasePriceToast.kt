/*
 * Shows a short toast with the bid amount fixed at construction, ignoring the argument it is
 * invoked with.
 */
package com.norrefen.livemall.activity

import android.widget.Toast

class IncreasePriceToast(private val incresePrice: String, private val act: GoodAct) :
    (Any) -> Unit {
    override fun invoke(it: Any) {
        val toast = Toast.makeText(act, "出价￥${incresePrice}", Toast.LENGTH_SHORT)
        toast.show()
    }

}
