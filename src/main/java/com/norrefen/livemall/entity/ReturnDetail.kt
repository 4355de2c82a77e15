/*
 * Holds a return request's details and passes them between screens as a Parcelable. The two flags
 * are written as single bytes, and all other fields are nullable strings, written and read in
 * declaration order.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A return request's details. imgs is a comma-separated list of picture urls; sn, expressname and
 * express are the return shipment, null until the buyer has entered it.
 */
data class ReturnDetail(
    var isshowexpress: Boolean = false,
    var isedit: Boolean = false,
    var name: String? = null,
    var mobile: String? = null,
    var address: String? = null,
    var thumb: String? = null,
    var goodname: String? = null,
    var spec: String? = null,
    var price: String? = null,
    var num: String? = null,
    var reason: String? = null,
    var text: String? = null,
    var imgs: String? = null,
    var sn: String? = null,
    var expressname: String? = null,
    var express: String? = null,
    var remark: String? = null
) : Parcelable {
    /**
     * Each Boolean is read back from a single byte, where any nonzero value is true; this matches
     * the 1 or 0 that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are written as bytes, 1 for true and 0 for false; the two flags must stay first
        // to line up with the constructor.
        parcel.writeByte(if (isshowexpress) 1 else 0)
        parcel.writeByte(if (isedit) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(mobile)
        parcel.writeString(address)
        parcel.writeString(thumb)
        parcel.writeString(goodname)
        parcel.writeString(spec)
        parcel.writeString(price)
        parcel.writeString(num)
        parcel.writeString(reason)
        parcel.writeString(text)
        parcel.writeString(imgs)
        parcel.writeString(sn)
        parcel.writeString(expressname)
        // writeString accepts null, so sn, expressname and express can still be null when sent.
        parcel.writeString(express)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReturnDetail> {
        override fun createFromParcel(parcel: Parcel): ReturnDetail {
            return ReturnDetail(parcel)
        }

        override fun newArray(size: Int): Array<ReturnDetail?> {
            return arrayOfNulls(size)
        }
    }
}
