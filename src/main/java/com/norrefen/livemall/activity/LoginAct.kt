/*
 * Signs a user in by phone and password. Input is checked locally, then the LoginVm.login result,
 * observed via ApiObserver, becomes the AppData session user, is saved to preferences and is
 * broadcast before the screen closes. On any finish, by back or after login, onPause opens MainAct
 * at home.
 */
package com.norrefen.livemall.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.IMUtil
import com.norrefen.livemall.util.LogUtil
import com.norrefen.livemall.viewmodel.LoginVm
import kotlinx.android.synthetic.main.act_login.*
import org.jetbrains.anko.startActivity

class LoginAct : ScopedActivity(), View.OnClickListener {

    private val vm: LoginVm by lazy { ViewModelProvider(this).get(LoginVm::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_login)
        // Assigning flags replaces every paint flag with underline alone, so anti-aliasing is
        // switched back on in the next line.
        register.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        register.paint.isAntiAlias = true
        forgot.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        forgot.paint.isAntiAlias = true
        back.setOnClickListener(this)
        register.setOnClickListener(this)
        forgot.setOnClickListener(this)
        login.setOnClickListener(this)
        weixin.setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        // isFinishing is false when RegisterAct or ForgotAct merely covers this screen, so MainAct
        // starts only on a real exit.
        if (isFinishing) {
            startActivity<MainAct>(MainAct.DEST to MainAct.HOME)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            back -> finish()
            register -> startActivity<RegisterAct>()
            forgot -> startActivity<ForgotAct>()
            login -> {
                val phone = this.phone.text
                // Accepts exactly 11 digits starting with 1: 13812345678 passes, while 1381234567
                // (ten digits) or 23812345678 fails.
                if (!phone.matches(Regex("^1[0-9]{10}$".trimMargin()))) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show()
                    return
                }
                // This check runs only once the phone is valid, so at most one toast shows per
                // tap.
                if (password.text.isNullOrBlank()) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show()
                    return
                }
                vm.login(
                    this.phone.text.toString(), password.text.toString()
                ).observe(this, ApiObserver {
                    LogUtil.d("登录用户:$it")
                    AppData.user = it!!
                    AppData.mobile = this.phone.text.toString()
                    IMUtil.login(applicationContext)
                    getSharedPreferences(
                        "setting",
                        Context.MODE_PRIVATE
                    ).edit().putString("user", it.toString()).apply()
                    // Receivers of "action_new_user" learn of the new login. The finish that
                    // follows then triggers the MainAct launch in onPause.
                    sendBroadcast(Intent("action_new_user"))
                    finish()
                })
            }
            weixin -> {

            }
        }
    }

}
