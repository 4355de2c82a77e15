/*
 * Shows a customer-service help menu. The screen title comes from the "title" extra of the
 * starting intent, and the back frame closes the screen. Nine rows each open CommWebAct on a fixed
 * help page. A button opens ImActivity for the official support chat. No state is shared between
 * the click handlers, and every target is chosen at compile time rather than from the incoming
 * extras.
 */
package com.norrefen.livemall.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.shop.ImActivity
import org.jetbrains.anko.startActivity

class CustomerAct : AppCompatActivity() {
    //实现arguments功能
    private val url: String? by lazy { intent.getStringExtra("url") }
    /**
     * Each delegate reads its extra on first access, so the value always comes from the intent
     * that started this activity; a missing key yields null rather than failing here.
     */
    private val title: String? by lazy { intent.getStringExtra("title") }
    private val type: String? by lazy { intent.getStringExtra("type") }
    private val offical: String? by lazy { intent.getStringExtra("offical") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, since they look up views in
        // this content and the calls on their results would fail without it.
        setContentView(R.layout.act_kf)

        //标题
        val main_title = findViewById<TextView>(R.id.subject)
        // The caller must pass a "title" extra; if it is absent, the !! throws a
        // NullPointerException while the screen is being built, before any listener is attached.
        main_title.text = title!!

        // 全局返回键
        val back = findViewById<FrameLayout>(R.id.back)
        back.setOnClickListener {
            // finish removes this activity, so the user returns to whatever screen started it.
            finish()
        }

        // Rows ll_cus_1 to ll_cus_9 share one pattern: each builds a new Intent for CommWebAct
        // with its own help page under the same host, and the same "客服" title. These are passed
        // under the "url" and "title" keys, the same keys this activity reads from its own intent.
        val ll_cus_1 = findViewById<LinearLayout>(R.id.ll_cus_1)
        ll_cus_1.setOnClickListener {
            val intent = Intent(this, CommWebAct::class.java)
            //设置参数
            intent.putExtra("url", "http://help.example:8989/edit_head.html")
            //设置标题
            intent.putExtra("title", "客服")
            startActivity(intent)
        }

        val ll_cus_2 = findViewById<LinearLayout>(R.id.ll_cus_2)
        ll_cus_2.setOnClickListener {
            val intent = Intent(this, CommWebAct::class.java)
            //设置参数
            intent.putExtra("url", "http://help.example:8989/edit_address.html")
            //设置标题
            intent.putExtra("title", "客服")
            startActivity(intent)
        }

        val ll_cus_3 = findViewById<LinearLayout>(R.id.ll_cus_3)
        ll_cus_3.setOnClickListener {
            val intent = Intent(this, CommWebAct::class.java)
            //设置参数
            intent.putExtra("url", "http://help.example:8989/private_letter.html")
            //设置标题
            intent.putExtra("title", "客服")
            startActivity(intent)
        }

        val ll_cus_4 = findViewById<LinearLayout>(R.id.ll_cus_4)
        ll_cus_4.setOnClickListener {
            val intent = Intent(this, CommWebAct::class.java)
            //设置参数
            intent.putExtra("url", "http://help.example:8989/OpenShop_help.html")
            //设置标题
            intent.putExtra("title", "客服")
            startActivity(intent)
        }

        val ll_cus_5 = findViewById<LinearLayout>(R.id.ll_cus_5)
        ll_cus_5.setOnClickListener {
            val intent = Intent(this, CommWebAct::class.java)
            //设置参数
            intent.putExtra("url", "http://help.example:8989/buy_goods.html")
            //设置标题
            intent.putExtra("title", "客服")
            startActivity(intent)
        }

        val ll_cus_6 = findViewById<LinearLayout>(R.id.ll_cus_6)
        ll_cus_6.setOnClickListener {
            val intent = Intent(this, CommWebAct::class.java)
            //设置参数
            intent.putExtra("url", "http://help.example:8989/view_order.html")
            //设置标题
            intent.putExtra("title", "客服")
            startActivity(intent)
        }

        val ll_cus_7 = findViewById<LinearLayout>(R.id.ll_cus_7)
        ll_cus_7.setOnClickListener {
            val intent = Intent(this, CommWebAct::class.java)
            //设置参数
            intent.putExtra("url", "http://help.example:8989/confirm.html")
            //设置标题
            intent.putExtra("title", "客服")
            startActivity(intent)
        }

        val ll_cus_8 = findViewById<LinearLayout>(R.id.ll_cus_8)
        ll_cus_8.setOnClickListener {
            val intent = Intent(this, CommWebAct::class.java)
            //设置参数
            intent.putExtra("url", "http://help.example:8989/refund.html")
            //设置标题
            intent.putExtra("title", "客服")
            startActivity(intent)
        }

        val ll_cus_9 = findViewById<LinearLayout>(R.id.ll_cus_9)
        ll_cus_9.setOnClickListener {
            val intent = Intent(this, CommWebAct::class.java)
            //设置参数
            intent.putExtra("url", "http://help.example:8989/buy_together.html")
            //设置标题
            intent.putExtra("title", "客服")
            startActivity(intent)
        }

        val btn_kf = findViewById<Button>(R.id.btn_kf)
        btn_kf.setOnClickListener {
            // Anko's startActivity builds the Intent from the pairs as extras. Here id is the
            // string "0", not an Int, so the receiver must read it as a string extra.
            startActivity<ImActivity> (
                "id" to "0",
                "title" to "官方客服"
            )
        }

    }
}
