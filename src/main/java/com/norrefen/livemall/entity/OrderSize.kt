/*
 * Carries nine order counts as a Parcelable, so it can be passed between Android components. A
 * Parcel is rebuilt by reading ints back in exactly the order writeToParcel wrote them.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

data class OrderSize(
        var ordersizefalse: Int,
        var ordersize1: Int,
        val ordersizecount: Int,
        var ordersize2: Int,
        var ordersize0: Int,
        var ordersize5: Int,
        var ordersize6: Int,
        var ordersize3: Int,
        var ordersize4: Int) : Parcelable {
    /**
     * Reads the nine ints by position into the primary constructor, so the read order must match
     * the write order.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    /**
     * Writes the fields in declaration order; reordering them here alone would shift each value
     * into a neighbouring field on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordersizefalse)
        parcel.writeInt(ordersize1)
        parcel.writeInt(ordersizecount)
        parcel.writeInt(ordersize2)
        parcel.writeInt(ordersize0)
        parcel.writeInt(ordersize5)
        parcel.writeInt(ordersize6)
        parcel.writeInt(ordersize3)
        parcel.writeInt(ordersize4)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object by the name CREATOR to unparcel instances.
     */
    companion object CREATOR : Parcelable.Creator<OrderSize> {
        override fun createFromParcel(parcel: Parcel): OrderSize {
            return OrderSize(parcel)
        }

        override fun newArray(size: Int): Array<OrderSize?> {
            return arrayOfNulls(size)
        }
    }
}
