/*
 * Pager adapter that, each time a page is instantiated, gives its fragment a new arguments Bundle
 * holding the page title under "category", replacing whatever arguments the fragment already had.
 */
package com.norrefen.livemall

import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

class FpiAdapter (fm: FragmentManager, pages: FragmentPagerItems) : FragmentPagerItemAdapter(fm, pages) {
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val it = super.instantiateItem(container, position)
        if (it is Fragment) {
            val args = Bundle()
            args.putCharSequence("category", getPageTitle(position))
            it.arguments = args
        }
        return it
    }
}
