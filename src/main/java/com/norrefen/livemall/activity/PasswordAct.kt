/*
 * Changes the signed-in user's password. The confirm button checks the three fields, then sends
 * the stored mobile number with the new and old passwords through LoginVm. In the callback passed
 * to ApiObserver, the saved user is removed from preferences and from AppData. Then MainAct opens
 * on its home destination and this screen closes.
 */
package com.norrefen.livemall.activity

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.LoginVm
import kotlinx.android.synthetic.main.act_password.*
import org.jetbrains.anko.startActivity

class PasswordAct : ScopedActivity() {

    private val vm by lazy { ViewModelProvider(this).get(LoginVm::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_password)

        subject.text = "修改密码"
        back.setOnClickListener{ finish() }

        // Checks run in order and stop at the first failure, so only one toast appears; isBlank
        // also rejects input of spaces alone.
        confirm.setOnClickListener {
            val pwdOld = pwd_old.text.toString()
            val pwdNew = pwd_new.text.toString()
            val pwdRepeat = pwd_repeat.text.toString()

            if(pwdOld.isBlank()){
                Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if(pwdNew.isBlank()){
                Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if(pwdRepeat.isBlank()){
                Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if(pwdNew != pwdRepeat){
                Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            vm.editPassword(AppData.user?.mobile ?: "", pwdNew, pwdOld).observe(this, ApiObserver{
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
                //清除已保存的用户并回到主界面
                getSharedPreferences("setting", Context.MODE_PRIVATE).edit().remove("user").apply()
                AppData.user = null
                startActivity<MainAct>(MainAct.DEST to MainAct.HOME)
                finish()
            })
        }
    }
}
