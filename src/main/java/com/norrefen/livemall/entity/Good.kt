/*
 * Holds one record shared by goods, live rooms and videos, with a Parcelable implementation
 * written by hand. The secondary constructor and writeToParcel walk the same field list in the
 * same order, and each read call must match its write call in type. Nested lists are written
 * through the Parcelable creators of Coupon, Auction and OrderDict. tempGood gives a fresh blank
 * instance for screens that fill in only an id.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A good, and also a live room or video in the mixed lists; each endpoint fills only some fields.
 * lmCouponsList holds the coupons as JSON text, which the screens parse into couponList.
 */
data class Good(
    var id: Long = 0,
    var goodid: Long = 0,
    var name: String? = null,
    var goodname: String? = null,
    var videoname: String? = null,
    var livename: String? = null,
    var price: String? = null,
    var goodprice: String? = null,
    var nowprice: String? = null,
    var startprice: String? = null,
    var stepprice: String? = null,
    var marketprice: String? = null,
    var productprice: String? = null,
    var chipped_price: String? = null,
    var img: String? = null,
    var goodimg: String? = null,
    var thumb: String? = null,
    var thumbimg: String? = null,
    var liveimg: String? = null,
    var video: String? = null,
    var type: String? = null,
    var showtype: String? = null,
    var state: Int = 0,
    var resttime: String? = null,
    var resttimes: Long = 0,
    var merchid: Long = 0,
    var merch_id: Long = 0,
    var liveid: Long = 0,
    var storename: String? = null,
    var store_name: String? = null,
    var avatar: String? = null,
    var nickname: String? = null,
    var levelcode: String? = null,
    var imid: String? = null,
    var watchnum: Int = 0,
    var playnum: Int = 0,
    var bidsnum: Int? = null,
    var buy_num: Int = 0,
    var num: Int = 0,
    var isbuynum: Int = 0,
    var chipped_num: Int = 0,
    var live: Int = 0,
    // Its setter would be setLive, the same as live's: named apart on the JVM.
    @set:JvmName("setIsLive") var isLive: Int = 0,
    var isstart: Int = 0,
    var isfav: String? = null,
    var isfollow: String? = null,
    var isauction: Int = 0,
    var isdirect: Int = 0,
    var isquality: Int = 0,
    var isoem: Int = 0,
    var refund: Int = 0,
    var postage: Int = 0,
    var category: String? = null,
    var material: String? = null,
    var spec: String? = null,
    var weight: String? = null,
    var description: String? = null,
    var content: String? = null,
    var createtime: String? = null,
    var creattime: String? = null,
    var lmCouponsList: String? = null,
    var couponList: List<Coupon>? = null,
    var auctionlist: List<Auction>? = null,
    var sharedict: List<OrderDict>? = null
) : Parcelable {
    // Each read here mirrors the matching write in writeToParcel, so adding, removing or
    // reordering a field means changing both places in step. A mismatch does not fail at once; it
    // makes later fields come back with the wrong values.
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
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
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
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
        parcel.readString(),
        parcel.createTypedArrayList(Coupon.CREATOR),
        parcel.createTypedArrayList(Auction.CREATOR),
        parcel.createTypedArrayList(OrderDict.CREATOR)
    )

    // The write order is the contract for the constructor above.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(goodid)
        parcel.writeString(name)
        parcel.writeString(goodname)
        parcel.writeString(videoname)
        parcel.writeString(livename)
        parcel.writeString(price)
        parcel.writeString(goodprice)
        parcel.writeString(nowprice)
        parcel.writeString(startprice)
        parcel.writeString(stepprice)
        parcel.writeString(marketprice)
        parcel.writeString(productprice)
        parcel.writeString(chipped_price)
        parcel.writeString(img)
        parcel.writeString(goodimg)
        parcel.writeString(thumb)
        parcel.writeString(thumbimg)
        parcel.writeString(liveimg)
        parcel.writeString(video)
        parcel.writeString(type)
        parcel.writeString(showtype)
        parcel.writeInt(state)
        parcel.writeString(resttime)
        parcel.writeLong(resttimes)
        parcel.writeLong(merchid)
        parcel.writeLong(merch_id)
        parcel.writeLong(liveid)
        parcel.writeString(storename)
        parcel.writeString(store_name)
        parcel.writeString(avatar)
        parcel.writeString(nickname)
        parcel.writeString(levelcode)
        parcel.writeString(imid)
        parcel.writeInt(watchnum)
        parcel.writeInt(playnum)
        // writeValue puts a type tag before the value, which lets a null bidsnum be written and is
        // read back by readValue.
        parcel.writeValue(bidsnum)
        parcel.writeInt(buy_num)
        parcel.writeInt(num)
        parcel.writeInt(isbuynum)
        parcel.writeInt(chipped_num)
        parcel.writeInt(live)
        // isLive is written right after live, matching the read order, and is kept as its own
        // field despite the shared setter name.
        parcel.writeInt(isLive)
        parcel.writeInt(isstart)
        parcel.writeString(isfav)
        parcel.writeString(isfollow)
        parcel.writeInt(isauction)
        parcel.writeInt(isdirect)
        parcel.writeInt(isquality)
        parcel.writeInt(isoem)
        parcel.writeInt(refund)
        parcel.writeInt(postage)
        parcel.writeString(category)
        parcel.writeString(material)
        parcel.writeString(spec)
        parcel.writeString(weight)
        parcel.writeString(description)
        parcel.writeString(content)
        parcel.writeString(createtime)
        parcel.writeString(creattime)
        // The raw JSON text is sent along with the parsed couponList below, so a receiver gets
        // both without parsing again.
        parcel.writeString(lmCouponsList)
        // A null list is written as a length of -1, which createTypedArrayList reads back as null.
        parcel.writeTypedList(couponList)
        parcel.writeTypedList(auctionlist)
        parcel.writeTypedList(sharedict)
    }

    // 0 means none of the fields is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // The companion is named CREATOR so that Android's Parcel lookup finds it as the static
    // CREATOR field.
    companion object CREATOR : Parcelable.Creator<Good> {
        /**
         * A new, empty Good each time, for pages opened with only an id.
         */
        val tempGood: Good
            get() = Good()

        override fun createFromParcel(parcel: Parcel): Good {
            return Good(parcel)
        }

        override fun newArray(size: Int): Array<Good?> {
            return arrayOfNulls(size)
        }
    }
}
