/*
 * Holds a single coupon and makes it Parcelable so it can travel inside Good.couponList.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A coupon of a good: rate is the percentage still paid once the total reaches useprice.
 */
data class Coupon(
    var id: Long = 0,
    var useprice: Float = 0f,
    var rate: Float = 0f
) : Parcelable {
    /**
     * Reads id, useprice and rate in the order writeToParcel writes them; changing either side
     * alone would shift every value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readFloat(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeFloat(useprice)
        parcel.writeFloat(rate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Coupon> {
        override fun createFromParcel(parcel: Parcel): Coupon {
            return Coupon(parcel)
        }

        override fun newArray(size: Int): Array<Coupon?> {
            return arrayOfNulls(size)
        }
    }
}
