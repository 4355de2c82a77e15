/*
 * Pairs a name with an integer growth_value; data-class equality compares both.
 */
package com.norrefen.livemall.entity

data class Growth(var name: String, var growth_value: Int)
