/*
 * Carries a shop's short video between screens as a Parcelable. writeToParcel writes the twelve
 * properties in declaration order, and the Parcel constructor, reached through CREATOR, reads them
 * back by position in that same order. A Parcel stores values without names, so reads and writes
 * must match field by field in both type and position.
 */
package com.norrefen.livemall.entity.shop

import android.os.Parcel
import android.os.Parcelable

/**
 * A shop's short video. good_id is a comma-separated list of the linked goods' ids.
 */
data class Video(
    var id: Long = 0,
    var name: String? = null,
    var img: String? = null,
    var video: String? = null,
    var content: String? = null,
    var good_id: String? = null,
    var category: Int = 0,
    var createtime: String? = null,
    var playnum: Int = 0,
    var catename: String? = null,
    var status: Int = 0,
    var merchid: Long = 0
) : Parcelable {
    /**
     * Reads the long id, five strings, the int category, createtime, the int playnum, catename,
     * the int status, and finally merchid as a long, mirroring writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(img)
        parcel.writeString(video)
        parcel.writeString(content)
        parcel.writeString(good_id)
        parcel.writeInt(category)
        parcel.writeString(createtime)
        parcel.writeInt(playnum)
        parcel.writeString(catename)
        parcel.writeInt(status)
        parcel.writeLong(merchid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel): Video {
            return Video(parcel)
        }

        override fun newArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }
    }
}
