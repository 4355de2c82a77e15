/*
 * Shows a merchandise category screen with three parts: a tab strip whose pages are list
 * fragments, one per category from the view model; a top banner image; and a card for the first
 * shop from the shop list request. onCreate styles the title bar and then calls subscribe, which
 * registers three observers. Each observer builds its own part of the UI when its response
 * arrives. The TabLayoutMediator made when categories arrive is kept in a field so that onDestroy
 * can detach it.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.fragment.ListFg
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.util.GlideRequestListener
import com.norrefen.livemall.viewmodel.MerchCategoryVm
import kotlinx.android.synthetic.main.act_merch_category.*
import org.jetbrains.anko.startActivity

class MerchCategoryAct : ScopedActivity() {

    /**
     * Lazy, so the provider is first asked for the view model inside subscribe, after the layout
     * is set.
     */
    private val vm by lazy {
        ViewModelProvider(this).get(MerchCategoryVm::class.java)
    }

    private var mediator: TabLayoutMediator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_merch_category)

        subject.text = getString(R.string.merch)
        subject.setTextColor(Color.WHITE)
        (back.getChildAt(0) as ImageView).setImageResource(R.mipmap.arrow3)
        bar.setBackgroundResource(android.R.color.transparent)
        back.setOnClickListener {
            finish()
        }

        subscribe()
    }

    override fun onDestroy() {
        // Detaching before super unlinks the tab layout from the pager while both views still
        // exist.
        mediator?.detach()
        super.onDestroy()
    }

    override fun subscribe() {
        vm.categoryList.observe(this, ApiObserver(
            onResponse = {
                page.adapter = object : FragmentStateAdapter(this@MerchCategoryAct) {
                    // The page count and the tab titles both read the same category list by
                    // position, so they line up. For example, three categories give three tabs and
                    // three ListFg pages.
                    override fun getItemCount() = it.list.size

                    override fun createFragment(position: Int): Fragment {
                        // Each page gets a fresh ListFg whose arguments are a fixed maintype of 21
                        // and the category id as subtype.
                        return ListFg().apply {
                            arguments = Bundle().apply {
                                putInt("maintype", 21)
                                putInt("subtype", it.list[position].id)
                            }
                        }
                    }

                }
                mediator = TabLayoutMediator(tab, page) { tab1, position ->
                    tab1.text = it.list[position].name
                }
                mediator?.attach()
            }
        ))
        vm.topImg.observe(this, ApiObserver(
            onResponse = {
                Glide.with(this).asDrawable()
                    .load(it.pic)
                    .listener(GlideRequestListener(image))
                    .placeholder(R.mipmap.ic_good_default)
                    .into(image)
            }
        ))
        // An exception thrown while making the request or registering its observer is printed and
        // does not end the activity.
        try {
            RetrofitHelper.service.getShopList(0, 1).observe(this, ApiObserver(
                onResponse = {
                    // Only the first shop of the list is shown
                    val shop = it.firstOrNull() ?: return@ApiObserver
                    Glide.with(this)
                        .load(it[0].avatar)
                        .placeholder(R.mipmap.ic_avatar_placeholder)
                        .circleCrop()
                        .into(avatar)
                    name.text = it[0].store_name
                    label.removeAllViews()
                    if (it[0].isauction == 1) {
                        // Each shop flag equal to 1 adds one chip, in the order auction, direct,
                        // quality, OEM. Because removeAllViews runs first, a repeated response
                        // does not double the chips.
                        label.addView(getTag("示例拍卖行"))
                    }
                    if (it[0].isdirect == 1) {
                        label.addView(getTag("直营店"))
                    }
                    if (it[0].isquality == 1) {
                        label.addView(getTag("优选好店"))
                    }
                    if (it[0].isoem == 1) {
                        label.addView(getTag("代工工作室"))
                    }
                    conlayout.setOnClickListener {
                        // Opens ShopAct with the first shop passed as the "shop" extra.
                        startActivity<ShopAct>("shop" to shop)
                    }
                }
            ))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Inflates layout_label with no parent and expects its root to be a LinearLayout whose second
     * child is a TextView. The caller adds the view to the label container.
     */
    fun getTag(text: String): View {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_label, null)
        ((view as LinearLayout).getChildAt(1) as TextView).text = text
        return view
    }

}
