/*
 * Shows a merchant's shop profile, with avatar, name, label tags built from the merchant's flags,
 * a follow toggle, a contact button and a two-page pager of brief and evaluation fragments. The
 * Merch read from the launching intent drives every part of the screen and is also the key for the
 * view model factory. Following goes through the view model, and each successful response flips
 * the toggle and returns the new state as the activity result. A broadcast receiver and a tab
 * mediator are both set up in onCreate and released in onDestroy.
 */
package com.norrefen.livemall.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.entity.Merch
import com.norrefen.livemall.fragment.BriefFg
import com.norrefen.livemall.fragment.EvaluationFg
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.CommonUtils
import com.norrefen.livemall.viewmodel.MerchVm
import com.norrefen.livemall.viewmodel.MerchVmFactory
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class ShopImpressionAct : ScopedActivity() {

    /**
     * Reads the intent extra again on every access, and code below uses it as if a Merch is always
     * present under "merch".
     */
    private val merch
        get() = intent.getParcelableExtra<Merch>("merch")
    /**
     * Lazy, so the view model is built on first use, after the intent is available, with a factory
     * keyed by merch.id.
     */
    private val vm by lazy {
        ViewModelProvider(
            this, MerchVmFactory(merch.id)
        ).get(MerchVm::class.java)
    }
    /**
     * Assigned in onCreate, and onDestroy relies on that assignment having happened.
     */
    private lateinit var mediator: TabLayoutMediator

    // Updates the shown shop level when a level broadcast arrives
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The action and the extra share the LEVEL key, and a missing extra shows "0".
            if (intent?.action == LEVEL) {
                findViewById<TextView>(R.id.level).text = intent.getStringExtra(LEVEL) ?: "0"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_shop_impression)

        findViewById<TextView>(R.id.subject).text = getString(R.string.shop_impression)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }

        // Paired with unregisterReceiver in onDestroy.
        CommonUtils.registerAppReceiver(this, receiver, IntentFilter(LEVEL))

        Glide.with(this)
            .load(merch.avatar)
            .placeholder(R.mipmap.ic_avatar_placeholder)
            .circleCrop()
            .into(findViewById<ImageView>(R.id.avatar))
        findViewById<TextView>(R.id.name).text = merch.store_name
        // Each flag equal to 1 appends one tag in this fixed order, so several tags can show
        // together.
        if (merch.isauction == 1) {
            findViewById<LinearLayout>(R.id.label).addView(getTag("Example Auction House"))
        }
        if (merch.isdirect == 1) {
            findViewById<LinearLayout>(R.id.label).addView(getTag("直营店"))
        }
        if (merch.isquality == 1) {
            findViewById<LinearLayout>(R.id.label).addView(getTag("优选好店"))
        }
        if (merch.isoem == 1) {
            findViewById<LinearLayout>(R.id.label).addView(getTag("代工工作室"))
        }

        // Any isfollow value other than "no" counts as followed, including a null one.
        findViewById<TextView>(R.id.focus_).isSelected = merch.isfollow != "no"
        findViewById<TextView>(R.id.focus_).text =
            if (findViewById<TextView>(R.id.focus_).isSelected) "已关注" else "关注卖家"
        findViewById<LinearLayout>(R.id.focus).setOnClickListener {
            // Each click starts a new request. On success the selected state is inverted locally
            // rather than read from the response, so two successful clicks return the toggle to
            // where it started.
            vm.doFollow(merch.id)
                .observe(this, ApiObserver(onResponse = {
                    findViewById<TextView>(R.id.focus_).isSelected =
                        !findViewById<TextView>(R.id.focus_).isSelected
                    findViewById<TextView>(R.id.focus_).text =
                        if (findViewById<TextView>(R.id.focus_).isSelected) "已关注" else "关注卖家"

                    setResult(RESULT_OK, Intent().apply {
                        // Carries the latest follow state, so the caller can update its own copy
                        // when this screen finishes.
                        putExtra("isfollow", findViewById<TextView>(R.id.focus_).isSelected)
                    })
                }))
        }
        findViewById<LinearLayout>(R.id.contact).setOnClickListener {
            startActivity<ImAct>(
                "type" to "merch",
                "merch" to Merch.tmpMerch.apply {
                    id = merch.id
                    store_name = merch.store_name
                    imid = merch.imid
                }
            )
        }

        findViewById<ViewPager2>(R.id.page).apply {
            adapter = object : FragmentStateAdapter(this@ShopImpressionAct) {
                // Page 0 is the brief and page 1 is the evaluation, and the tab titles below
                // follow the same position rule.
                override fun getItemCount(): Int {
                    return 2
                }

                override fun createFragment(position: Int): Fragment {
                    return if (position == 0) {
                        BriefFg().apply {
                            arguments = Bundle().apply {
                                putParcelable("merch", merch)
                            }
                        }
                    } else {
                        EvaluationFg().apply {
                            arguments = Bundle().apply {
                                putParcelable("merch", merch)
                            }
                        }
                    }
                }
            }
        }
        // The tab titles use the same index mapping as createFragment.
        mediator = TabLayoutMediator(
            findViewById(R.id.tab),
            findViewById(R.id.page)
        ) { tab, position ->
            tab.text = if (position == 0) {
                "店铺简介"
            } else {
                "店铺评价"
            }
        }
        mediator.attach()
    }

    override fun onDestroy() {
        // Released before super.onDestroy, together with the mediator detach.
        unregisterReceiver(receiver)
        mediator.detach()

        super.onDestroy()
    }

    /**
     * Inflates the label layout with no parent and sets 8dp of right padding to space the tags
     * apart. It assumes the child at index 1 is a TextView.
     */
    private fun getTag(tag: String): View {
        val tagView =
            LayoutInflater.from(this).inflate(R.layout.layout_label, null) as LinearLayout
        tagView.setPadding(0, 0, dip(8), 0)
        tagView.getChildAt(1).let { it as TextView }.text = tag
        return tagView
    }

    companion object {
        const val LEVEL = "level"
    }
}
