/*
 * Lets the user withdraw a balance either to a bank card or to the "微信" row. On creation it
 * observes the view model's userCredit result. That result sets the withdrawable amount credit2
 * (taken from the response, or from the "payment" extra when isShop), fills the header with the
 * first card, and builds bankCardList with the synthetic "微信" and "新卡" rows appended. Tapping the
 * header opens a popup that lists bankCardList through the shared adapter; picking a row moves the
 * isCheck flag and redraws the header. Confirm validates the amount against credit2, shows the fee
 * in a dialog and sends one of three withdrawal requests, while a successful return from
 * AddBankCardActivity clears the list and subscribes again.
 */
package com.norrefen.livemall.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.ConfirmWithdrawAdapter
import com.norrefen.livemall.entity.AmountBean
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.BankCardViewModel
import com.norrefen.livemall.widget.DeleteConfirmDialog
import kotlin.math.floor

class NewWithdrawActivity : ScopedActivity(), View.OnClickListener {

    /**
     * Created on first use and scoped to this activity by ViewModelProvider.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(BankCardViewModel::class.java) }

    /**
     * When true, the available amount comes from the payment extra, and bank withdrawals carry the
     * shop id with type "2".
     */
    private val isShop by lazy { intent.getBooleanExtra("isShop", false) }

    /**
     * Defaults to 0.00 when the extra is absent; the shop branch of subscribe then shows "0" and
     * leaves credit2 unchanged.
     */
    private val payment by lazy { intent.getDoubleExtra("payment", 0.00) }

    /**
     * Set only in the non-shop branch of the credit response; a non-empty value makes subscribe
     * append the "微信" row.
     */
    private var openId: String? = null

    /**
     * Shared by the popup list and subscribe, which hands bankCardList to it through setList.
     */
    val adapter = ConfirmWithdrawAdapter()

    /**
     * Holds every popup row, real cards followed by the synthetic rows; the adapter position
     * indexes straight into this list, so both must show the same rows in the same order.
     */
    var bankCardList: java.util.ArrayList<AmountBean.BankCard>? = java.util.ArrayList()

