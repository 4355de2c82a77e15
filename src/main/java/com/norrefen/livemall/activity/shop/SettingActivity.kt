/*
 * Shows a shop's settings screen built from a Merch passed in the intent, and routes each row's
 * tap to an editor screen or an action. onCreate must run first, because it sets merch, which
 * every click handler and the deposit popup read. Editors started for a result return an updated
 * Merch under "data". That Merch replaces the held one, and only the row tied to the request code
 * is refreshed. The deposit row instead opens a bottom popup that edits merch in place and saves
 * it through the view model, while logging out clears the stored user and returns to the home
 * screen.
 */
package com.norrefen.livemall.activity.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norrefen.livemall.AppData
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.MainAct
import com.norrefen.livemall.adapter.ListPopupAdapter
import com.norrefen.livemall.entity.shop.Merch
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.IMUtil
import com.norrefen.livemall.viewmodel.shop.MerchVm

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Scoped to this activity and created on first use; the deposit popup uses it to save the
     * merchant record.
     */
    internal val vm by lazy { ViewModelProvider(this).get(MerchVm::class.java) }
    /**
     * Set in onCreate and replaced after each successful editor result, so later edits and saves
     * start from the latest copy.
     */
    private lateinit var merch: Merch

    // Bottom popup for picking the deposit amount; the choice is saved right away.
    private val depositPopup: PopupWindow by lazy {
        // Built on the first tap of the deposit row, so merch is already set by then. Being
        // focusable and outside-touchable lets a tap outside the popup, or the back key, dismiss
        // it.
        PopupWindow(this@SettingActivity).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true
            contentView = layoutInflater.inflate(R.layout.layout_open_select, null).apply {
                val list = findViewById<RecyclerView>(R.id.list)
                list.layoutManager = LinearLayoutManager(this@SettingActivity)
                list.addItemDecoration(DividerItemDecoration(this@SettingActivity, RecyclerView.VERTICAL))
                val adapter = ListPopupAdapter().apply {
                    setList(listOf("0", "50", "300"))
                    // Picking "50", for example, sets deposit to "50" and shows "50 >" at once.
                    // The popup is dismissed only when the save observer fires.
                    setOnItemClickListener { _, _, position ->
                        merch.merchinfo.deposit = data[position] as String
                        this@SettingActivity.findViewById<TextView>(R.id.deposit_).text = "${data[position]} >"
                        vm.updateMerchInfo(merch).observe(this@SettingActivity, ApiObserver {
                            dismiss()
                        })
                    }
                }
                list.adapter = adapter
                // However the popup is dismissed, this undims the window that the deposit click
                // dimmed.
                setOnDismissListener {
                    isDimmed(false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<TextView>(R.id.subject).text = getString(R.string.shop_setting)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }

        // The starting intent must carry a Merch under "merch"; the cast needs it, and every other
        // member reads this field.
        merch = intent.getSerializableExtra("merch") as Merch
        findViewById<TextView>(R.id.contact_).text = merch.merchinfo.link
        findViewById<TextView>(R.id.mobile_).text = merch.merchinfo.mobile
        // An autodeduct of 0 picks the off label and any other value picks the on label;
        // level_open on the next line follows the same rule.
        findViewById<TextView>(R.id.auction_setting_).text = if (merch.merchinfo.autodeduct == 0) "未开启 >" else "已开启 >"
        findViewById<TextView>(R.id.offer_condition).text = if (merch.merchinfo.level_open == 0) "未开启 >" else "已开启 >"
        findViewById<TextView>(R.id.fans_).text = "${merch.merchinfo.focusnum} >"
        // A null deposit or refund address shows just " >".
        findViewById<TextView>(R.id.deposit_).text = "${merch.merchinfo.deposit ?: ""} >"
        findViewById<TextView>(R.id.bond_).text = "${merch.merchinfo.margin} >"
        findViewById<TextView>(R.id.address_).text = "${merch.merchinfo.refund_address ?: ""} >"

        // All rows share one listener, and onClick tells them apart by comparing the clicked view.
        findViewById<LinearLayout>(R.id.contact).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.mobile).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.auction_setting).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.auction_condition).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.deposit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fans).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.bond).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.address).setOnClickListener(this)
        findViewById<TextView>(R.id.logout).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with a freshly looked-up view, which matches
        // because findViewById returns the same instance from the inflated layout.
        when (v) {
            findViewById<LinearLayout>(R.id.contact) -> {
                // Request codes 1000 to 1004 pair each row with the label that onActivityResult
                // refreshes for it.
                startActivityForResult<EditInfoActivity>(1003, "type" to "link", "merch" to merch)
            }
            findViewById<LinearLayout>(R.id.mobile) -> {
                startActivityForResult<EditInfoActivity>(1004, "type" to "mobile", "merch" to merch)
            }
            findViewById<LinearLayout>(R.id.auction_setting) -> {
                startActivityForResult<AuctionSettingActivity>(1000, "merch" to merch)
            }
            findViewById<LinearLayout>(R.id.auction_condition) -> {
                startActivityForResult<OfferConditionActivity>(1001, "merch" to merch)
            }
            findViewById<LinearLayout>(R.id.deposit) -> {
                isDimmed(true)
                depositPopup.showAtLocation(findViewById<LinearLayout>(R.id.deposit), Gravity.BOTTOM, 0, 0)
            }
            findViewById<LinearLayout>(R.id.fans) -> {
                // The fans and bond screens are started without a result, so changes made there do
                // not update this screen.
                startActivity<MyFanActivity>("merch" to merch)
            }
            findViewById<LinearLayout>(R.id.bond) -> {
                startActivity<BondActivity>("merch" to merch)
            }
            findViewById<LinearLayout>(R.id.address) -> {
                startActivityForResult<AddressActivity>(1002, "merch" to merch)
            }
            findViewById<TextView>(R.id.logout) -> {
                IMUtil.logout(this)
                // The first apply is Kotlin's scope function; the trailing one is the editor's
                // apply, which writes the removal of only the "user" key.
                getSharedPreferences("setting", Context.MODE_PRIVATE).edit().apply {
                    remove("user")
                }.apply()
                // The in-memory user is cleared as well before the home screen opens, so both
                // stored copies are gone.
                AppData.user = null
                startActivity<MainAct>(MainAct.DEST to MainAct.HOME)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results leave merch and every label unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Each editor must return the whole updated Merch under "data". It replaces the held
            // copy even when the request code matches no branch below.
            merch = data!!.getSerializableExtra("data") as Merch
            when (requestCode) {
                1000 -> {
                    findViewById<TextView>(R.id.auction_setting_).text = if (merch.merchinfo.autodeduct == 0) "未开启 >" else "已开启 >"
                }
                1001 -> {
                    findViewById<TextView>(R.id.offer_condition).text = if (merch.merchinfo.level_open == 0) "未开启 >" else "已开启 >"
                }
                1002 -> {
                    findViewById<TextView>(R.id.address_).text = "${merch.merchinfo.refund_address} >"
                }
                1003 -> {
                    findViewById<TextView>(R.id.contact_).text = merch.merchinfo.link
                }
                1004 -> {
                    findViewById<TextView>(R.id.mobile_).text = merch.merchinfo.mobile
                }
            }
        }
    }

}
