package com.norrefen.livemall.fragment.shop

import com.norrefen.livemall.BaseFragment
import com.norrefen.livemall.R

/**
 * The shop side's home tab. MainActivity never shows it: tapping home hands off to MainAct's home
 * and closes the shop side.
 */
class HomeFragment : BaseFragment() {
    override fun getLayoutRes() = R.layout.layout_empty
}
