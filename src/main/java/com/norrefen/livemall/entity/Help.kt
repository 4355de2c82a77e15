/*
 * Holds one Help record; createAt and updateAt stay raw strings, not parsed dates.
 */
package com.norrefen.livemall.entity

data class Help(var id: Int, var hCategoryId: Int, var title: String, var content: String, var state: Int,
                var sort: Int, var createAt: String, var updateAt: String)
