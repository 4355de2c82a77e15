/*
 * Holds an admin's numeric id, name and avatar string and makes them Parcelable; the Parcel
 * constructor reads the fields back in the same order that writeToParcel writes them.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

data class AdminInfo(var adminid: Int,var adminname: String,var adminavatar: String) : Parcelable {
    /**
     * Both string reads are forced non-null, so a parcel that carries a null for either one throws
     * a NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(adminid)
        parcel.writeString(adminname)
        parcel.writeString(adminavatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdminInfo> {
        override fun createFromParcel(parcel: Parcel): AdminInfo {
            return AdminInfo(parcel)
        }

        override fun newArray(size: Int): Array<AdminInfo?> {
            return arrayOfNulls(size)
        }
    }
}
