/*
 * Carries a return request from one screen to the next as a Parcelable, with the whole Order
 * nested inside. Every field is non-null, and the read side turns a missing value into a default
 * instead of a null.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A return request filled in on one screen and submitted on the next. photo is a comma-separated
 * list of picture urls.
 */
data class ReturnInfo(
    var order: Order = Order(),
    var type: Int = 0,
    var cause: String = "",
    var detail: String = "",
    var photo: String = ""
) : Parcelable {
    /**
     * The !! relies on writeToParcel always writing a non-null order; each ?: "" keeps the String
     * fields non-null even if a null came back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Order::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable records the class name before the Order's own fields; readParcelable
        // uses that name with Order's class loader to rebuild it.
        parcel.writeParcelable(order, flags)
        parcel.writeInt(type)
        parcel.writeString(cause)
        parcel.writeString(detail)
        parcel.writeString(photo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReturnInfo> {
        override fun createFromParcel(parcel: Parcel): ReturnInfo {
            return ReturnInfo(parcel)
        }

        override fun newArray(size: Int): Array<ReturnInfo?> {
            return arrayOfNulls(size)
        }
    }
}
