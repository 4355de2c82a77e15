/*
 * Edits an existing bank card record passed in through the intent extra "item". onCreate fills the
 * form from that record and keeps the bank code and stored card number as view tags. subscribe
 * loads the bank list, and initPicker turns it into a picker that rewrites the bank name text and
 * code tag. On confirm, onClick validates the fields, sends the update through BankCardViewModel
 * and ends with RESULT_OK when the response code is 200. The picker only opens once the list has
 * loaded and pvOptions is set.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.BankCardBean
import com.norrefen.livemall.entity.BankCardListBean
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.viewmodel.BankCardViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateBankCardInfoActivity : ScopedActivity(), View.OnClickListener {
    private val viewModel by lazy {
        ViewModelProvider(this).get(BankCardViewModel::class.java)
    }
    /**
     * Filled by initPicker with one display name per loaded bank, in list order, so a picker index
     * selects the matching entry of the bank list as well.
     */
    val options1Items = ArrayList<String>()
    lateinit var pvOptions: OptionsPickerView<String>

    /**
     * Re-reads the intent extra on every access; onCreate and onClick both rely on it being
     * non-null once the screen has started.
     */
    private val item: BankCardListBean?
        get() = intent.getParcelableExtra("item")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_bank_card_info)

        findViewById<TextView>(R.id.subject).text = getString(R.string.update_bank_card)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.confirm_update).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bank_card_opening_update_layout).setOnClickListener(this)
        findViewById<TextView>(R.id.bank_card_opening).setOnClickListener(this)
        val item = item
        if (item != null) {
            // 初始化显示数据
            findViewById<EditText>(R.id.bank_card_name).setText(item.enc_true_name)
            findViewById<EditText>(R.id.bank_card_id_number).setText(item.id_card)
            findViewById<TextView>(R.id.bank_card_opening).text = item.bank_name
            // The stored number is shown only as a masked hint, so the field itself stays empty;
            // for example "6222123456789012" becomes "6222 **** **** 9012". A null number is first
            // turned into the text "null", which has length 4, so the hint is "".
            findViewById<EditText>(R.id.bank_card_bank_number).hint =
                getHideBankCardNum("${item.enc_bank_no}")
            findViewById<EditText>(R.id.bank_card_phone).setText(item.phone)

            // These tags carry the values actually sent on confirm: the bank code rather than the
            // displayed bank name, and the stored number used when no new one is typed.
            findViewById<TextView>(R.id.bank_card_opening).tag = item.bank_code
            findViewById<EditText>(R.id.bank_card_bank_number).tag = item.enc_bank_no
        } else {
            //无法修改,请重新进入
            val toast = Toast.makeText(this, "无法修改,请重新进入", Toast.LENGTH_SHORT)
            toast.show()
            // finish() does not return from onCreate, so subscribe below still runs in this case.
            finish()
        }
        subscribe()
    }

    override fun subscribe() {
        super.subscribe()
        // Each loaded bank list is handed to initPicker, which builds the picker from it.
        viewModel.bankCardList().observe(this, ApiObserver {
            initPicker(it)
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.confirm_update -> {
                val name = findViewById<EditText>(R.id.bank_card_name).text.toString()
                val id_number = findViewById<EditText>(R.id.bank_card_id_number).text.toString()
                val bank_opening = findViewById<TextView>(R.id.bank_card_opening).text.toString()
                val bank_number = findViewById<EditText>(R.id.bank_card_bank_number).text.toString()
                val phone = findViewById<EditText>(R.id.bank_card_phone).text.toString()

                // Fields are checked in a fixed order: name, ID number, bank name, card number,
                // then phone. The first empty one shows its tip and stops the submit.
                if (TextUtils.isEmpty(name)) {
                    val toast =
                        Toast.makeText(this, getString(R.string.bank_card_tip_name), Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }
                if (TextUtils.isEmpty(id_number)) {
                    val toast =
                        Toast.makeText(
                            this,
                            getString(R.string.bank_card_tip_id_number),
                            Toast.LENGTH_SHORT
                        )
                    toast.show()
                    return
                }
                if (TextUtils.isEmpty(bank_opening)) {
                    val toast =
                        Toast.makeText(
                            this,
                            getString(R.string.bank_card_tip_opening),
                            Toast.LENGTH_SHORT
                        )
                    toast.show()
                    return
                }

                var bankNumber = bank_number
                // The tag holds the stored number set in onCreate. When the field is left empty
                // and the tag still matches the item, that stored value is sent, so the current
                // card is kept.
                if (TextUtils.isEmpty(bank_number) && findViewById<EditText>(R.id.bank_card_bank_number).tag.toString() == item!!.enc_bank_no) {

                    // For example, with an empty field and the tag still equal to the stored
                    // number, that stored number is submitted. If the field is empty but the tag
                    // differs, the card-number tip is shown instead.
                    bankNumber = findViewById<EditText>(R.id.bank_card_bank_number).tag.toString()
                } else if (TextUtils.isEmpty(bank_number)) {
                    val toast = Toast.makeText(
                        this,
                        getString(R.string.bank_card_tip_bank_card_number),
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                    return
                }

                if (TextUtils.isEmpty(phone)) {
                    val toast =
                        Toast.makeText(this, getString(R.string.bank_card_tip_phone), Toast.LENGTH_SHORT)
                    toast.show()
                    return
                }


                // The bank code comes from the opening view's tag, which the picker replaces on
                // selection. The response is observed with this activity as owner. Code 200 shows
                // a success toast, sets RESULT_OK and closes. Any other code shows a retry toast
                // and leaves the form open for another attempt.
                viewModel.updBankByUserId(
                    item!!.id!!,
                    bankNumber,
                    name,
                    findViewById<TextView>(R.id.bank_card_opening).tag.toString(),
                    phone,
                    id_number
                ).observe(this, Observer<ApiResponse<Any>> { response ->
                    if (response.code == 200) {
                        val toast = Toast.makeText(
                            this@UpdateBankCardInfoActivity,
                            "修改完成!",
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        Toast.makeText(
                            this@UpdateBankCardInfoActivity,
                            "修改失败,请重试",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                })
            }
            R.id.bank_card_opening_update_layout -> {
                // The keyboard is hidden first so it does not cover the picker; the row and the
                // text view both lead to the same picker.
                hideSoft()
                // the picker only exists once the bank list has been loaded
                if (::pvOptions.isInitialized) {
                    pvOptions.show()
                }
            }
            R.id.bank_card_opening -> {
                hideSoft()
                if (::pvOptions.isInitialized) {
                    pvOptions.show()
                }
            }
        }
    }

    private fun initPicker(detail: ArrayList<BankCardBean>) {
        // Runs in the ScopedActivity coroutine scope. Only the name loop runs on Dispatchers.IO.
        // Building and filling the picker happens after withContext returns, back in the launch's
        // own context.
        launch {
            withContext(Dispatchers.IO) {
                for (i in detail.indices) {
                    options1Items.add("${detail[i].getBank_name()}")
                }
            }
            pvOptions = OptionsPickerBuilder(
                this@UpdateBankCardInfoActivity,
                OnOptionsSelectListener { options1, _, _, _ ->

                    val zhifubaoText =
                        if (options1Items.isNotEmpty()) options1Items[options1] else ""
                    findViewById<TextView>(R.id.bank_card_opening).text = zhifubaoText
                    findViewById<TextView>(R.id.bank_card_opening).tag = detail[options1].getCode()
                }).setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(16)
                .setSubmitColor(
                    ContextCompat.getColor(
                        this@UpdateBankCardInfoActivity,
                        R.color.tab_pressed
                    )
                )//确定按钮文字颜色
                .setCancelColor(
                    ContextCompat.getColor(
                        this@UpdateBankCardInfoActivity,
                        R.color.secondaryText
                    )
                )//取消按钮文字颜色
                .build()
            // The names are attached after build; the picker shows them only from this point on.
            pvOptions.setPicker(options1Items)
        }
    }

    /**
     * Keeps the first four and last four characters with fixed asterisk groups between them. Any
     * input of length 4 or less gives "". A five-character input such as "12345" overlaps and
     * gives "1234 **** **** 2345".
     */
    fun getHideBankCardNum(bankNumber: String): String {
        var result: String? = null
        bankNumber.run {
            val len = length
            if (len > 4) {
                val prefix: String = substring(0, 4)
                val suffix: String = substring(len - 4, len)
                result = "$prefix **** **** $suffix"
            }
        }
        return result ?: ""
    }
}
