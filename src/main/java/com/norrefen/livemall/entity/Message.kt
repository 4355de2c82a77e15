/*
 * Holds one message record and implements Parcelable so it can be written into and rebuilt from a
 * Parcel; writeToParcel flattens the six fields, and CREATOR rebuilds an instance through the
 * Parcel constructor, so both must keep the same field order.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

data class Message(
    var site_name: String?,
    var createtime: String?,
    var sendid: Long,
    var logo: String?,
    var type: Int,
    var content: String?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    constructor(parcel: Parcel) : this(
        site_name = parcel.readString(),
        createtime = parcel.readString(),
        sendid = parcel.readLong(),
        logo = parcel.readString(),
        type = parcel.readInt(),
        content = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(site_name)
        parcel.writeString(createtime)
        parcel.writeLong(sendid)
        parcel.writeString(logo)
        parcel.writeInt(type)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            return Message(parcel)
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }
}
