/*
 * Shows the shop's total-asset screen: three amounts from the view model's merSumTake result fill
 * text fields, and rows open the bank card, payment, deposit and shop-deposit screens. The view
 * model is built lazily, so it is first created when onResume calls subscribe. The shop-deposit
 * row passes along whatever text subscribe last wrote into its amount field.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.activity.BankCardActivity
import com.norrefen.livemall.entity.shop.ShopAssert
import com.norrefen.livemall.net.ApiResponse
import com.norrefen.livemall.viewmodel.DepositListVm
import com.norrefen.livemall.viewmodel.DepositListVmFactory
import org.jetbrains.anko.startActivity

class CapitalActivity : ScopedActivity() {
    /**
     * Created on first access through the factory with argument 1; DepositListVm is then shared
     * through ViewModelProvider for this activity.
     */
    private val vm by lazy { ViewModelProvider(this, DepositListVmFactory(1)).get(DepositListVm::class.java) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capital)
        val title = findViewById<TextView>(R.id.subject)
        title.text = "总资产"
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            this@CapitalActivity.finish()
        }
        findViewById<LinearLayout>(R.id.bankCardList).setOnClickListener {
            startActivity<BankCardActivity>()
        }
        findViewById<LinearLayout>(R.id.ll_hk).setOnClickListener {
            startActivity<PaymentActivity>()
        }
        findViewById<LinearLayout>(R.id.ll_deposit).setOnClickListener {
            startActivity<DepositActivity>()
        }
        findViewById<LinearLayout>(R.id.ll_deposit_shop).setOnClickListener {
            // Sends the displayed text, including the appended unit suffix, not the raw number;
            // before data arrives it is the layout's initial text.
            val payment = findViewById<TextView>(R.id.tv_shop_deposit).text.toString()
            startActivity<DepositShopActivity>("payment" to payment
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so amounts are requested again after returning from any screen
        // opened here.
        subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun subscribe() {
        vm.merSumTake().observe(this, Observer<ApiResponse<ShopAssert>> {
            // If data is null, toString on the null value yields "null", so the field shows
            // "null元".
            findViewById<TextView>(R.id.tv_payment).text = "${it.data?.merPriceSum.toString()}元"
            findViewById<TextView>(R.id.tv_shop_deposit).text = "${it.data?.merMarginSum.toString()}元"
            findViewById<TextView>(R.id.tv_mine_deposit).text = "${it.data?.falsifySum.toString()}元"
        })
    }
}
