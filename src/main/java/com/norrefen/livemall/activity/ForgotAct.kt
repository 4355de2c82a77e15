/*
 * Runs the password-reset screen. The send button asks the view model for an SMS code for the
 * typed phone number, then locks itself for a 60-second countdown. The finish button submits
 * phone, new password and code through forgot. One onClick routes every click by comparing the
 * clicked view with freshly looked-up views. Both requests are observed with ApiObserver, and its
 * onResponse callback holds the follow-up step.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.LoginVm
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ForgotAct : ScopedActivity(), View.OnClickListener {
    /**
     * Built on first use in onClick and scoped to this activity through ViewModelProvider(this).
     */
    private val vm by lazy { ViewModelProvider(this).get(LoginVm::class.java) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_forgot)

        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<Button>(R.id.send).setOnClickListener(this)
        findViewById<Button>(R.id.finish).setOnClickListener(this)
    }

    /**
     * Any view other than back, send or finish falls through every branch and is ignored.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.back)) {
            finish()
        } else if (v == findViewById<Button>(R.id.send)) {
            // Empty or whitespace-only input stops here with a toast, before any request is made.
            if (findViewById<EditText>(R.id.phone).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return
            }
            vm.getSms(findViewById<EditText>(R.id.phone).text.toString())
                .observe(this, ApiObserver(onResponse = {
                    // Disable the send button for a 60 second countdown
                    launch {
                        // Disabling first keeps further taps from sending again while the
                        // countdown runs.
                        findViewById<Button>(R.id.send).isEnabled = false
                        // i runs over 0..59, so the label reads 59, 58 … 0, and delay(1000) holds
                        // each value for one second, 60 seconds in all.
                        for (i in 0..59) {
                            findViewById<Button>(R.id.send).text =
                                "" + (59 - i) + "秒后再试"
                            delay(1000)
                        }
                        findViewById<Button>(R.id.send).text = "获取验证码"
                        findViewById<Button>(R.id.send).isEnabled = true
                    }
                }))
        } else if (v == findViewById<Button>(R.id.finish)) {
            // Fields are checked in the order phone, password, code, so only the first empty one
            // gets a toast.
            if (findViewById<EditText>(R.id.phone).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return
            }
            if (findViewById<EditText>(R.id.password).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                return
            }
            if (findViewById<EditText>(R.id.code).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                return
            }
            // The screen closes only from the onResponse callback of the observed result.
            vm.forgot(
                findViewById<EditText>(R.id.phone).text.toString(),
                findViewById<EditText>(R.id.password).text.toString(),
                findViewById<EditText>(R.id.code).text.toString()
            )
                .observe(this, ApiObserver(onResponse = {
                    finish()
                }))
        }
    }
}
