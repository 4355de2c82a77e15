/*
 * Shows an order-submission screen for a joint purchase of the good passed in the launching
 * intent, computes the payable price and submits it. onCreate reads the good, wires the clicks,
 * fills the fields and computes realprice, then calls subscribe. subscribe observes user info and
 * the order dictionary from OrderVm to fill in the default address and the delivery and
 * payment-delay text. An address picked in AddressAct arrives through onActivityResult and
 * replaces myAddress. A successful submit opens PayAct and closes this screen.
 */
package com.norrefen.livemall.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.Address
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.OrderVm

import java.math.RoundingMode
import java.text.DecimalFormat

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SubmitJointAct : ScopedActivity() {

    private lateinit var good: Good
    private val vm: OrderVm by lazy { ViewModelProvider(this).get(OrderVm::class.java) }
    private var myAddress: Address? = null
    /**
     * Set once in onCreate. Both the submit request and the Order handed to PayAct use this value.
     */
    private var realprice: Float = 0f
    /**
     * Rounds to two decimals with half-even rounding. Used for both the surcharge and the
     * surcharged total.
     */
    private val df = DecimalFormat("0.00").apply { roundingMode = RoundingMode.HALF_EVEN }

    /**
     * Built on first use. Its width is 80% of the screen width, and the dismiss listener clears
     * the dim on every close path: either button, an outside touch or back.
     */
    private val explainWindow: PopupWindow by lazy {
        PopupWindow(this).apply {
            width = (resources.displayMetrics.widthPixels * 0.8).toInt()
            height = WindowManager.LayoutParams.WRAP_CONTENT

            contentView = layoutInflater.inflate(R.layout.layout_joint_explain, null)

            contentView.find<TextView>(R.id.next).setOnClickListener { dismiss() }
            contentView.find<TextView>(R.id.jump).setOnClickListener { dismiss() }

            setOutsideTouchable(true)
            setFocusable(true)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            setOnDismissListener { isDimmed(false) }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launching intent must carry a Good under "good", or this non-null cast throws before
        // any layout is set.
        good = intent.getParcelableExtra<Parcelable>("good") as Good
        setContentView(R.layout.act_submit_joint)

        find<TextView>(R.id.subject).setText(R.string.submit_order)
        find<FrameLayout>(R.id.back).setOnClickListener { finish() }
        find<LinearLayout>(R.id.address).setOnClickListener {
            // The result is accepted in onActivityResult only when AddressAct returns a result
            // code equal to this request code, 1000.
            startActivityForResult<AddressAct>(1000, "submit" to true)
        }
        find<TextView>(R.id.explain).setOnClickListener {
            isDimmed(true)
            explainWindow.showAtLocation(find<TextView>(R.id.explain), Gravity.CENTER, 0, 0)
        }

        find<Button>(R.id.submit).setOnClickListener {
            // Checks run in order: an address first, then the agreement box. Either failure shows
            // a toast and sends nothing.
            if (myAddress == null) {
                Toast.makeText(this, "请先设置收货地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!find<CheckBox>(R.id.agreement).isChecked) {
                Toast.makeText(this, "请先同意合买协议", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The prepay box is sent as 1 when checked and 0 otherwise.
            vm.submitJoint(
                myAddress!!.id,
                good.merchid,
                good.id,
                good.buy_num,
                realprice,
                if (find<CheckBox>(R.id.prepay).isChecked)
                    1 else 0
            ).observe(this, ApiObserver { it ->
                val order = Order(
                    -1L, it.toString(),
                    good.name, null, null, 0, realprice.toString()
                )
                // The Order carries the response's string form and realprice as text. finish()
                // removes this form so back does not return to it.
                startActivity<PayAct>("order" to order)
                finish()
            })
        }

        find<TextView>(R.id.shop).text = good.storename

        Glide.with(this)
            .load(good.img).placeholder(R.mipmap.ic_image_placeholder).centerCrop()
            .into(find<ImageView>(R.id.thumb))

        find<TextView>(R.id.name).text = good.name
        find<TextView>(R.id.number).text = "x${good.buy_num}份"
        // A fixed default. It is replaced when the order dictionary returns a "paydelay" entry.
        find<TextView>(R.id.time).text = "付款剩余时间：2:00:00"
        find<TextView>(R.id.price1).text = "￥${good.price}"

        // This row is shown only when num is 1, the same case that adds the surcharge below.
        find<LinearLayout>(R.id.ll3).visibility = if (good.num == 1) View.VISIBLE else View.GONE

        // When num == 1, a 5% surcharge is shown and added to the price
        realprice = if (good.num == 1) {
            // For example, a price of 12.34 gives 0.617, formatted as "0.62". The total 12.34 +
            // 0.62 is then formatted as 12.96.
            val down = df.format(good.price!!.toFloat() * 0.05f).toFloat()
            find<TextView>(R.id.price2).text = "￥$down"
            df.format(good.price!!.toFloat() + down).toFloat()
        } else {
            // Without the surcharge the price is used unrounded. good.price must be non-null and
            // numeric in both branches.
            good.price!!.toFloat()
        }

        // Float's toString is used here, so a total of 31.5 shows as "￥31.5", not "31.50".
        find<TextView>(R.id.price3).text = "￥${realprice}"

        // A tap both toggles the box and opens the agreement page.
        find<CheckBox>(R.id.agreement).setOnClickListener { _ ->
            startActivity<CommWebAct>(
                "url" to "http://joint.example:8989/Joint_Purchase_aAgreement.html",
                "title" to "示例商城合买协议"
            )
        }

        subscribe()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other result code, or with no data, are ignored.
        if (requestCode == resultCode && data != null) {
            data.getParcelableExtra<Address?>("address")?.let {
                find<TextView>(R.id.address_).text = createAddressSpan(it)
                myAddress = it
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun subscribe() {
        // The body runs only when AppData.user is non-null.
        vm.userInfo.observe(this, ApiObserver { it ->
            AppData.user?.run {
                address = it.address
                gender = it.gender
                avatar = it.headimg
                headimg = it.headimg
                mobile = it.mobile
                levelname = it.levelname
                levelcode = it.levelcode
                // Inside run, this unqualified myAddress is the user's own list, parsed from the
                // address JSON. The activity's field is set explicitly below.
                myAddress = Gson().fromJson(address, object : TypeToken<ArrayList<Address>>() {}.type)
                // An empty or null list shows the add-address prompt and leaves the activity's
                // myAddress unchanged. Otherwise the default address, or else the first one, is
                // chosen.
                find<TextView>(R.id.address_).text = if (myAddress.isNullOrEmpty()) {
                    "添加收货地址"
                } else {
                    (myAddress!!.firstOrNull { it.is_default == true } ?: myAddress!![0]).let {
                        this@SubmitJointAct.myAddress = it
                        this@SubmitJointAct.createAddressSpan(it)
                    }
                }
            }
        })

        // Entries are matched by code, and any other code is ignored.
        vm.getOrderDict().observe(this, ApiObserver { it ->
            it.forEach {
                when (it.code) {
                    "distribution" -> find<TextView>(R.id.tv3).text = it.value
                    "paydelay" -> find<TextView>(R.id.time).text = "付款剩余：${it.value}小时"
                }
            }
        })
    }

    /**
     * Name and mobile are joined with no separator, so span offsets index straight into them. With
     * a 2-character name and an 11-digit mobile, the enlarged span covers 0 to 2 and the colored
     * span covers 2 to 13. realname and mobile must be non-null.
     */
    private fun createAddressSpan(a: Address): CharSequence =
        "${a.realname}${a.mobile}\n${a.province}${a.city}${a.district}${a.address_info}".run {
            SpannableString(this).also {
                it.setSpan(RelativeSizeSpan(1.2f), 0, a.realname!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                it.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.secondaryText)),
                    a.realname!!.length, a.realname!!.length + a.mobile!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
}
