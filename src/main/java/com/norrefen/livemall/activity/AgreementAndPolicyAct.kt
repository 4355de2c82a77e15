/*
 * Shows the user agreement or the privacy policy, chosen by the "destination" extra. It first
 * fills in placeholder titles made from the app name, then replaces them with the name and HTML
 * body returned by LoginVm.getPolicy.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.LoginVm

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class AgreementAndPolicyAct : ScopedActivity() {
    private val vm : LoginVm by lazy { ViewModelProvider(this).get(LoginVm::class.java) }
    /**
     * A missing extra falls back to "agreement", and any other value selects the privacy policy
     * branch.
     */
    private val dest: String by lazy { intent.getStringExtra("destination") ?: "agreement" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_agreement_policy)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        if (dest == "agreement"){
            findViewById<TextView>(R.id.subject).text = "用户协议"
            // These descriptions only last until the response arrives and overwrites them with the
            // server's name.
            findViewById<TextView>(R.id.description).text = getString(R.string.app_name) + "用户协议"
        }else{
            findViewById<TextView>(R.id.subject).text = "隐私政策"
            findViewById<TextView>(R.id.description).text = getString(R.string.app_name) + "隐私政策"
        }
        vm.getPolicy(dest).observe(this, ApiObserver(onResponse = {
            findViewById<TextView>(R.id.description).text = it.name
            findViewById<HtmlTextView>(R.id.content).setHtml(it.comment,HtmlHttpImageGetter(findViewById<HtmlTextView>(R.id.content)))
        }))
    }
}
