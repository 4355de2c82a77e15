/*
 * Shows the fixed contact screen from act_contract with a literal title and a back button that
 * closes the activity.
 */
package com.norrefen.livemall.activity

import android.os.Bundle

import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity

import kotlinx.android.synthetic.main.act_contract.*

class ContractAct : ScopedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_contract)
        subject.text = "联系我们"
        back.setOnClickListener { finish() }
    }
}
