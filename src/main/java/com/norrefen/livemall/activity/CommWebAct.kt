/*
 * Opens the web page given by the intent extra "url" and shows the extra "title" as the screen
 * heading.
 */
package com.norrefen.livemall.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.norrefen.livemall.R

import kotlinx.android.synthetic.main.act_web.*

class CommWebAct : AppCompatActivity() {
    private val url by lazy {
        intent.getStringExtra("url")
    }
    private val pageTitle by lazy {
        intent.getStringExtra("title")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_web)
        web.loadUrl(url)
        // The "title" extra is required. If it is missing, !! throws a NullPointerException in
        // onCreate.
        subject.text = pageTitle!!
        back.setOnClickListener { finish() }
    }
}
