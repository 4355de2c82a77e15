/*
 * Shows a screen whose confirm button asks ProductVm to open a product house and, on a response,
 * opens ProductHomeActivity and closes this one.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.ProductVm
import org.jetbrains.anko.internals.AnkoInternals

class ProductApplyActivity : BaseActivity() {
    /**
     * The ViewModel is created on first access, scoped to this activity through ViewModelProvider.
     */
    private val vm by lazy {
        ViewModelProvider(this).get(ProductVm::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_apply)

        val subject: TextView = findViewById(R.id.subject)
        subject.text = getString(R.string.product)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }

        val confirm: Button = findViewById(R.id.confirm)
        confirm.setOnClickListener {
            // Each tap calls openProductHouse again and attaches a new observer tied to this
            // activity's lifecycle; finishing after the launch keeps Back from returning here.
            vm.openProductHouse().observe(this, ApiObserver(onResponse = {
                AnkoInternals.internalStartActivity(this, ProductHomeActivity::class.java, emptyArray())
                finish()
            }))
        }
    }
}
