/*
 * Shows and edits one on/off setting of the merchant passed in the "merch" intent extra. The
 * toggle mirrors merchinfo.level_open, and a user tap writes the new value back through
 * MerchVm.updateMerchInfo. The updated merch is then put in the activity result, so the caller
 * gets it when the screen closes.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Merch
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.MerchVm
import android.content.Intent

class OfferConditionActivity : BaseActivity() {
    private val vm by lazy { ViewModelProvider(this).get(MerchVm::class.java) }
    private val merch: Merch
        get() = intent.getSerializableExtra("merch") as Merch
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_setting)
        findViewById<TextView>(R.id.subject).text = getString(R.string.offer_condition)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        // level_open 1 shows as checked and any other value as unchecked; this runs before the
        // listener below is attached.
        findViewById<CheckBox>(R.id.toggle).isChecked = merch.merchinfo.level_open == 1
        findViewById<CheckBox>(R.id.toggle).setOnCheckedChangeListener { view, checked ->
            // Only react to changes made by the user, not to the initial setChecked call
            if (findViewById<CheckBox>(R.id.toggle).isPressed) {
                merch.merchinfo.level_open = if (checked) 1 else 0
                vm.updateMerchInfo(merch)
                    .observe(this, ApiObserver {
                        val intent = Intent()
                        intent.putExtra("data", merch)
                        // There is no finish here, so the stored result reaches the caller only
                        // when the user leaves through the back button.
                        setResult(RESULT_OK, intent)
                    })
            }

        }
    }
}
