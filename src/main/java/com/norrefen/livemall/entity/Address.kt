/*
 * Holds one address record and can be passed through an Android Parcel. The Parcel constructor and
 * writeToParcel must handle the fields in the same order and with matching types, and CREATOR is
 * how Android rebuilds instances. A new Address starts with id and status set to -1.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

data class Address(
    var realname: String? = null,
    var mobile: String? = null,
    var province: String? = null,
    var city: String? = null,
    var district: String? = null,
    var address_info: String? = null,
    var address: String? = null,
    var id: Long = -1,
    var is_default: Boolean? = false,
    var name: String? = null,
    var status: Int = -1
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change to one must be
     * made in the other.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(realname)
        parcel.writeString(mobile)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(address_info)
        parcel.writeString(address)
        parcel.writeLong(id)
        // writeValue stores a type tag along with the value, which lets a null Boolean be written
        // and then read back with readValue.
        parcel.writeValue(is_default)
        parcel.writeString(name)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field to recreate Address objects and arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }
}
