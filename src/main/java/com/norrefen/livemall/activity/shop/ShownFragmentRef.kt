/*
 * Wraps MainActivity's mShownFragment as a mutable property reference bound to one activity,
 * reading and writing the field through that receiver.
 */
package com.norrefen.livemall.activity.shop

import androidx.fragment.app.Fragment

import kotlin.jvm.internal.MutablePropertyReference0

internal class ShownFragmentRef(activity: MainActivity) : MutablePropertyReference0(activity) {
    override fun get() = (receiver as MainActivity).mShownFragment

    override fun getOwner() = MainActivity::class

    override val name get() = "mShownFragment"

    /**
     * Matches the JVM getter of the Fragment-typed field.
     */
    override fun getSignature() = "getMShownFragment()Landroidx/fragment/app/Fragment;"

    override fun set(value: Any?) {
        (receiver as MainActivity).mShownFragment = value as Fragment
    }

}
