/*
 * Holds a banner picture and its shop id, and can be sent through Intents or Bundles.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A banner picture. A non-blank merchid is the shop it opens.
 */
data class Carousel(
    var pic: String? = null,
    var merchid: String? = null
) : Parcelable {
    /**
     * Reads the fields in the exact order writeToParcel writes them. Both are nullable strings, so
     * a null survives the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pic)
        parcel.writeString(merchid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Carousel> {
        override fun createFromParcel(parcel: Parcel): Carousel {
            return Carousel(parcel)
        }

        override fun newArray(size: Int): Array<Carousel?> {
            return arrayOfNulls(size)
        }
    }
}
