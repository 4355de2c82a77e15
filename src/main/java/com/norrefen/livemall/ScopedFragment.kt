/*
 * Fragment base with its own main-thread coroutine scope, cancelled in onDestroy, sharing the
 * host's loading dialog. A host that is not a ScopedActivity makes the cast throw.
 */
package com.norrefen.livemall

import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

open class ScopedFragment : Fragment(), CoroutineScope by MainScope() {

    open fun subscribe() {}

    val myActivity : ScopedActivity
        get() = requireActivity() as ScopedActivity

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }


    val loadingMask
    get() = myActivity.loadingMask

}
