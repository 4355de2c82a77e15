package com.norrefen.livemall.widget.swipe

import android.view.View
import com.norrefen.livemall.widget.swipe.easy.EasySwipeMenuLayout

/**
 * Closes swipe menus of list rows (rows are EasySwipeMenuLayouts).
 */
object SwipeView {
    /**
     * Scrolls back the row that holds [view], e.g. after its delete button was tapped.
     */
    @JvmStatic
    fun closeMenu(view: View) {
        var v: View? = view
        while (v != null && v !is EasySwipeMenuLayout) v = v.parent as? View
        v?.scrollTo(0, 0)
    }
}
