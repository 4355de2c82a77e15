/*
 * Holds one auction entry and can be passed through an Android Parcel. It reads and writes its
 * fields in declaration order, and CREATOR is how instances are rebuilt.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

data class Auction(
    var id: Long,
    var avatar: String?,
    var nickname: String?,
    var goodid: Long,
    var memberid: Long,
    var price: String?,
    var status: String?,
    var createtime: String?
) : Parcelable {
    /**
     * Each read must match the write in writeToParcel in both position and type: three longs split
     * across positions 1, 4 and 5, with strings in the rest.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * If fields are added or reordered here, the Parcel constructor must follow, or later fields
     * will be read from the wrong place.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(avatar)
        parcel.writeString(nickname)
        parcel.writeLong(goodid)
        parcel.writeLong(memberid)
        parcel.writeString(price)
        parcel.writeString(status)
        parcel.writeString(createtime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field to rebuild Auction objects and to size arrays of
     * them.
     */
    companion object CREATOR : Parcelable.Creator<Auction> {
        override fun createFromParcel(parcel: Parcel): Auction {
            return Auction(parcel)
        }

        override fun newArray(size: Int): Array<Auction?> {
            return arrayOfNulls(size)
        }
    }
}
