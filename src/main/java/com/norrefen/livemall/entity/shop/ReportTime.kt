/*
 * Holds a date label and its time text, and lets the pair be written to and rebuilt from an
 * Android Parcel through the CREATOR companion.
 */
package com.norrefen.livemall.entity.shop

import android.os.Parcel
import android.os.Parcelable

data class ReportTime(
    var dateName: String? = "",
    var times: String
) : Parcelable {
    /**
     * Reads dateName and then times, the same order that writeToParcel writes them; if either side
     * changed its order, each value would land in the other field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dateName)
        parcel.writeString(times)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReportTime> {
        override fun createFromParcel(parcel: Parcel): ReportTime {
            return ReportTime(parcel)
        }

        override fun newArray(size: Int): Array<ReportTime?> {
            return arrayOfNulls(size)
        }
    }
}
