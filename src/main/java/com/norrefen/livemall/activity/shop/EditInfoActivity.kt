/*
 * Lets the user edit one contact field of a Merch passed in the intent: the link when the "type"
 * extra is "link", otherwise the mobile number. Save writes the input into that field, sends the
 * Merch through MerchVm.updateMerchInfo, and, once the observer's lambda runs, returns the Merch
 * as "data" with RESULT_OK. Back and cancel return RESULT_CANCELED without saving.
 */
package com.norrefen.livemall.activity.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Merch
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.MerchVm
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.act_nickname.*

class EditInfoActivity : BaseActivity(), View.OnClickListener {

    private val vm by lazy {
        ViewModelProvider(this).get(MerchVm::class.java)
    }

    // Null when the extra is absent, which falls through to the mobile-number case everywhere
    // below.
    private val type get() = intent.getStringExtra("type")

    // Read from the intent on each access; a missing or non-Merch extra makes the cast throw.
    private val merch get() = intent.getSerializableExtra("merch") as Merch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_nickname)
        subject.text = if (type == "link") "设置联系人" else "修改手机号"
        back.setOnClickListener(this)
        cancel.setOnClickListener(this)
        save.setOnClickListener(this)
        // The if expression sets the keyboard type as a side effect and yields the field's current
        // value as the initial text.
        input.setText(
            if (type == "link") {
                input.inputType = InputType.TYPE_CLASS_TEXT
                merch.merchinfo.link
            } else {
                input.inputType = InputType.TYPE_CLASS_PHONE
                merch.merchinfo.mobile
            }
        )
    }

    override fun onClick(v: View?) {
        when (v) {
            back, cancel -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            save -> {
                if (type == "link") {
                    merch.merchinfo.link = input.text.toString()
                } else {
                    merch.merchinfo.mobile = input.text.toString()
                }
                // The result is set and the screen closed only inside the observer's lambda, so
                // leaving before it runs returns no result.
                vm.updateMerchInfo(merch).observe(this, ApiObserver {
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("data", merch)
                    })
                    finish()
                })
            }
        }
    }

}
