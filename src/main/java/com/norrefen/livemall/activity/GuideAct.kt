/*
 * Shows three guide images in a ViewPager2. Tapping the registered child view of a page opens
 * MainAct and closes the guide.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.GuideAdapter
import org.jetbrains.anko.startActivity

/**
 * app引导页
 */
class GuideAct : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_guide)
        val adapter = GuideAdapter()
        adapter.setList(
            arrayListOf(
                R.mipmap.ic_dyx_guidepage1,
                R.mipmap.ic_dyx_guidepage2,
                R.mipmap.ic_dyx_guidepage3
            )
        )
        findViewById<ViewPager2>(R.id.guide).adapter = adapter
        adapter.addChildClickViewIds(2131296692)
        adapter.setOnItemChildClickListener { _, _, _ ->
            startActivity<MainAct>()
            finish()
        }
        // The flag is written on every creation, before any tap, so leaving the guide early still
        // stores showguide as false.
        getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("showguide", false).apply()
    }
}
