/*
 * Carries a listed shop between Android components as a Parcelable. writeToParcel writes the ten
 * fields in declaration order, and the Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back in that same order. A Parcel stores values without
 * names, so the two sides must match field by field in position and type. Adding a property means
 * adding a write and a read at the same place in both lists.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A shop in a list. goodlist holds the shop's goods as JSON text, which the adapters parse.
 */
data class Shop(
    var id: Long = 0,
    var avatar: String? = null,
    var store_name: String? = null,
    var goodlist: String? = null,
    var isoem: Int = 0,
    var isquality: Int = 0,
    var isauction: Int = 0,
    var isdirect: Int = 0,
    var refund: Int = 0,
    var postage: Int = 0
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes: id as a long, then three strings, then six
     * ints. A read of the wrong type here would shift every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(avatar)
        parcel.writeString(store_name)
        parcel.writeString(goodlist)
        parcel.writeInt(isoem)
        parcel.writeInt(isquality)
        parcel.writeInt(isauction)
        parcel.writeInt(isdirect)
        parcel.writeInt(refund)
        parcel.writeInt(postage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR to unpack a Shop from an Intent or
     * Bundle.
     */
    companion object CREATOR : Parcelable.Creator<Shop> {
        override fun createFromParcel(parcel: Parcel): Shop {
            return Shop(parcel)
        }

        override fun newArray(size: Int): Array<Shop?> {
            return arrayOfNulls(size)
        }
    }
}
