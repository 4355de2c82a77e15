/*
 * Collects a cardholder's name, ID number, bank, card number and phone, checks them in a fixed
 * order, and submits them through BankCardViewModel. On creation the activity subscribes to the
 * view model's bank list. When that list arrives, initPicker fills options1Items and builds
 * pvOptions. Picking a bank writes its name into the bank_card_opening text and its code into that
 * view's tag, which the confirm handler later passes to addBankCard. A successful add, or a
 * back-key press, finishes with RESULT_OK.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.BankCardBean
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.RegularUtils
import com.norrefen.livemall.viewmodel.BankCardViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.regex.Pattern

class AddBankCardActivity : ScopedActivity(), View.OnClickListener {
    /**
     * Created lazily on first use, which is the subscribe call in onCreate; ViewModelProvider
     * returns the same instance for this activity.
     */
    private val viewModel: BankCardViewModel by lazy { ViewModelProvider(this)[BankCardViewModel::class.java] }
    /**
     * Bank names shown in the picker, in the same order as the list passed to initPicker, so a
     * picker index also indexes that list.
     */
    val options1Items = ArrayList<String>()
    /**
     * Assigned only inside initPicker's coroutine after the bank list arrives, which is why
     * callers check isInitialized before using it.
     */
    lateinit var pvOptions: OptionsPickerView<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bank_card)
        findViewById<TextView>(R.id.subject).text = getString(R.string.bank_card)
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<Button>(R.id.confirm_add).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bank_card_opening_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.bank_card_opening).setOnClickListener(this)
        // Clearing the key listener stops typed input, so the bank field's text and tag are set by
        // the picker selection.
        findViewById<TextView>(R.id.bank_card_opening).keyListener = null
        // Runs after the views are wired, since the bank list result feeds initPicker.
        subscribe()
    }

    override fun subscribe() {
        super.subscribe()
        viewModel.bankCardList().observe(this, ApiObserver { initPicker(it) })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.confirm_add -> {
                // The checks run in a fixed order, and the first failure shows its toast and
                // returns, so each tap shows one message: name, ID empty, ID format, bank, card
                // number, phone empty, phone check.
                val name = findViewById<EditText>(R.id.bank_card_name).text.toString().trim()
                val id = findViewById<EditText>(R.id.bank_card_id_number).text.toString().trim()
                val opening = findViewById<TextView>(R.id.bank_card_opening).text.toString().trim()
                val bank_number =
                    findViewById<EditText>(R.id.bank_card_bank_number).text.toString().trim()
                val phone = findViewById<EditText>(R.id.bank_card_phone).text.toString().trim()
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, getString(R.string.bank_card_tip_name), Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                if (TextUtils.isEmpty(id)) {
                    Toast.makeText(
                        this,
                        getString(R.string.bank_card_tip_id_number),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (!isIdNumber(id)) {
                    Toast.makeText(
                        this,
                        getString(R.string.id_card_not),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (TextUtils.isEmpty(opening)) {
                    Toast.makeText(
                        this,
                        getString(R.string.bank_card_tip_opening),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (TextUtils.isEmpty(bank_number)) {
                    Toast.makeText(
                        this,
                        getString(R.string.bank_card_tip_bank_card_number),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(
                        this,
                        getString(R.string.bank_card_tip_phone),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                if (RegularUtils.isMobile(phone)) {
                    Toast.makeText(
                        this,
                        getString(R.string.bank_card_phone),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // The bank argument is the tag set by the picker, not the displayed name; the bank
                // check above rejects an empty bank name before the tag is read.
                viewModel.addBankCard(
                    bank_number,
                    name,
                    findViewById<TextView>(R.id.bank_card_opening).tag.toString(),
                    phone,
                    id
                )
                    .observe(this, ApiObserver {
                        Toast.makeText(
                            this,
                            "添加银行卡成功!",
                            Toast.LENGTH_SHORT
                        ).show()
                        // RESULT_OK tells the launching screen that a card was added.
                        setResult(RESULT_OK)
                        finish()
                    })
            }

            R.id.bank_card_opening_layout, R.id.bank_card_opening -> {
                hideSoft()
                // Before the bank list has loaded, pvOptions is unset, so the tap does nothing
                // instead of throwing.
                if (::pvOptions.isInitialized) pvOptions.show()
            }
        }
    }

    private fun initPicker(detail: ArrayList<BankCardBean>) {
        launch {
            // Name extraction runs on the IO dispatcher; the picker is built after withContext
            // returns, on the coroutine's original context.
            withContext(Dispatchers.IO) {
                for (item in detail) {
                    options1Items.add(item.getBank_name().toString())
                }
            }
            pvOptions = OptionsPickerBuilder(this@AddBankCardActivity,
                OnOptionsSelectListener { options1, _, _, _ ->
                    val tx = if (options1Items.isNotEmpty()) options1Items[options1] else ""
                    //显示只需要在此处findViewById设置即可
                    findViewById<TextView>(R.id.bank_card_opening).text = tx
                    // The code comes from detail at the same index as the chosen name, relying on
                    // options1Items matching detail's order.
                    findViewById<TextView>(R.id.bank_card_opening).tag = detail[options1].getCode()
                })
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(16)
                .setSubmitColor(
                    ContextCompat.getColor(
                        this@AddBankCardActivity,
                        R.color.tab_pressed
                    )
                ).setCancelColor(
                    ContextCompat.getColor(
                        this@AddBankCardActivity,
                        R.color.secondaryText
                    )
                )
                .build()
            //选项1
            pvOptions.setPicker(options1Items)
        }
    }

    /**
     * 验证身份证号码
     * @param idCard 居民身份证号码15位或18位，最后一位可能是数字或X
     * @return 验证成功返回true，验证失败返回false
     */
    fun isIdNumber(idCard: String): Boolean {
        // Accepts exactly 15 digits, or 17 digits plus a final digit or uppercase X. For example,
        // seventeen digits followed by X matches, while a trailing lowercase x or only 16 digits
        // does not. Only length and character class are checked.
        val regularExpression = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)"
        return Pattern.compile(regularExpression).matcher(idCard).matches()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first down event of the back key is handled here; repeats and other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            // Unlike the on-screen back control, which only finishes, this path also reports
            // RESULT_OK.
            setResult(RESULT_OK)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