    /**
     * Built on the first header tap, after onCreate has set the layout whose views the click
     * handler updates.
     */
    private val selectBankCard by lazy {
        PopupWindow(this).apply {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = LinearLayout.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            //点击外部消失
            isOutsideTouchable = true
            //设置可以获取焦点
            isFocusable = true
            contentView = layoutInflater.inflate(R.layout.layout_recycler, null)
            contentView.findViewById<RecyclerView>(R.id.data_list).apply {
                layoutManager = LinearLayoutManager(this@NewWithdrawActivity)
                addItemDecoration(DividerItemDecoration(this@NewWithdrawActivity, DividerItemDecoration.VERTICAL).apply {
                    setDrawable(getDrawable(R.drawable.ic_line_decoration2)!!)
                })
                adapter = this@NewWithdrawActivity.adapter
            }
            // Clears isCheck on every row, then marks the tapped one, so confirm later finds this
            // row as the checked one.
            adapter.setOnItemClickListener { adapter, _, position ->
                bankCardList!!.forEach { b -> b.isCheck = false }
                bankCardList?.get(position)?.isCheck = true
                // The tapped row's bank_name picks how the header is drawn.
                when (bankCardList?.get(position)?.bank_name) {
                    "微信" -> {
                        Glide.with(this@NewWithdrawActivity)
                                .load(bankCardList?.get(position)?.logo)
                                .placeholder(R.mipmap.dyx40)
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.bank_card_icon))
                        findViewById<TextView>(R.id.bank_card_type_name).text =
                                bankCardList?.get(position)?.bank_name
                        // For the synthetic "微信" row enc_bank_no is "", so the number text is just
                        // "微信".
                        findViewById<TextView>(R.id.bank_card_number).text =
                                bankCardList?.get(position)?.bank_name + bankCardList?.get(position)?.enc_bank_no
                        dismiss()
                        adapter.notifyDataSetChanged()
                    }
                    "新卡" -> {
                        // At 8 or more rows a toast replaces the add screen, but the header is
                        // reset to the add-new text below in both cases.
                        if (bankCardList!!.size >= 8) {
                            //限制银行卡添加张数
                            Toast.makeText(this@NewWithdrawActivity, "已添加六张银行卡!!!", Toast.LENGTH_SHORT).show()
                        } else {
                            // Request code 1000 is the one onActivityResult reacts to by reloading
                            // the list.
                            startActivityForResult(Intent(this@NewWithdrawActivity, AddBankCardActivity::class.java), 1000)
                        }
                        // This text is not the "添加新卡提现" that onClick compares against, so a later
                        // header tap opens the popup again.
                        findViewById<TextView>(R.id.bank_card_type_name).text = "添加到新卡提现"
                        findViewById<TextView>(R.id.bank_card_number).text = ""
                        findViewById<ImageView>(R.id.bank_card_icon).setImageDrawable(getDrawable(R.mipmap.add_bank_card))
                        dismiss()
                        adapter.notifyDataSetChanged()
                    }
                    else -> {
                        Glide.with(this@NewWithdrawActivity)
                                .load(bankCardList?.get(position)?.logo)
                                .placeholder(R.mipmap.ic_image_placeholder)
                                .centerCrop()
                                .into(findViewById<ImageView>(R.id.bank_card_icon))
                        findViewById<TextView>(R.id.bank_card_type_name).text =
                                bankCardList?.get(position)?.bank_name
                        // Shows "尾号" plus the last four characters of enc_bank_no, e.g.
                        // "6222000011112345" gives "尾号2345".
                        findViewById<TextView>(R.id.bank_card_number).text =
                                "尾号" + bankCardList?.get(position)?.enc_bank_no.toString()
                                        .substring(bankCardList?.get(position)?.enc_bank_no.toString().length - 4,
                                                bankCardList?.get(position)?.enc_bank_no.toString().length)
                        dismiss()
                        adapter.notifyDataSetChanged()
                    }
                }

            }
            // Undoes the isDimmed(true) call that onClick makes before showing the popup, and
            // hides the keyboard.
            setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    hideSoft()
                    isDimmed(false)
                }
            })
        }
    }

    /**
     * The balance that confirm checks against; it stays 0.00 until a credit response sets it, so
     * any amount of 0 or more fails the balance check before then.
     */
    private var credit2: Double = 0.00

    /**
     * The activity itself handles clicks on the confirm button and on the header, then subscribe
     * starts loading the balance and cards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_withdraw)
        findViewById<TextView>(R.id.subject).text = getString(R.string.withdraw)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.confirm_withdraw).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.top_bank_card).setOnClickListener(this)
        subscribe()
    }

    /**
     * Each response appends rows in this order: the server's cards, the optional "微信" row, then
     * the optional "新卡" row, and checks the first one.
     */
    override fun subscribe() {
        super.subscribe()
        viewModel.userCredit().observe(this, ApiObserver<AmountBean>(onResponse = {
            if (!isShop) {
                if (it.credit2.toString().isNotEmpty().not()) {
                    findViewById<TextView>(R.id.available_amount).text = getString(R.string.available_amount) + "0"
                } else {
                    openId = it.openId
                    credit2 = it.credit2
                    findViewById<TextView>(R.id.available_amount).text = (getString(R.string.available_amount) + it.credit2.toString() + "元")
                }
            } else {
                // With a shop payment of 50.0 the label ends in "50.0", and credit2 becomes 50.0.
                if (payment == 0.00) {
                    findViewById<TextView>(R.id.available_amount).text = getString(R.string.available_amount) + "0"
                } else {
                    credit2 = payment
                    findViewById<TextView>(R.id.available_amount).text = getString(R.string.available_amount) + credit2.toString()
                }
            }
            // A user without cards may get no list at all; the rows below are added to an empty one.
            if (it.bankList == null) it.bankList = arrayListOf()
            if (it.bankList.isNullOrEmpty().not()) {
                Glide.with(this)
                        .load(it.bankList!![0].logo)
                        .placeholder(R.mipmap.ic_image_placeholder)
                        .centerCrop()
                        .into(findViewById<ImageView>(R.id.bank_card_icon))
                findViewById<TextView>(R.id.bank_card_type_name).text =
                        it.bankList!![0].bank_name
                findViewById<TextView>(R.id.bank_card_number).text =
                        "尾号" + it.bankList!![0].enc_bank_no.toString()
                                .substring(it.bankList!![0].enc_bank_no.toString().length - 4,
                                        it.bankList!![0].enc_bank_no.toString().length)
            } else {
                findViewById<TextView>(R.id.bank_card_type_name).text = "添加新卡提现"
            }
            if (!isShop && openId?.isNotEmpty() == true) it.bankList!!.add(AmountBean.BankCard(
                    "", "", "", "", "", "零钱", "",
                    "", "微信", "", "", false
            ))
            if (it.bankList!!.size < 6) {
                it.bankList!!.add(AmountBean.BankCard("", "", "", "", "", "", "", "", "新卡", "", "", false))
            }
            bankCardList?.addAll(it.bankList!!)
            bankCardList?.get(0)?.isCheck = true
            adapter.setList(bankCardList)
        }))
    }

    /**
     * Rebuilt on each confirm from the checked row; being a field, it keeps the previous value if
     * no row is checked.
     */
    private var bankCardBean: AmountBean.BankCard? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.top_bank_card -> {
                if (findViewById<TextView>(R.id.bank_card_type_name).text.toString() == "添加新卡提现") {
                    startActivityForResult(Intent(this, AddBankCardActivity::class.java), 1000)
                } else {
                    isDimmed(true)
                    // Shown at the bottom of the window that holds the confirm button.
                    selectBankCard.showAtLocation(findViewById<Button>(R.id.confirm_withdraw), Gravity.BOTTOM, 0, 0)
                }
            }
            R.id.confirm_withdraw -> {
                val amount = findViewById<EditText>(R.id.withdraw_amount).text.toString()
                if (amount.isEmpty()) {
                    Toast.makeText(this, "请输入提现金额!!!", Toast.LENGTH_SHORT).show()
                    return
                }
                // Copies the checked row; if several rows were checked, the last one wins.
                bankCardList!!.forEach {
                    if (it.isCheck) {
                        bankCardBean = AmountBean.BankCard(
                                it.bank_code, it.update_time, it.create_time, it.user_id,
                                it.phone, it.enc_true_name, it.enc_bank_no, it.id_card,
                                it.bank_name, it.logo, it.id, it.isCheck
                        )
                    }
                }
                // A checked "新卡" row is not a withdrawal destination.
                if (bankCardBean?.bank_name == "新卡") {
                    Toast.makeText(this, "请添加银行卡", Toast.LENGTH_SHORT).show()
                    return
                }
                // Rounds down to whole units, e.g. "12.9" becomes 12.0; input that is not a number
                // shows the same toast and returns.
                val convertAmount = floor(amount.toDoubleOrNull() ?: return Toast.makeText(this, "请输入提现金额!!!", Toast.LENGTH_SHORT).show())
                // At least 1.00 must remain, so with credit2 at 100.0 the most allowed is 99.0,
                // and the least allowed is 2.
                if (convertAmount > credit2 - 1.00 || convertAmount > credit2 - 1.00) {
                    Toast.makeText(this, "超出剩余金额", Toast.LENGTH_SHORT).show()
                    return
                } else if (convertAmount < 2) {
                    Toast.makeText(this, "余额低于两元不可提现", Toast.LENGTH_SHORT).show()
                    return
                }
                //手续费
                val charge = if (bankCardBean?.bank_name != "微信") {
                    when {
                        convertAmount >= 1000 -> convertAmount / 1000
                        else -> 1
                    }
                } else 0
                // Nothing is sent until the dialog is confirmed; cancel does nothing.
                DeleteConfirmDialog(this).show(
                        "确认提现${convertAmount}元",
                        "扣除手续费${charge}元", object : DeleteConfirmDialog.OnClickListener {
                    override fun onConfirmlClick() {
                        // Each branch shows the server's msg, and on code 200 it returns RESULT_OK
                        // to the caller and closes.
                        if (bankCardBean?.bank_name == "微信") {
                            // Passes the row's phone, which is "" for the synthetic "微信" row.
                            viewModel.userToCredit(bankCardBean?.phone!!, convertAmount)
                                    .observe(this@NewWithdrawActivity, Observer {
                                        Toast.makeText(this@NewWithdrawActivity, "${it.msg}", Toast.LENGTH_SHORT).show()
                                        if (it.code == 200) {
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    })
                        } else if (isShop) {
                            // Requires a user with myShopId; the !! throws when either is null.
                            viewModel.OnlineBankingWithdrawals(
                                    AppData.user?.myShopId!!, "2", bankCardBean?.phone!!,
                                    bankCardBean?.enc_bank_no!!, bankCardBean?.enc_true_name!!, bankCardBean?.bank_code!!,
                                    convertAmount, bankCardBean?.id_card!!
                            )
                                    .observe(this@NewWithdrawActivity, Observer {
                                        Toast.makeText(this@NewWithdrawActivity, "${it.msg}", Toast.LENGTH_SHORT).show()
                                        if (it.code == 200) {
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    })
                        } else {
                            viewModel.OnlineBankingWithdrawals(
                                    null, "1", bankCardBean?.phone!!,
                                    bankCardBean?.enc_bank_no!!, bankCardBean?.enc_true_name!!, bankCardBean?.bank_code!!,
                                    convertAmount, bankCardBean?.id_card!!
                            )
                                    .observe(this@NewWithdrawActivity, Observer {
                                        Toast.makeText(this@NewWithdrawActivity, "${it.msg}", Toast.LENGTH_SHORT).show()
                                        if (it.code == 200) {
                                            setResult(Activity.RESULT_OK)
                                            finish()
                                        }
                                    })
                        }
                    }

                    override fun onCancelClick() {
                    }
                })
            }
        }
    }

    /**
     * Only request 1000 with RESULT_OK reloads; the list is cleared first because subscribe
     * appends with addAll, and skipping that would list every row twice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            bankCardList?.clear()
            subscribe()
        }
    }

}
