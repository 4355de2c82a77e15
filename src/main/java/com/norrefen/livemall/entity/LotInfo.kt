/*
 * Carries one LotInfo record (image, video and creation-time strings, a type and goods, live and
 * merchant ids) through an Android Parcel: writeToParcel writes the fields, and CREATOR rebuilds
 * them through the Parcel constructor.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

data class LotInfo(var imgs:String?, var createtime:String?, var goodsid:Long,
                   var videos:String?, var id:Long, var type:Int,
                   var liveid:Long, var merchid:Long):Parcelable{
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
     * only shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imgs)
        parcel.writeString(createtime)
        parcel.writeLong(goodsid)
        parcel.writeString(videos)
        parcel.writeLong(id)
        parcel.writeInt(type)
        parcel.writeLong(liveid)
        parcel.writeLong(merchid)
    }

    /**
     * Zero, since no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LotInfo> {
        override fun createFromParcel(parcel: Parcel): LotInfo {
            return LotInfo(parcel)
        }

        /**
         * Returns an all-null array of the given size.
         */
        override fun newArray(size: Int): Array<LotInfo?> {
            return arrayOfNulls(size)
        }
    }
}
