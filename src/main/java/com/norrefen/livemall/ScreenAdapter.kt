/*
 * Single-flag contract; ScopedActivity always returns true.
 */
package com.norrefen.livemall

interface ScreenAdapter {
    fun isRequired(): Boolean
}
