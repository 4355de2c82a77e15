/*
 * Carries one bank-card record as eleven nullable strings and makes it Parcelable, so Android can
 * pass it in Intents or Bundles. writeToParcel and the Parcel constructor must list the fields in
 * the same order, because a Parcel is read back by position with no field names.
 */
package com.norrefen.livemall.entity

import android.os.Parcel
import android.os.Parcelable

data class BankCardListBean(
    val id: String?,
    val user_id: String?,
    val enc_bank_no: String?,
    val enc_true_name: String?,
    val bank_code: String?,
    val phone: String?,
    val id_card: String?,
    val create_time: String?,
    val update_time: String?,
    val bank_name: String?,
    val logo: String?
) : Parcelable {
    /**
     * Reads the strings by position; a null written by writeToParcel comes back as null, so no
     * field needs a default.
     */
    constructor(parcel: Parcel) : this(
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
        parcel.readString()
    ) {
    }

    /**
     * A new field must go at the same position here and in the Parcel constructor, or every later
     * field shifts by one.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(user_id)
        parcel.writeString(enc_bank_no)
        parcel.writeString(enc_true_name)
        parcel.writeString(bank_code)
        parcel.writeString(phone)
        parcel.writeString(id_card)
        parcel.writeString(create_time)
        parcel.writeString(update_time)
        parcel.writeString(bank_name)
        parcel.writeString(logo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BankCardListBean> {
        override fun createFromParcel(parcel: Parcel): BankCardListBean {
            return BankCardListBean(parcel)
        }

        /**
         * Returns an array of nulls of the given size, which the framework fills when it unparcels
         * an array of these records.
         */
        override fun newArray(size: Int): Array<BankCardListBean?> {
            return arrayOfNulls(size)
        }
    }
}
