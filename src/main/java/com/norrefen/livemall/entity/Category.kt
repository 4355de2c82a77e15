package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A category of goods, lives, videos, shops or help topics. The screens build extra tabs such as
 * Category("热门", -2) in front of the server's list.
 */
data class Category(
    var name: String? = null,
    var id: Int = 0,
    var pic: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(id)
        parcel.writeString(pic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            return Category(parcel)
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }
}
