/*
 * Shows one good for checkout, applies the best usable coupon and submits the order before opening
 * the payment screen. onCreate reads the good from the intent, wires the buttons and fills the
 * header. It then calls refreshCoupon to work out realprice and subscribe to load the user's
 * addresses and the order text entries. The delivery address comes from the user info or from
 * AddressAct through onActivityResult, and submitting needs it to be set. realprice is shared
 * between refreshCoupon and the normal submit path, and a failed normal submission reloads the
 * coupons and works the price out again.
 */
package com.norrefen.livemall.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.norrefen.livemall.entity.Coupon
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.OrderVm
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.math.RoundingMode
import java.text.DecimalFormat

class SubmitOrderAct : ScopedActivity() {
    private lateinit var good: Good
    val vm by lazy {
        ViewModelProvider(this).get(OrderVm::class.java)
    }
    private var coupon: Coupon? = null
    private lateinit var myAddress: Address
    private val df = DecimalFormat("0.00").apply { roundingMode = RoundingMode.HALF_EVEN }
    /**
     * Unit price times buy_num, rounded to two decimals by df and parsed back to a float; e.g.
     * price "19.99" and buy_num 3 give 59.97. Being lazy, it is computed once, on first use in
     * refreshCoupon, after good has been set.
     */
    private val totalprice by lazy { df.format(good.price!!.toFloat() * good.buy_num).toFloat() }
    /**
     * Price after the coupon; only refreshCoupon sets it, and the normal submit path sends it and
     * passes it to PayAct.
     */
    private var realprice = 0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // good is lateinit and everything below reads it, including totalprice, so it must be set
        // first.
        good = intent.getParcelableExtra<Parcelable>("good") as Good
        setContentView(R.layout.act_submit_order)
        findViewById<TextView>(R.id.subject).text = getString(R.string.submit_order)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.address).setOnClickListener {
            // onActivityResult takes the returned address only when the result code equals this
            // request code, 1000.
            startActivityForResult<AddressAct>(1000, "submit" to true)
        }
        findViewById<Button>(R.id.submit).setOnClickListener {
            // myAddress is set either by subscribe, when the user already has addresses, or by
            // onActivityResult.
            if (!::myAddress.isInitialized) {
                Toast.makeText(this, "请先设置收货地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Live goods send only the live id and good id, and PayAct gets the order id, number
            // and price from the response.
            if (good.isLive == 1) {
                vm.generOrder(good.liveid, good.goodid)
                    .observe(this, ApiObserver(onResponse = { o ->
                        startActivity<PayAct>("order" to Order(o.orderid,
                            o.orderno,
                            good.name,
                            goodprice = o.price))
                        finish()
                    }))
            } else {
                // Normal goods send the client-computed realprice and the coupon id as a string,
                // or an empty string when no coupon applies. On success the response becomes the
                // order number, with id -1.
                vm.submitOrder(
                    myAddress.id,
                    coupon?.id?.toString() ?: "",
                    good.merchid,
                    good.goodid,
                    good.buy_num,
                    realprice
                )
                    .observe(this,
                        ApiObserver(onError = {
                            // Submission failed: reload the good's coupons and recompute the price
                            vm.refreshCoupon(good.goodid).observe(this,
                                ApiObserver(onResponse = { newGood ->
                                    good.couponList = Gson().fromJson(newGood.lmCouponsList,
                                        object : TypeToken<ArrayList<Coupon>>() {}.type)
                                    refreshCoupon()
                                })
                            )
                        }, onResponse = {
                            startActivity<PayAct>("order" to Order(-1, it.toString(), good.name, goodprice = realprice.toString()))
                            finish()
                        }))
            }
        }

        findViewById<TextView>(R.id.shop).text = good.storename
        Glide.with(this)
            .load(good.goodimg?.split(",")?.first())
            .placeholder(R.mipmap.ic_image_placeholder)
            .centerCrop()
            .into(findViewById<ImageView>(R.id.thumb))
        findViewById<TextView>(R.id.name).text = good.name
        refreshCoupon()
        subscribe()
    }

    /**
     * Resets the coupon labels, then keeps the coupon with the lowest rate among those whose
     * useprice totalprice reaches. Because saved starts at 100, a coupon with a rate of 100 or
     * more is never picked.
     */
    fun refreshCoupon() {
        coupon = null
        findViewById<TextView>(R.id.condition).text = "无"
        findViewById<TextView>(R.id.discount).text = "-￥0"
        if (good.couponList.isNullOrEmpty()) {

            realprice = totalprice
        } else {
            var saved = 100f
            good.couponList!!.forEach {
                // The comparison is strict, so among equal rates the first coupon in the list
                // wins.
                if (totalprice >= it.useprice && saved > it.rate) {
                    saved = it.rate
                    coupon = it
                }
            }
            // rate is the percent of the total that is paid: rate 80 on 59.97 gives 47.976,
            // formatted to 47.98.
            realprice = if (coupon == null) totalprice else df.format(totalprice * coupon!!.rate / 100f).toFloat()
            coupon?.run {
                findViewById<TextView>(R.id.condition).text = "满${useprice}打${rate.toInt()}折"
                // With the numbers above, the discount shows -￥11.99.
                findViewById<TextView>(R.id.discount).text = "-￥${df.format(totalprice - realprice)}"
            }
        }
        findViewById<TextView>(R.id.price1).text = "￥${good.price}"
        findViewById<TextView>(R.id.price2).text =
            SpannableString("小计：￥${realprice}").apply {
                // The red span starts after the full-width colon, so only the amount is colored.
                setSpan(ForegroundColorSpan(Color.RED),
                    indexOf("：") + 1,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        findViewById<TextView>(R.id.price3).text =
            SpannableString("共${good.buy_num}件，合计：￥${realprice}").apply {
                setSpan(ForegroundColorSpan(Color.RED),
                    indexOf("：") + 1,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result whose code equals the request code and that carries an intent is read.
        if (requestCode == resultCode && data != null) {
            data.getParcelableExtra<Address>("address")?.let {
                myAddress = it
                findViewById<TextView>(R.id.address_).text = createAddressString(it)
            }
        }
    }

    override fun subscribe() {
        // If AppData.user is null, nothing in this block runs, and the address label keeps its
        // layout text.
        vm.userInfo.observe(this, ApiObserver(onResponse = { newUser ->
            AppData.user?.run {
                address = newUser.address
                gender = newUser.gender
                avatar = newUser.headimg
                headimg = newUser.headimg
                mobile = newUser.mobile
                levelname = newUser.levelname
                levelcode = newUser.levelcode
                // Inside run, myAddress is the user's own property, a list parsed from the address
                // JSON. The activity's field is reached through this@SubmitOrderAct.
                myAddress = Gson().fromJson(address, object : TypeToken<ArrayList<Address>>() {}.type)
                findViewById<TextView>(R.id.address_).text = if (myAddress.isNullOrEmpty()) {
                    "添加收货地址"
                } else {
                    // Prefers the address marked default and otherwise takes the first one.
                    this@SubmitOrderAct.myAddress = myAddress!!.find { a -> a.is_default == true }
                        ?: myAddress!![0]
                    createAddressString(this@SubmitOrderAct.myAddress)
                }
            }
        }))
        // Each dictionary entry fills the label that matches its code; other codes are ignored.
        vm.getOrderDict().observe(this, ApiObserver( onResponse = { newList ->
            newList.forEach { o ->
                when (o.code) {
                    "distribution" -> findViewById<TextView>(R.id.tv3).text = o.value
                    "delivery" -> findViewById<TextView>(R.id.tv1).text = o.value
                    "paydelay" -> findViewById<TextView>(R.id.timeline).text = "付款剩余：${o.value}小时"
                }
            }
        }))
    }

    /**
     * Builds the name and mobile on the first line and the region and detail on the second. The
     * name is enlarged 1.2 times and the mobile is tinted. The span offsets assume realname and
     * mobile are non-null and come first in the text.
     */
    private fun createAddressString(a: Address): CharSequence {
        return SpannableString(a.run { realname + mobile + "\n" + province + city + district + address_info }).apply {
            setSpan(RelativeSizeSpan(1.2f), 0, a.realname!!.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.secondaryText)),
                a.realname!!.length,
                a.realname!!.length + a.mobile!!.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}
