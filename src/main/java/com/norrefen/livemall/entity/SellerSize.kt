/*
 * Holds six integer counts for a seller and makes them Parcelable so an instance can be put in a
 * Bundle or Intent. The parcel constructor reads back, in the same order, the six ints that
 * writeToParcel writes.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * <p>
 * 商家交易、售后数量
 * <p>
 */
data class SellerSize(
    var obligation_size:Int,
    var hCategoryId:Int,
    var pending_size:Int,
    var dispatched_size:Int,
    var post_sale_size:Int,
    var finished_size:Int
) :Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()) {
    }

    /**
     * The write order must match the read order in the parcel constructor exactly, or values land
     * in the wrong fields, for example pending_size and dispatched_size swapping.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(obligation_size)
        parcel.writeInt(hCategoryId)
        parcel.writeInt(pending_size)
        parcel.writeInt(dispatched_size)
        parcel.writeInt(post_sale_size)
        parcel.writeInt(finished_size)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through the static CREATOR field to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<SellerSize> {
        override fun createFromParcel(parcel: Parcel): SellerSize {
            return SellerSize(parcel)
        }

        override fun newArray(size: Int): Array<SellerSize?> {
            return arrayOfNulls(size)
        }
    }
}
