/*
 * Makes a record of id, codes, name, value, remark and state Parcelable so it can be passed
 * through Android parcels. The secondary constructor rebuilds an instance from a Parcel, and
 * writeToParcel flattens one.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

data class OrderDict(
        var id: Long,
        var dict_code: String,
        var code: String,
        var name: String,
        var value: String,
        var remark: String,
        var state: Int
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * shifts every field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(dict_code)
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(value)
        parcel.writeString(remark)
        parcel.writeInt(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so the platform can find it when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<OrderDict> {
        override fun createFromParcel(parcel: Parcel): OrderDict {
            return OrderDict(parcel)
        }

        override fun newArray(size: Int): Array<OrderDict?> {
            return arrayOfNulls(size)
        }
    }
}
