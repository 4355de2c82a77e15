/*
 * Carries a shop-side order between screens as a Parcelable. ListFragment passes it to the order
 * detail screen this way. writeToParcel and the Parcel constructor handle the fourteen fields in
 * the same order and with the same types, and they must be kept in step.
 */
package com.norrefen.livemall.entity.shop

import android.os.Parcel
import android.os.Parcelable

/**
 * An order as the shop sees it. backstatus is text: "0" none, "1" refund asked, "2" refunded.
 */
data class Order(
    var id: Long = 0,
    var orderid: String? = null,
    var title: String? = null,
    var goodname: String? = null,
    var thumb: String = "",
    var spec: String? = null,
    var goodnum: Int = 0,
    var goodprice: String? = null,
    var realpayprice: String? = null,
    var type: Int = 0,
    var status: Int = 0,
    var backstatus: String? = null,
    var avatar: String? = null,
    var nickname: String? = null
) : Parcelable {
    /**
     * thumb is non-null in Kotlin, but readString is typed nullable, so the elvis turns a missing
     * value into an empty string. The other strings stay nullable as declared. The read order
     * otherwise mirrors writeToParcel: a long, then strings, with ints for goodnum, type and
     * status.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(orderid)
        parcel.writeString(title)
        parcel.writeString(goodname)
        // thumb is never null here, so it always comes back as a real string.
        parcel.writeString(thumb)
        parcel.writeString(spec)
        parcel.writeInt(goodnum)
        parcel.writeString(goodprice)
        parcel.writeString(realpayprice)
        parcel.writeInt(type)
        parcel.writeInt(status)
        parcel.writeString(backstatus)
        parcel.writeString(avatar)
        parcel.writeString(nickname)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
