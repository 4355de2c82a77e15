/*
 * Carries a shop's product between screens as a Parcelable. writeToParcel writes all thirty-three
 * properties in declaration order, and the Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back by position in that same order. The two lists must
 * therefore match field by field in both position and type (long, string or int). The companion
 * also hands out a fresh Good for a product being added.
 */
package com.norrefen.livemall.entity.shop

import android.os.Parcel
import android.os.Parcelable

/**
 * A shop's product. warehouse is a comma-separated list of warehouse ids and thumbs one of picture
 * urls; ischipped is "1" for a joint-purchase product.
 */
data class Good(
    var id: Long = 0,
    var mer_id: Long = 0,
    var title: String? = null,
    var sn: String? = null,
    var type: Int = 0,
    var state: Int = 0,
    var category_id: Int = 0,
    var catename: String? = null,
    var thumb: String? = null,
    var thumbs: String? = null,
    var place: String? = null,
    var spec: String? = null,
    var material: String? = null,
    var weight: String? = null,
    var description: String? = null,
    var stock: Int = 0,
    var sale_num: Int = 0,
    var warehouse: String? = null,
    var warehouse_str: String? = null,
    var productprice: String? = null,
    var marketprice: String? = null,
    var startprice: String? = null,
    var stepprice: String? = null,
    var delaytime: String? = null,
    var auction_start_time: String? = null,
    var auction_end_time: String? = null,
    var auction_start_time_str: String? = null,
    var auction_end_time_str: String? = null,
    var freeshipping: Int = 0,
    var expressprice: String? = null,
    var ischipped: String? = null,
    var chipped_num: String? = null,
    var chipped_price: String? = null
) : Parcelable {
    /**
     * Positional read: two longs (id, mer_id), two strings, three ints (type, state, category_id),
     * eight strings, two ints (stock, sale_num), eleven strings, one int (freeshipping), then four
     * strings. Any change must mirror writeToParcel, or every later field is read as the wrong
     * value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Null strings are written as well, and readString gives them back as null, so the nullable
     * String fields keep their nulls across the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(mer_id)
        parcel.writeString(title)
        parcel.writeString(sn)
        parcel.writeInt(type)
        parcel.writeInt(state)
        parcel.writeInt(category_id)
        parcel.writeString(catename)
        parcel.writeString(thumb)
        parcel.writeString(thumbs)
        parcel.writeString(place)
        parcel.writeString(spec)
        parcel.writeString(material)
        parcel.writeString(weight)
        parcel.writeString(description)
        parcel.writeInt(stock)
        parcel.writeInt(sale_num)
        parcel.writeString(warehouse)
        parcel.writeString(warehouse_str)
        parcel.writeString(productprice)
        parcel.writeString(marketprice)
        parcel.writeString(startprice)
        parcel.writeString(stepprice)
        parcel.writeString(delaytime)
        parcel.writeString(auction_start_time)
        parcel.writeString(auction_end_time)
        parcel.writeString(auction_start_time_str)
        parcel.writeString(auction_end_time_str)
        parcel.writeInt(freeshipping)
        parcel.writeString(expressprice)
        parcel.writeString(ischipped)
        parcel.writeString(chipped_num)
        parcel.writeString(chipped_price)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Good> {
        /**
         * A new, empty Good each time, the starting point of a product being added.
         */
        val tempGood: Good
            get() = Good()

        /**
         * Called by the framework when unpacking a Good; it delegates to the positional
         * constructor.
         */
        override fun createFromParcel(parcel: Parcel): Good {
            return Good(parcel)
        }

        /**
         * Gives an array of nulls that the framework fills when it unpacks an array of Goods.
         */
        override fun newArray(size: Int): Array<Good?> {
            return arrayOfNulls(size)
        }
    }
}
