/*
 * Loads the page named by the "url" extra into a WebView and shows the "title" extra as the
 * header. The back button closes the screen.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norrefen.livemall.R

/**
 * 联系客服
 */
class Customer1Act : AppCompatActivity() {

    private val url by lazy {
        intent.getStringExtra("url")
    }

    private val pageTitle by lazy {
        intent.getStringExtra("title")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_web)
        findViewById<WebView>(R.id.web).loadUrl(url)
        // The title extra is required, because a missing one throws here.
        findViewById<TextView>(R.id.subject).text = pageTitle!!
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
    }
}
