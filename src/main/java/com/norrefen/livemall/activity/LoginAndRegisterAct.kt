/*
 * Offers the choice between phone-number login and registration, and closes itself once a user is
 * signed in. The weixin button does nothing.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.view.View
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import kotlinx.android.synthetic.main.act_login_register.*
import org.jetbrains.anko.startActivity

class LoginAndRegisterAct : ScopedActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_login_register)
        back.setOnClickListener(this)
        account.setOnClickListener(this)
        weixin.setOnClickListener(this)
        register.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a successful LoginAct, which sets
        // AppData.user, also removes this screen.
        if (AppData.user != null) {
            finish()
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            back -> finish()
            account -> startActivity<LoginAct>()
            weixin -> {

            }
            register -> startActivity<RegisterAct>()
        }
    }

}
