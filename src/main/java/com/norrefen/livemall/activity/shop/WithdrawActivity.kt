/*
 * Collects a balance withdrawal and sends it through AssetVm, showing the available balance passed
 * in the "credit" intent extra. The withdraw button runs its checks in a fixed order: the amount
 * is present and numeric, it does not exceed the balance, a name and bank are entered, and the
 * card number is entered twice and matches. The first failed check shows a toast and stops. Only
 * when every check passes does it call vm.withdraw and observe the result, closing the screen on
 * success.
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
import com.norrefen.livemall.viewmodel.AssetVm

/**
 * 余额提现
 */
class WithdrawActivity : BaseActivity() {
    /**
     * Lazy, so the ViewModel is fetched on first use; ViewModelProvider scopes it to this
     * activity.
     */
    val vm by lazy { ViewModelProvider(this).get(AssetVm::class.java) }

    /**
     * Read from the intent on each access; null when the extra is absent.
     */
    private val credit: String?
        get() = intent.getStringExtra("credit")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        findViewById<TextView>(R.id.subject).text = "余额提现"
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.asset).text = credit
        // Copies the displayed balance text into the amount field, e.g. a balance of "120.50"
        // fills the amount with "120.50".
        findViewById<TextView>(R.id.total).setOnClickListener {
            findViewById<EditText>(R.id.money).setText(findViewById<TextView>(R.id.asset).text)
        }
        findViewById<TextView>(R.id.withdraw).setOnClickListener {
            hideSoft()
            if (findViewById<EditText>(R.id.money).text.isNullOrBlank()) {
                Toast.makeText(this, "请填写提取金额", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val money = findViewById<EditText>(R.id.money).text.toString().toDoubleOrNull()
            if (money == null) {
                Toast.makeText(this, "请填写提取金额", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Compares against the displayed balance, so an amount of 150 against a balance of 120
            // stops here.
            val asset = findViewById<TextView>(R.id.asset).text.toString().toDouble()
            if (money > asset) {
                Toast.makeText(this, "余额不足!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.name).text.isNullOrBlank()) {
                Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.bank).text.isNullOrBlank()) {
                Toast.makeText(this, "请填写银行", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.card1).text.isNullOrBlank()) {
                Toast.makeText(this, "请填写银行卡号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.card2).text.isNullOrBlank()) {
                Toast.makeText(this, "请确认银行卡号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Card numbers are compared as exact strings, so "6222 01" and "622201" count as
            // different.
            if (findViewById<EditText>(R.id.card1).text.toString() != findViewById<EditText>(R.id.card2).text.toString()) {
                Toast.makeText(this, "两次输入银行卡号不一致", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            //提交
            vm.withdraw(
                findViewById<EditText>(R.id.name).text.toString(),
                findViewById<EditText>(R.id.bank).text.toString(),
                findViewById<EditText>(R.id.card1).text.toString(),
                findViewById<EditText>(R.id.money).text.toString()
            ).observe(this, ApiObserver(onResponse = {
                Toast.makeText(this, "操作成功!", Toast.LENGTH_SHORT).show()
                finish()
            }))
        }
    }
}
