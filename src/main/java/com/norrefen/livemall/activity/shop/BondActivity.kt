/*
 * Shows the shop bond settings layout, sets its title from a string resource and closes when the
 * back view is tapped.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Merch
import com.norrefen.livemall.viewmodel.shop.MerchVm
import kotlinx.android.synthetic.main.activity_bond_setting.*

class BondActivity: BaseActivity() {

    private val vm by lazy { ViewModelProvider(this).get(MerchVm::class.java) }
    // Read from the launching intent's "merch" extra on every access; the cast fails if that extra
    // is absent or is not a Merch.
    private val merch: Merch
        get() = intent.getSerializableExtra("merch") as Merch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bond_setting)
        subject.text = getString(R.string.shop_bond)
        back.setOnClickListener { finish() }
    }
}
