/*
 * Runs a phone-number registration screen: it checks the form, asks LoginVm for an SMS code or a
 * registration, and opens web pages for the agreement and policy texts. onCreate sets up the
 * layout and sends every tap to onClick, which picks an action by comparing the tapped view with
 * views looked up by id. Results are observed with this activity as owner through ApiObserver. The
 * SMS path then uses launch from ScopedActivity to run a countdown on the send button.
 */
package com.norrefen.livemall.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.LoginVm
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RegisterAct : ScopedActivity(), View.OnClickListener {

    companion object {
        const val DEST = "destination"
        const val AGREEMENT = "agreement"
        const val POLICY = "privacypolicy"
    }

    /**
     * Created lazily on first tap, through ViewModelProvider, so the instance is kept in this
     * activity's ViewModelStore rather than rebuilt on each access.
     */
    private val vm by lazy { ViewModelProvider(this).get(LoginVm::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_register)
        findViewById<TextView>(R.id.agreement).paint.apply {
            // Assigning flags replaces every existing paint flag, which is why anti-aliasing has
            // to be switched back on right after.
            flags = Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }
        findViewById<TextView>(R.id.policy).paint.apply {
            flags = Paint.UNDERLINE_TEXT_FLAG
            isAntiAlias = true
        }
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<Button>(R.id.send).setOnClickListener(this)
        findViewById<TextView>(R.id.agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.policy).setOnClickListener(this)
        findViewById<Button>(R.id.finish).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A tap on a view that matches no branch does nothing.
        when {
            v == findViewById<ImageView>(R.id.back) -> finish()
            v == findViewById<Button>(R.id.send) -> {
                // The whole text must be a 1 followed by ten digits: "13800000000" passes, while a
                // ten-digit "1380000000" or one with spaces fails.
                if (!Regex("^1[0-9]{10}$").matches(findViewById<EditText>(R.id.phone).text)) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show()
                    return
                }
                // The countdown starts from the ApiObserver callback, not at the time of the tap.
                vm.getSms(findViewById<EditText>(R.id.phone).text.toString()).observe(
                    this,
                    ApiObserver {
                        // 60 second countdown before another code can be requested
                        launch {
                            // Disabling first stops further taps from sending more requests while
                            // the countdown runs.
                            findViewById<Button>(R.id.send).isEnabled = false
                            (0..59).forEach {
                                // The loop runs 60 times and shows 59 down to 0, with a one-second
                                // pause after each, so the button comes back after about 60
                                // seconds.
                                findViewById<Button>(R.id.send).text = "${59 - it}秒后再试"
                                delay(1000)
                            }
                            findViewById<Button>(R.id.send).text = "获取验证码"
                            findViewById<Button>(R.id.send).isEnabled = true
                        }
                    }
                )
            }
            v == findViewById<Button>(R.id.finish) -> {
                // The phone is checked again here because this button can be tapped without ever
                // using send.
                if (!Regex("^1[0-9]{10}$").matches(findViewById<EditText>(R.id.phone).text)) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show()
                    return
                }
                // Checks run in order and stop at the first failure, so only one message shows at
                // a time.
                if (findViewById<EditText>(R.id.password).text.isNullOrBlank()) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.code).text.isNullOrBlank()) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
                    return
                }
                if (!findViewById<CheckBox>(R.id.agree).isChecked) {
                    Toast.makeText(this, "请先阅读并同意用户协议和隐私政策", Toast.LENGTH_SHORT).show()
                    return
                }
                // The screen closes from the ApiObserver callback of the register request.
                vm.register(
                    findViewById<EditText>(R.id.phone).text.toString(),
                    findViewById<EditText>(R.id.password).text.toString(),
                    findViewById<EditText>(R.id.code).text.toString()
                ).observe(this, ApiObserver { finish() })
            }
            v == findViewById<TextView>(R.id.agreement) -> {
                // CommWebAct gets the page address and screen title as "url" and "title" extras.
                startActivity(
                    Intent(this, CommWebAct::class.java)
                        .putExtra("url", "http://app.example:8989/user_xy.html")
                        .putExtra("title", "用户协议")
                )
            }
            v == findViewById<TextView>(R.id.policy) -> {
                startActivity(
                    Intent(this, CommWebAct::class.java)
                        .putExtra("url", "http://app.example:8989/VipProtect_UseProtect.html")
                        .putExtra("title", "隐私政策")
                )
            }
        }
    }
}
