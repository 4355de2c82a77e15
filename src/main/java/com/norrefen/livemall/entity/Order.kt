/*
 * Holds a buyer's order and passes it between screens as a Parcelable. id is a numeric Long, while
 * orderid is the text order number, and both are carried. The constructor and writeToParcel keep
 * one shared field order, and sharedict is nested through OrderDict's creator. ReturnInfo embeds
 * an Order and writes it through this implementation.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A buyer's order. goodprice is the amount to pay, as text; orderid is the order number the pay
 * endpoints take.
 */
data class Order(
    var id: Long = 0,
    var orderid: String? = null,
    var goodname: String? = null,
    var thumb: String? = null,
    var spec: String? = null,
    var goodnum: Int = 0,
    var goodprice: String? = null,
    var status: Int = 0,
    var backstatus: Int = 0,
    var backprice: String? = null,
    var reason: String? = null,
    var commentstatus: Int = 0,
    var type: Int = 0,
    var store_name: String? = null,
    var merchid: Long = 0,
    var merchimid: String? = null,
    var material: String? = null,
    var lot_no: String? = null,
    var postage: Int = 0,
    var refund: Int = 0,
    var isauction: Int = 0,
    var isdirect: Int = 0,
    var isoem: Int = 0,
    var isquality: Int = 0,
    var sharedict: List<OrderDict>? = null
) : Parcelable {
    /**
     * The reads must follow writeToParcel exactly, field by field; for example merchid is read as
     * a Long between store_name and merchimid, as it is written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(OrderDict.CREATOR)
    )

    /**
     * Every nullable field here is a String or a list, which writeString and writeTypedList both
     * accept as null; the Int and Long fields are non-null, so writeInt and writeLong fit.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(orderid)
        parcel.writeString(goodname)
        parcel.writeString(thumb)
        parcel.writeString(spec)
        parcel.writeInt(goodnum)
        parcel.writeString(goodprice)
        parcel.writeInt(status)
        parcel.writeInt(backstatus)
        parcel.writeString(backprice)
        parcel.writeString(reason)
        parcel.writeInt(commentstatus)
        parcel.writeInt(type)
        parcel.writeString(store_name)
        parcel.writeLong(merchid)
        parcel.writeString(merchimid)
        parcel.writeString(material)
        parcel.writeString(lot_no)
        parcel.writeInt(postage)
        parcel.writeInt(refund)
        parcel.writeInt(isauction)
        parcel.writeInt(isdirect)
        // isoem is written before isquality, which is the reverse of their declaration order; the
        // constructor reads in this same order, so the pair stays matched.
        parcel.writeInt(isoem)
        parcel.writeInt(isquality)
        // A null sharedict is written as -1 and read back as null.
        parcel.writeTypedList(sharedict)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcel looks for a static field named CREATOR, and the companion provides it.
     */
    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel): Order {
            return Order(parcel)
        }

        override fun newArray(size: Int): Array<Order?> {
            return arrayOfNulls(size)
        }
    }
}
