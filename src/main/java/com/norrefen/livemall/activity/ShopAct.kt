/*
 * Shows a shop's page: the shop passed in the launching intent supplies the id for a merchant view
 * model, whose detail data fills the header, labels, stats, banner and a two-tab pager of goods
 * lists. onCreate wires static views and then calls subscribe, so every detail emission refreshes
 * the views and stores the merchant in vm.merch. The chat button, avatar click and follow toggle
 * all read vm.merch. The follow state is kept in step between the follow call's result and the
 * result returned from the impression screen.
 */
package com.norrefen.livemall.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.MyBannerAdapter
import com.norrefen.livemall.entity.Carousel
import com.norrefen.livemall.entity.Merch
import com.norrefen.livemall.entity.Shop
import com.norrefen.livemall.fragment.ListFg
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.MerchVm
import com.norrefen.livemall.viewmodel.MerchVmFactory
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.act_shop.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import androidx.lifecycle.ViewModelProvider

class ShopAct : ScopedActivity() {
    private lateinit var banner: Banner<Carousel, MyBannerAdapter>
    /**
     * Lazy, so the intent is read on first use; the "shop" extra must be a Shop or the cast
     * throws.
     */
    val shop by lazy {
        intent.getParcelableExtra<Parcelable>("shop") as Shop
    }
    /**
     * The factory receives shop.id, so this view model is tied to the shop from the intent.
     */
    val vm by lazy {
        ViewModelProvider(this, MerchVmFactory(shop.id)).get(MerchVm::class.java)
    }
    private var mediator: TabLayoutMediator? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_shop)
        subject.text = shop.store_name
        subject.setTextColor(Color.WHITE)
        back.getChildAt(0).let {
            (it as ImageView).setImageResource(R.mipmap.arrow3)
        }
        back.setOnClickListener {
            finish()
        }
        operate.visibility = View.VISIBLE
        operate.text = "私信"
        operate.setTextColor(Color.WHITE)
        operate.setOnClickListener {
            // vm.merch stays null until the first detail emission, so an early tap passes null.
            startActivity<ImAct>("type" to "merch", "merch" to vm.merch)
        }
        bar.setBackgroundResource(android.R.color.transparent)
        avatar.setOnClickListener {
            // Request code 1000 must match the check in onActivityResult.
            startActivityForResult<ShopImpressionAct>(1000, "merch" to vm.merch)
        }
        banner = findViewById(R.id.banner)
        sticky.setHeaderRetainHeight(dip(40))
        subscribe()
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy unhooks the tab layout from the pager.
        mediator?.detach()
        super.onDestroy()
    }

    override fun subscribe() {
        // Each emission re-renders everything; the adapters below are created only on the first
        // one.
        vm.detail.observe(this, ApiObserver<Merch> {
            vm.merch = it
            subject.text = it.store_name
            Glide.with(this)
                    .load(it.avatar)
                    .placeholder(R.mipmap.ic_avatar_placeholder)
                    .circleCrop()
                    .into(avatar)
            name.text = it.store_name
            // Cleared first so repeated emissions don't stack duplicate labels.
            label.removeAllViews()
            if (it.isauction == 1) {
                label.addView(getTag("示例商号"))
            }
            if (it.isdirect == 1) {
                label.addView(getTag("直营店"))
            }
            if (it.isquality == 1) {
                label.addView(getTag("优选好店"))
            }
            if (it.isoem == 1) {
                label.addView(getTag("代工工作室"))
            }
            // Only the exact string "no" unselects; null or any other value, such as "yes", shows
            // as followed.
            focus.isSelected = it.isfollow != "no"
            // The listener is replaced on each emission and captures that emission's id; when the
            // follow call's observer fires, the selection flips and vm.merch is updated to match.
            focus.setOnClickListener { _ ->
                vm.doFollow(it.id).observe(this, ApiObserver<Any> {
                    focus.isSelected = !focus.isSelected
                    vm.merch?.isfollow = if (focus.isSelected) "yes" else "no"
                })
            }
            // Null values fall back to zero, e.g. a null margin shows "0.0" above the caption.
            deposit.text = "${it.margin ?: 0.0}\n保证金"
            score.text = "${it.merchscore ?: 0.0}\n店铺评分"
            number.text = "${it.focusnum ?: 0}\n关注"
            percent_good.text = "好评：${it.goodper ?: 0.0}%"
            percent_deal.text = "成交：${it.successper ?: 0.0}%"
            percent_cancel.text = "退货：${it.backper ?: 0.0}%"
            banner.visibility = if (it.lideshowlist.isNullOrEmpty()) {
                View.GONE
            } else {
                // First time with data: attach lifecycle, adapter and indicator and start; later
                // emissions just swap the data.
                if (banner.adapter == null) {
                    banner.addBannerLifecycleObserver(this) //添加生命周期观察者
                            .setAdapter(MyBannerAdapter(it.lideshowlist!!))
                            .setIndicator(CircleIndicator(this))
                            .start()
                } else {
                    banner.setDatas(it.lideshowlist)
                }
                View.VISIBLE
            }
            // The pager is built once, so later emissions don't recreate the fragments.
            if (page.adapter == null) {
                page.adapter = object : FragmentStateAdapter(this) {
                    override fun getItemCount(): Int {
                        return 2;
                    }

                    override fun createFragment(position: Int): Fragment {
                        return ListFg().apply {
                            // Position 0 gets subtype 1 and position 1 gets subtype 0; both pass
                            // the shop id.
                            arguments = bundleOf("maintype" to 24,
                                    "subtype" to if (position == 0) 1 else 0,
                                    "merchid" to shop.id)
                        }
                    }
                }
                mediator = TabLayoutMediator(tab, page, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                    if (position == 0) {
                        tab.text = "竞拍(${vm.merch?.auctiongoodnum ?: 0})"
                    } else {
                        tab.text = "一口价(${vm.merch?.pricegoodnum ?: 0})"
                    }
                })
                mediator?.attach()
            }
        })
    }

    fun getTag(content: String): View {
        // Inflated with no parent, then used as a label: child 0 is hidden and child 1 shows the
        // text in white.
        return (LayoutInflater.from(this).inflate(R.layout.layout_label, null) as LinearLayout).apply {
            val tv = getChildAt(1) as TextView
            tv.text = content
            tv.setTextColor(Color.WHITE)
            getChildAt(0).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the returned intent must exist; a missing "isfollow" extra counts as
            // not followed.
            focus.isSelected = data!!.getBooleanExtra("isfollow", false)
            vm.merch?.isfollow = if (focus.isSelected) "yes" else "no"
        }
    }
}
