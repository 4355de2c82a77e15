package com.norrefen.livemall.entity

/**
 * The buyer's balance (credit2, in yuan) with the cards it can be withdrawn to. The commission log
 * reuses the type, one entry per line.
 */
data class AmountBean(
    var credit2: Double,
    var openId: String?,
    var bankList: ArrayList<BankCard>?
) {
    /**
     * A withdrawal target: a bound card, or a row the screen adds itself ("微信" for the wallet,
     * "新卡" for adding a card). isCheck marks the row picked in the list.
     */
    data class BankCard(
        var bank_code: String?,
        var update_time: String?,
        var create_time: String?,
        var user_id: String?,
        var phone: String?,
        var enc_true_name: String?,
        var enc_bank_no: String?,
        var id_card: String?,
        var bank_name: String?,
        var logo: String?,
        var id: String?,
        var isCheck: Boolean
    )
}
