/*
 * Collects the fields of a new coupon through a form whose entries open bottom popups, an options
 * picker and a date picker, then submits them through the view model. Each popup checks its own
 * input on confirm, writes the accepted text back into the matching form TextView, and stores the
 * values sent to the server in shared fields such as couponType, minAmount, copunValue and
 * sendNum. Those fields link the popups: the type picker clears the value field and threshold, the
 * count popup caps the per-user limit, and the limit popup needs a count first. The grant button
 * checks again that every form entry is filled and the dates are in order, then observes the
 * response to either finish or show an error.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.viewmodel.CouponCreateVm
import android.graphics.drawable.ColorDrawable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CouponCreateActivity : ScopedActivity() {

    /**
     * Obtained through ViewModelProvider on first use, so it is scoped to this activity and kept
     * across configuration changes; only the grant button uses it.
     */
    private val vm: CouponCreateVm by lazy {
        ViewModelProvider(this).get(CouponCreateVm::class.java)
    }

    /**
     * One shared day-only picker serves both date fields, limited to today through 60 days ahead.
     * The listener tells the fields apart by the view passed to show: the begin TextView fills the
     * begin field, and any other view fills the end field.
     */
    private val pvTime: TimePickerView by lazy {
        // Zero-padded yyyy-MM-dd text sorts the same way as the date itself, which the grant
        // button relies on when it compares the two fields as strings.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        endDate.add(Calendar.DATE, 60)
        TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                if (v == findViewById<TextView>(R.id.tv_coupon_begin)) {
                    findViewById<TextView>(R.id.tv_coupon_begin).text = sdf.format(date)
                    beginTime = sdf.format(date) + "  00:00:00"
                } else {
                    findViewById<TextView>(R.id.tv_coupon_end).text = sdf.format(date)
                    endTime = sdf.format(date) + "  23:59:59"
                }
            }
        }).setRangDate(startDate, endDate).setType(booleanArrayOf(true, true, true, false, false, false))
                .build()
    }
    /**
     * Labels of the coupon types, set in onCreate; a label's index becomes couponType, and index 0
     * is the only type that asks for a threshold.
     */
    private var types: List<String>? = null
    /**
     * Built on the first tap of the type field and attached to the parent RelativeLayout as its
     * decor view.
     */
    private val pvType: OptionsPickerView<Any> by lazy {
        OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // types is set in onCreate before any tap can open this picker, so the non-null
                // assertion holds on this path.
                findViewById<TextView>(R.id.tv_coupon_type).text = types!![options1]
                couponType = options1
                // Changing the type clears the price text and the threshold. The grant check then
                // forces the value to be re-entered under the new type's rules.
                findViewById<TextView>(R.id.tv_coupon_price).text = ""
                minAmount = "0"
            }
        }).setDecorView(findViewById<View>(R.id.layout_cc_parent) as RelativeLayout).build()
    }

    private var beginTime = ""
    private var endTime = ""

    /**
     * 0 or 1, the index chosen in the type picker; it defaults to 0, which is also the option
     * preselected the first time the picker opens.
     */
    private var couponType = 0
    /**
     * Threshold and face value as entered text, passed as text to the view model; both stay "0"
     * until the value popup accepts input.
     */
    private var minAmount = "0"
    private var copunValue = "0"
    /**
     * Confirmed coupon count as text; it is empty until the count popup accepts a value, and that
     * popup fills the count field at the same time.
     */
    private var sendNum = ""
    private var limitNum = ""

    /**
     * Each of the four popups follows the same pattern: full width, sized to its content,
     * focusable so its EditText gets input, dismissed by outside touches, with a transparent
     * background. Building it binds the lateinit views below, and every way of dismissing it calls
     * isDimmed(false) to undo the isDimmed(true) made before showing.
     */
    private val couponName: PopupWindow by lazy {
        val pop = PopupWindow(this)

        pop.width = MATCH_PARENT
        pop.height = WRAP_CONTENT
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.setBackgroundDrawable(ColorDrawable(0))

        val contentView = layoutInflater.inflate(R.layout.layout_coupon_pop_name, null)
        pop.contentView = contentView

        nameClose = contentView.findViewById(R.id.close)
        et_pop_coupon_name = contentView.findViewById(R.id.et_pop_coupon_name)
        nameConfirm = contentView.findViewById(R.id.tv_coupon_confirm)

        nameClose.setOnClickListener {
            pop.dismiss()
        }

        nameConfirm.setOnClickListener {
            if (et_pop_coupon_name.text.isNullOrBlank()) {
                Toast.makeText(this, "请输入优惠券名称", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Checked after the blank test, so only names of 1 to 10 characters that are not all
            // whitespace reach the form field.
            if (et_pop_coupon_name.text.length>10) {
                Toast.makeText(this, "不超过10个字", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            findViewById<TextView>(R.id.tv_coupon_name).text = et_pop_coupon_name.text.toString()
            pop.dismiss()
        }

        pop.setOnDismissListener {
            isDimmed(false)
        }
        pop
    }

    private val couponLimit: PopupWindow by lazy {
        val pop = PopupWindow(this)

        pop.width = MATCH_PARENT
        pop.height = WRAP_CONTENT
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.setBackgroundDrawable(ColorDrawable(0))

        val contentView = layoutInflater.inflate(R.layout.layout_coupon_pop_num_limit, null)
        pop.contentView = contentView

        limitClose = contentView.findViewById(R.id.close)
        et_pop_coupon_limit = contentView.findViewById(R.id.et_pop_coupon_limit)
        limitConfirm = contentView.findViewById(R.id.tv_coupon_confirm)

        limitClose.setOnClickListener {
            pop.dismiss()
        }
        limitConfirm.setOnClickListener {
            if (et_pop_coupon_limit.text.isNullOrBlank()) {
                Toast.makeText(this, "请输入限领张数", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A limit that does not parse as an Int counts as Int.MAX_VALUE and is refused.
            // sendNum is non-empty here because the limit popup opens only once the count field is
            // filled. Example: with a count of 100, a limit of 150 is refused and a limit of 100
            // is accepted.
            if ((et_pop_coupon_limit.text.toString().toIntOrNull() ?: Int.MAX_VALUE) > sendNum.toInt()) {
                Toast.makeText(this, "限领张数不得大于发放数量", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Only the form field holds the limit; the grant button reads it back from there.
            findViewById<TextView>(R.id.tv_coupon_num_limit).text = et_pop_coupon_limit.text.toString()
            pop.dismiss()
        }
        pop.setOnDismissListener { isDimmed(false) }

        pop
    }

    private val couponNum: PopupWindow by lazy {
        val pop = PopupWindow(this)

        pop.width = MATCH_PARENT
        pop.height = WRAP_CONTENT
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.setBackgroundDrawable(ColorDrawable(0))

        val contentView = layoutInflater.inflate(R.layout.layout_coupon_pop_num, null)
        pop.contentView = contentView

        numClose = contentView.findViewById(R.id.close)
        et_pop_coupon_nums = contentView.findViewById(R.id.et_pop_coupon_nums)
        numConfirm = contentView.findViewById(R.id.tv_coupon_confirm)

        numClose.setOnClickListener {
            pop.dismiss()
        }
        numConfirm.setOnClickListener {
            if (et_pop_coupon_nums.text.isNullOrBlank()) {
                Toast.makeText(this, "请输入优惠券数量", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The length test runs before toInt so an over-long entry cannot overflow the parse; a
            // six-digit entry still needs the next check, so 100001 is refused and 100000
            // accepted.
            if (et_pop_coupon_nums.text.toString().length > 6) {
                Toast.makeText(this, "优惠券数量不超过10万张", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (et_pop_coupon_nums.text.toString().toInt() > 100000) {
                Toast.makeText(this, "优惠券数量不超过10万张", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            findViewById<TextView>(R.id.tv_coupon_num).text = et_pop_coupon_nums.text.toString()
            sendNum = et_pop_coupon_nums.text.toString()
            val limitView = findViewById<TextView>(R.id.tv_coupon_num_limit)
            // Keeps the limit no larger than the count: with a limit of 50, lowering the count to
            // 20 clears the limit field, and the grant button then asks for it again.
            if (!limitView.text.isNullOrBlank() && limitView.text.toString().toInt() > sendNum.toInt()) {
                limitView.text = ""
            }
            pop.dismiss()
        }
        pop.setOnDismissListener { isDimmed(false) }

        pop
    }

    /**
     * et_pop_coupon_num holds the face value and et_pop_coupon_price the threshold; ll_pop_price
     * and v_pop_price form the threshold row, which the price field's click handler shows or hides
     * by couponType.
     */
    private val couponPrice: PopupWindow by lazy {
        val pop = PopupWindow(this)

        pop.width = MATCH_PARENT
        pop.height = WRAP_CONTENT
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.setBackgroundDrawable(ColorDrawable(0))

        val contentView = layoutInflater.inflate(R.layout.layout_coupon_pop_price, null)
        pop.contentView = contentView

        priceClose = contentView.findViewById(R.id.close)
        et_pop_coupon_price = contentView.findViewById(R.id.et_pop_coupon_price)
        et_pop_coupon_num = contentView.findViewById(R.id.et_pop_coupon_num)
        priceConfirm = contentView.findViewById(R.id.tv_coupon_confirm)
        ll_pop_price = contentView.findViewById(R.id.ll_pop_price)
        v_pop_price = contentView.findViewById(R.id.v_pop_price)

        priceClose.setOnClickListener {
            pop.dismiss()
        }
        priceConfirm.setOnClickListener {
            if(et_pop_coupon_num.text.isNullOrBlank()) {
                Toast.makeText(this, "请输入优惠券面值", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Over six characters is refused before toInt, so the parse below cannot overflow.
            if(et_pop_coupon_num.text.toString().length > 6) {
                Toast.makeText(this, "优惠券面值不得大于1000", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Refuses "0" and any value with a leading zero such as "05", so the value is written
            // without padding.
            if(et_pop_coupon_num.text.toString() == "0" || et_pop_coupon_num.text.toString().length >1 && et_pop_coupon_num.text.toString()[0] == '0') {
                Toast.makeText(this, "优惠券面值不得小于0", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (et_pop_coupon_num.text.toString().toInt() > 1000) {
                Toast.makeText(this, "优惠券面值不得大于1000", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (couponType == 0) {
                if (et_pop_coupon_price.text.isNullOrBlank()) {
                    Toast.makeText(this, "请输入优惠券启用金额", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // The threshold must be strictly above the value; a threshold that does not parse
                // counts as 0 and is always refused. Example: value 10 with threshold 10 is
                // refused, while threshold 11 is accepted and the form shows 满11减10.
                if ((et_pop_coupon_price.text.toString().toLongOrNull() ?: 0L) <= et_pop_coupon_num.text.toString().toInt()) {
                    Toast.makeText(this, "启用金额不得小于面值", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // minAmount is only written for type 0. For the other type it stays "0", as a type
                // change resets it.
                minAmount = et_pop_coupon_price.text.toString()

            }

            // Stored for both types, so the value sent is whatever was last confirmed here.
            copunValue = et_pop_coupon_num.text.toString()
            if (couponType == 0) {
                findViewById<TextView>(R.id.tv_coupon_price).text = "满" + et_pop_coupon_price.text.toString() + "减" + et_pop_coupon_num.text.toString()
            } else {
                findViewById<TextView>(R.id.tv_coupon_price).text = et_pop_coupon_num.text.toString()
            }
            pop.dismiss()
        }
        pop.setOnDismissListener { isDimmed(false) }

        pop
    }

    private lateinit var nameClose: ImageView
    private lateinit var numClose: ImageView
    private lateinit var priceClose: ImageView
    private lateinit var limitClose: ImageView
    private lateinit var nameConfirm: TextView
    private lateinit var numConfirm: TextView
    private lateinit var priceConfirm: TextView
    private lateinit var limitConfirm: TextView
    private lateinit var et_pop_coupon_price: EditText
    private lateinit var et_pop_coupon_num: EditText
    private lateinit var et_pop_coupon_nums: EditText
    private lateinit var et_pop_coupon_name: EditText
    private lateinit var et_pop_coupon_limit: EditText
    private lateinit var ll_pop_price: LinearLayout
    private lateinit var v_pop_price: View

    /**
     * Sets up the form: the title, the back button, the four popups, the pickers and the grant
     * button, then calls subscribe().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_create)

        val subject = findViewById<TextView>(R.id.subject)
        subject.text = "创建优惠券"
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }


        // Order matters: index 0 must stay the threshold type, because couponType is compared with
        // 0 throughout.
        types = listOf("满减券", "无门槛券")

        // Build the popups up front so their views are bound
        couponName
        couponNum
        couponPrice
        couponLimit

        findViewById<TextView>(R.id.tv_coupon_name).setOnClickListener {
            isDimmed(true)
            couponName.showAtLocation(it, Gravity.BOTTOM, 0, 0)
        }
        findViewById<TextView>(R.id.tv_coupon_price).setOnClickListener {
            // The value popup depends on couponType, so it stays closed until a type has been
            // picked.
            if (findViewById<TextView>(R.id.tv_coupon_type).text.isNullOrBlank()) {
                Toast.makeText(this, "请选择优惠券类型", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            isDimmed(true)
            couponPrice.showAtLocation(it, Gravity.BOTTOM, 0, 0)
            // Visibility is set on every open, because the type may have changed since the popup
            // was last shown.
            if (couponType == 0) {
                ll_pop_price.visibility = View.VISIBLE
                v_pop_price.visibility = View.VISIBLE
            } else {
                ll_pop_price.visibility = View.GONE
                v_pop_price.visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.tv_coupon_num).setOnClickListener {
            isDimmed(true)
            couponNum.showAtLocation(it, Gravity.BOTTOM, 0, 0)
        }

        findViewById<TextView>(R.id.tv_coupon_num_limit).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_coupon_num).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入优惠券数量", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            isDimmed(true)
            couponLimit.showAtLocation(it, Gravity.BOTTOM, 0, 0)
        }

        findViewById<TextView>(R.id.tv_coupon_type).setOnClickListener { view ->
            hideSoft()
            // The list is set again on each open and the current couponType is preselected.
            pvType.setPicker(types)
            pvType.setSelectOptions(couponType)
            pvType.show(view)
        }

        // Both date fields pass themselves to show; the shared picker's listener uses that view to
        // decide which field to fill.
        findViewById<TextView>(R.id.tv_coupon_begin).setOnClickListener {
            hideSoft()
            pvTime.show(it)
        }
        findViewById<TextView>(R.id.tv_coupon_end).setOnClickListener {
            hideSoft()
            pvTime.show(it)
        }

        // The order of checks decides which message the user sees first: name, type, value, count,
        // limit, begin, end, then date order.
        findViewById<Button>(R.id.grant).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_coupon_name).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入优惠券名称", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.tv_coupon_type).text.isNullOrBlank()) {
                Toast.makeText(this, "请选择优惠券类型", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.tv_coupon_price).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入优惠券面值", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.tv_coupon_num).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入优惠券数量", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (findViewById<TextView>(R.id.tv_coupon_num_limit).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入用户限领张数", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.tv_coupon_begin).text.isNullOrBlank()) {
                Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<TextView>(R.id.tv_coupon_end).text.isNullOrBlank()) {
                Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // String comparison works because both fields hold yyyy-MM-dd text from the same
            // formatter; equal dates pass, which gives a one-day coupon.
            if (findViewById<TextView>(R.id.tv_coupon_begin).text.toString() > findViewById<TextView>(R.id.tv_coupon_end).text.toString()) {
                Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Shown before the request and dismissed in the observer on both the success and the
            // error path.
            loadingMask.show()
            val tmp = "开始时间->${findViewById<TextView>(R.id.tv_coupon_begin).text} 00:00:00结束时间->${findViewById<TextView>(R.id.tv_coupon_end).text}"
            println(tmp)
            // Dates are widened to whole days, with the begin date at 00:00:00 and the end date at
            // 23:59:59; minAmount is "0" for the no-threshold type.
            vm.addCouponNew(findViewById<TextView>(R.id.tv_coupon_name).text.toString(),
                    copunValue,
                    minAmount,
                    findViewById<TextView>(R.id.tv_coupon_begin).text.toString() + " 00:00:00",
                    findViewById<TextView>(R.id.tv_coupon_end).text.toString() + " 23:59:59",
                    findViewById<TextView>(R.id.tv_coupon_num_limit).text.toString(),
                    sendNum
                    , 3
                    , 2
                    , couponType
            ).observe(this, Observer<ApiResponse<Any>> {
                loadingMask.dismiss()
                // Only code 200 counts as success and closes the screen; otherwise the server
                // message is shown, or a generic failure text when that message is null.
                if (it.code == 200) {
                    Toast.makeText(this, "创建优惠券成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    if (it.msg != null) {
                        Toast.makeText(this, it.msg!!, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "创建优惠券失败", Toast.LENGTH_SHORT).show()
                    }
                }
                println("it->$it")
            })
        }
        subscribe()
    }
}
