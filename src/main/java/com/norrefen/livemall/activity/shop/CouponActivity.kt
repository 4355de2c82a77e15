/*
 * Shows up to three coupons in a three-column grid and a form for issuing a coupon. Tapping a cell
 * stores the selection in the adapter and copies that coupon, or blanks for the padding cell, into
 * the form through initOpt, which also decides whether the submit button shows. Both date fields
 * share one time picker that writes back into the field that opened it. Submitting checks the five
 * fields, sends a Coupon through the view model, and on success reloads the grid and hides the
 * button.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.CouponAdapter
import com.norrefen.livemall.entity.shop.Coupon
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.DecimalInputFilter
import com.norrefen.livemall.viewmodel.shop.CouponVm
import com.norrefen.livemall.widget.GridItemDecoration

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.dip

class CouponActivity : BaseActivity() {
  internal val vm: CouponVm by lazy {
    ViewModelProvider(this).get(CouponVm::class.java)
  }
  private val adapter = CouponAdapter()

  /**
   * Built on first use and shared by both date fields: the view passed to show() comes back as v
   * and picks the field to fill. The six true flags turn on the year through second columns,
   * matching the pattern used here and in initOpt.
   */
  private val pvTime: TimePickerView by lazy {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    TimePickerBuilder(this, object : OnTimeSelectListener {
      override fun onTimeSelect(date: Date, v: View) {
        if (v == findViewById<EditText>(R.id.starttime)) {
          findViewById<EditText>(R.id.starttime).setText(format.format(date))
        } else {
          findViewById<EditText>(R.id.endtime).setText(format.format(date))
        }
      }
    }).setType(BooleanArray(6) { true }).build()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_coupon)
    findViewById<TextView>(R.id.subject).text = getString(R.string.coupon)
    findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }

    findViewById<EditText>(R.id.useprice).filters =
        arrayOf<InputFilter>(DecimalInputFilter(2))
    findViewById<RecyclerView>(R.id.list).layoutManager =
        GridLayoutManager(this, 3)
    findViewById<RecyclerView>(R.id.list)
        .addItemDecoration(
            GridItemDecoration.Builder(this)
                .size(dip(16))
                .build()
        )
    findViewById<RecyclerView>(R.id.list).adapter = adapter
    adapter.setOnItemClickListener { _, _, position ->
      adapter.selectedPosition = position
      adapter.notifyDataSetChanged()
      // The entry is null for the padding cell, which clears the form.
      initOpt(adapter.data[position])
    }
    findViewById<EditText>(R.id.starttime).setOnClickListener {
      hideSoft()
      pvTime.show(it)
    }
    findViewById<EditText>(R.id.endtime).setOnClickListener {
      hideSoft()
      pvTime.show(it)
    }
    findViewById<Button>(R.id.grant).setOnClickListener {
      hideSoft()
      // Fields are checked in this order and only the first blank one is reported, so nothing is
      // sent until all five are filled.
      if (findViewById<EditText>(R.id.useprice).text.isNullOrBlank()) {
        Toast.makeText(this@CouponActivity, "请填写使用金额", Toast.LENGTH_SHORT).show()
        return@setOnClickListener
      }
      if (findViewById<EditText>(R.id.discount).text.isNullOrBlank()) {
        Toast.makeText(this@CouponActivity, "请填写折扣", Toast.LENGTH_SHORT).show()
        return@setOnClickListener
      }
      if (findViewById<EditText>(R.id.count).text.isNullOrBlank()) {
        Toast.makeText(this@CouponActivity, "请填写发放张数", Toast.LENGTH_SHORT).show()
        return@setOnClickListener
      }
      if (findViewById<EditText>(R.id.starttime).text.isNullOrBlank()) {
        Toast.makeText(this@CouponActivity, "请选择开始时间", Toast.LENGTH_SHORT).show()
        return@setOnClickListener
      }
      if (findViewById<EditText>(R.id.endtime).text.isNullOrBlank()) {
        Toast.makeText(this@CouponActivity, "请选择截止时间", Toast.LENGTH_SHORT).show()
        return@setOnClickListener
      }
      // Arguments are positional, so their order has to match Coupon's constructor; the id is sent
      // as 0.
      vm.addCoupon(Coupon(0, findViewById<EditText>(R.id.count).text.toString(), "", "",
          findViewById<EditText>(R.id.useprice).text.toString(), findViewById<EditText>(R.id.discount).text.toString(), findViewById<EditText>(R.id.starttime).text.toString(),
          findViewById<EditText>(R.id.endtime).text.toString())).observe(this, ApiObserver {
        // Reloading shows the new coupon in the grid, and hiding the button stops a second send
        // until another cell is picked.
        subscribe()
        findViewById<Button>(R.id.grant).visibility = View.GONE
      })
    }
    subscribe()
  }

  override fun subscribe() {
    // Shows at most three coupons, padded with a null entry when there are fewer
    vm.getCouponList().observe(this, ApiObserver {
      // With five coupons the list keeps the first three and adds no null; with two it keeps both
      // plus one null, giving three cells.
      adapter.setList(mutableListOf<Coupon?>().apply {
        addAll(if (it.list.size > 3) it.list.subList(0, 3) else it.list)
        // Only one null is ever added, so an empty response gives a single cell.
        if (size < 3) add(null)
      })
    })
  }

  private fun initOpt(coupon: Coupon?) {
    findViewById<LinearLayout>(R.id.opt).visibility = View.VISIBLE
    findViewById<EditText>(R.id.useprice).setText(coupon?.useprice ?: "")
    // Only the text before the first dot is kept, so a rate of "8.50" shows as "8", and a rate
    // with no dot stays whole.
    findViewById<EditText>(R.id.discount).setText(coupon?.rate?.let { it.substringBefore(".") } ?: "")
    findViewById<EditText>(R.id.count).setText(coupon?.num ?: "")
    findViewById<EditText>(R.id.starttime).setText(coupon?.start_date ?: "")
    findViewById<EditText>(R.id.endtime).setText(coupon?.end_date ?: "")
    if (coupon != null) {
      // end_date is read with the same pattern the picker writes; parse throws ParseException when
      // the text does not match it.
      val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
          Locale.CHINA).parse(coupon.end_date)
      // While the coupon is still running, the button shows only once left_num is 0 or below, so
      // "3" hides it and "0" shows it; toInt throws on non-integer text. An expired coupon always
      // shows the button.
      if (System.currentTimeMillis() < format.time) {
        findViewById<Button>(R.id.grant).visibility =
            if (coupon.left_num.toInt() <= 0) View.VISIBLE else View.GONE
      } else {
        findViewById<Button>(R.id.grant).visibility = View.VISIBLE
      }
    } else {
      // The padding cell opens an empty form with the button visible for a new coupon.
      findViewById<Button>(R.id.grant).visibility = View.VISIBLE
    }
  }
}
