/*
 * Lets the user set a payment password together with a real name and an ID number. onCreate sets
 * the title, the back button and an underlined consent label, then wires up the confirm button. On
 * confirm it checks the three fields and the consent box in turn, stopping at the first gap with a
 * toast. Only when all checks pass does it call SafeVm.setPayPassword and observe the result,
 * which shows a success toast and closes the screen.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.SafeVm

class PaySafeAct : ScopedActivity() {

    /**
     * Created on first use, which is the first confirm that passes every check; ViewModelProvider
     * scoped to this activity hands back the same SafeVm across configuration changes.
     */
    private val vm by lazy {
        ViewModelProvider(this)[SafeVm::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_safe)

        findViewById<TextView>(R.id.subject).apply {
            text = getString(R.string.safe)
        }
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.grant).apply {
            val ss = SpannableString(text)
            // Underlines from the fifth character to the end, so the label must hold at least four
            // characters or setSpan throws; the first four characters stay plain.
            ss.setSpan(
                UnderlineSpan(), 4, findViewById<TextView>(R.id.grant).text.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            text = ss
        }
        // Checks run in the order password, real name, ID number, consent; each failure shows its
        // own toast and returns from the listener, so no request is sent.
        findViewById<Button>(R.id.confirm).setOnClickListener {
            findViewById<EditText>(R.id.password).run {
                if (text.isNullOrBlank()) {
                    Toast.makeText(this@PaySafeAct, "请输入支付密码", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            findViewById<EditText>(R.id.realname).run {
                if (text.isNullOrBlank()) {
                    Toast.makeText(this@PaySafeAct, "请输入真实姓名", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            findViewById<EditText>(R.id.idcard).run {
                if (text.isNullOrBlank()) {
                    Toast.makeText(this@PaySafeAct, "请输入证件号", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            findViewById<CheckBox>(R.id.auth).run {
                if (!isChecked) {
                    Toast.makeText(this@PaySafeAct, "请先阅读并同意个人信息使用授权书", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
            }
            // Arguments go ID number, real name, password, which is not the order the fields were
            // checked in; the observer is tied to this activity's lifecycle.
            vm.setPayPassword(
                findViewById<EditText>(R.id.idcard).text.toString(),
                findViewById<EditText>(R.id.realname).text.toString(),
                findViewById<EditText>(R.id.password).text.toString()
            ).observe(
                this,
                ApiObserver(
                    onResponse = {
                        Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                )
            )

        }
    }
}
