/*
 * Edits one field of the current user, chosen by the "type" extra, which switches the title and
 * keyboard between nickname and phone. Save writes the input into AppData.user, sends it through
 * UserVm and returns RESULT_OK. Back or cancel return RESULT_CANCELED.
 */
package com.norrefen.livemall.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.UserVm
import kotlinx.android.synthetic.main.act_nickname.*

//昵称修改
class NicknameAct : ScopedActivity(), View.OnClickListener {

    // Any value other than "nickname", including a missing extra, takes the phone-number branch.
    private val type by lazy { intent.getStringExtra("type") }
    private val vm by lazy { ViewModelProvider(this).get(UserVm::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_nickname)

        subject.text = if(type == "nickname") getString(R.string.nickname) else "修改手机号"
        back.setOnClickListener(this)
        cancel.setOnClickListener(this)
        save.setOnClickListener(this)
        // inputType is set inside each branch before setText gets the current value, so the field
        // starts empty when AppData.user is null.
        input.setText(if(type == "nickname") { input.inputType = EditorInfo.TYPE_CLASS_TEXT; AppData.user?.nickname } else { input.inputType = EditorInfo.TYPE_CLASS_PHONE; AppData.user?.mobile })
    }

    override fun onClick(v: View) {
        when (v) {
            back, cancel -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            save -> {
                // With no user in AppData the block is skipped, no request is sent and the screen
                // stays open.
                AppData.user?.apply {
                    nickname = input.text.toString()
                    vm.editInfo(this).observe(this@NicknameAct, ApiObserver{
                        setResult(Activity.RESULT_OK)
                        finish()
                    })
                }
            }
        }
    }
}
