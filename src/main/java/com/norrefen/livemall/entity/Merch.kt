/*
 * Holds the shop page data shown to buyers, with a hand-written Parcelable implementation. The
 * secondary constructor and writeToParcel must list the same fields in the same order and types.
 * The three nullable counts use value encoding so that null survives, and the banner list goes
 * through Carousel's creator. tmpMerch gives a blank instance for the caller to fill.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A shop's page as buyers see it.
 */
data class Merch(
    var id: Long = 0,
    var imid: String? = null,
    var avatar: String? = null,
    var store_name: String? = null,
    var isfollow: String? = null,
    var margin: String? = null,
    var merchscore: String? = null,
    var focusnum: Int? = null,
    var goodper: String? = null,
    var successper: String? = null,
    var backper: String? = null,
    var auctiongoodnum: Int? = null,
    var pricegoodnum: Int? = null,
    var isauction: Int = 0,
    var isdirect: Int = 0,
    var isquality: Int = 0,
    var isoem: Int = 0,
    var lideshowlist: List<Carousel>? = null
) : Parcelable {
    /**
     * Mirrors writeToParcel field by field; the three readValue calls match the three writeValue
     * calls for focusnum, auctiongoodnum and pricegoodnum.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(Carousel.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(imid)
        parcel.writeString(avatar)
        parcel.writeString(store_name)
        parcel.writeString(isfollow)
        parcel.writeString(margin)
        parcel.writeString(merchscore)
        // writeValue is needed because focusnum is Int?, and readInt could not tell a null from a
        // number.
        parcel.writeValue(focusnum)
        parcel.writeString(goodper)
        parcel.writeString(successper)
        parcel.writeString(backper)
        parcel.writeValue(auctiongoodnum)
        parcel.writeValue(pricegoodnum)
        parcel.writeInt(isauction)
        parcel.writeInt(isdirect)
        parcel.writeInt(isquality)
        parcel.writeInt(isoem)
        // A null lideshowlist is written as length -1 and comes back as null from
        // createTypedArrayList.
        parcel.writeTypedList(lideshowlist)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the class's static CREATOR field; tmpMerch lives here
     * as a getter and builds a new Merch on every access.
     */
    companion object CREATOR : Parcelable.Creator<Merch> {
        /**
         * A new, empty Merch each time, filled by the caller before it is passed on.
         */
        val tmpMerch: Merch
            get() = Merch()

        override fun createFromParcel(parcel: Parcel): Merch {
            return Merch(parcel)
        }

        override fun newArray(size: Int): Array<Merch?> {
            return arrayOfNulls(size)
        }
    }
}
