/*
 * Shows and edits the auto-deduct flag of a Merch passed in under the "merch" extra. The checkbox
 * starts from merchinfo.autodeduct. A user toggle writes 1 or 0 back, sends the Merch through
 * MerchVm.updateMerchInfo, and on response sets RESULT_OK with the Merch under "data".
 */
package com.norrefen.livemall.activity.shop

import android.content.Intent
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

class AuctionSettingActivity : BaseActivity() {

    private val vm by lazy { ViewModelProvider(this)[MerchVm::class.java] }

    /**
     * This is a computed getter, so every use reads the extra again; the cast throws if "merch" is
     * missing or is not a Merch.
     */
    private val merch get() = intent.getSerializableExtra("merch") as Merch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_auction_setting)

        findViewById<TextView>(R.id.subject).text = getString(R.string.auctiong_setting)

        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        // Only the value 1 counts as on; 0 or any other value starts the box unchecked.
        findViewById<CheckBox>(R.id.toggle).isChecked = merch.merchinfo.autodeduct == 1

        findViewById<CheckBox>(R.id.toggle).setOnCheckedChangeListener { _, isChecked ->
            // Only react to changes made by the user, not programmatic ones
            if (findViewById<CheckBox>(R.id.toggle).isPressed) {

                merch.merchinfo.autodeduct = if (isChecked) {
                    1
                } else {
                    0
                }

                // The result is set but the screen stays open, so the caller receives "data" when
                // the user leaves. If the ApiObserver block never runs, no result is set.
                vm.updateMerchInfo(merch).observe(this, ApiObserver {
                    setResult(RESULT_OK, Intent().apply {
                        putExtra("data", merch)
                    })
                })
            }
        }
    }
}
