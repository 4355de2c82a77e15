/*
 * Collects a new shop admin account from two input fields, checks that both are filled and match,
 * and asks AdminVm to add it. The RESULT_OK result and the finish happen only inside the
 * ApiObserver block, so the screen stays open until that block runs, and the list screen reloads
 * only after that.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.AdminVm

class AdminAddActivity : BaseActivity() {

    private val vm by lazy { ViewModelProvider(this)[AdminVm::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_admin_add)

        findViewById<TextView>(R.id.subject).text = "添加管理员"

        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.add).setOnClickListener {

            // The checks run in order and each one stops the click at its first failure, so one
            // tap shows at most one toast.
            if (findViewById<EditText>(R.id.account).text.isBlank()) {
                Toast.makeText(this, "请输入管理员账号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (findViewById<EditText>(R.id.account_).text.isBlank()) {
                Toast.makeText(this, "请确认管理员账号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The texts are compared exactly, with no trimming, so "abc" and "abc " count as
            // different even though neither is blank.
            if (findViewById<EditText>(R.id.account).text.toString() != findViewById<EditText>(R.id.account_).text.toString()) {
                Toast.makeText(this, "两次输入的管理员账号不一致", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The account is read from the first field, which at this point is known to equal the
            // second.
            vm.addAdmin(findViewById<EditText>(R.id.account).text.toString()).observe(this, ApiObserver {
                setResult(RESULT_OK)
                finish()
            })
        }
    }
}
