/*
 * Callback MaterialAdapter fires after each checkbox change.
 */
package com.norrefen.livemall.adapter

import android.widget.CompoundButton

interface OnItemCheckedChangeListener {
    fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean)
}
