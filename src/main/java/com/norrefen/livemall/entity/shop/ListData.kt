/*
 * Wraps a generic list in one mutable field, for any element type.
 */
package com.norrefen.livemall.entity.shop

data class ListData<T>(
    var list: List<T>
)
