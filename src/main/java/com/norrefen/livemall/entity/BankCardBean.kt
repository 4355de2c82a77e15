/*
 * Read-only holder for a bank's name, id, code and logo; every field starts as null and only
 * getters are exposed, so callers must handle null.
 */
package com.norrefen.livemall.entity

class BankCardBean {
    private var bank_name: String? = null
    private var id: String? = null
    private var code: String? = null
    private var logo: String? = null


    fun getBank_name(): String? {
        return bank_name
    }

    fun getId(): String? {
        return id
    }

    fun getCode(): String? {
        return code
    }

    fun getLogo(): String? {
        return logo
    }
}
