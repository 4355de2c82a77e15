package com.norrefen.livemall.entity

/**
 * The express companies.
 */
data class CompanyList(
    var list: List<ExpressCompany> = emptyList()
)
