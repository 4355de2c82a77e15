/*
 * Carries one chipped order's goods, store, price, status and lot list, and lets Android pass it
 * between components as a Parcelable. The secondary constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. The CREATOR companion is what the
 * platform calls to rebuild instances or arrays.
 */
package com.norrefen.livemall.entity.shop

import android.os.Parcel
import android.os.Parcelable

import com.norrefen.livemall.entity.LotInfo

data class ChippedOrder(
    var id: Long,
    var merchid: Long,
    var goodid: Long,
    var goodname: String,
    var material: String,
    var thumb: String,
    var lots_status: Int,
    var orderid: String,
    var price: String,
    var chippedtime: String?,
    var store_name: String,
    var status: Int,
    var lotinfo: List<LotInfo>?
) : Parcelable {

    /**
     * Each !! throws NullPointerException if a null string was read. Only chippedtime may be null,
     * and lotinfo comes back null when a null list was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.createTypedArrayList(LotInfo.CREATOR)
    ) {
    }

    /**
     * This write order is the parcel layout, so any new field goes at the same position in the
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(merchid)
        parcel.writeLong(goodid)
        parcel.writeString(goodname)
        parcel.writeString(material)
        parcel.writeString(thumb)
        parcel.writeInt(lots_status)
        parcel.writeString(orderid)
        parcel.writeString(price)
        parcel.writeString(chippedtime)
        parcel.writeString(store_name)
        parcel.writeInt(status)
        parcel.writeTypedList(lotinfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR because Android finds this static field by that name when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ChippedOrder> {
        override fun createFromParcel(parcel: Parcel): ChippedOrder {
            return ChippedOrder(parcel)
        }

        override fun newArray(size: Int): Array<ChippedOrder?> {
            return arrayOfNulls(size)
        }
    }
}
