/*
 * Fills an item detail screen from a loaded Good, choosing between a fixed-price layout (type "0")
 * and an auction layout (any other type). It inflates the header once, keeps its views on the
 * GoodAct, then fills the banner, price or bidding area, shop block and HTML description on every
 * call. The auction branch wires LiveData observers on the view model (resttime, latestPrice), and
 * the last step wires goodPage, which fills the same adapter with other items. The ones observed
 * in several places read and write the same header views, so later emissions overwrite earlier
 * text.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.AuctionAdapter
import com.norrefen.livemall.adapter.MyGoodDetailBannerAdapter
import com.norrefen.livemall.entity.Coupon
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiObserver
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

/**
 * 拍品商品详情页
 */
class GoodActSubscribe4(private val goodAct: GoodAct) : (Good) -> Unit {
    override fun invoke(it: Good) {
        //按照拍卖和一口价商品定制不同详情页
        if (!goodAct.adapter.hasHeaderLayout()) {
            val headerView: View
            //一口价商品
            if (it.type == "0") {
                headerView = goodAct.layoutInflater.inflate(R.layout.head_buynow, null)
                //顶部轮播banner
                goodAct.detailbanner = headerView.findViewById(R.id.detailbanner)
                //封面
                goodAct.image = headerView.findViewById(R.id.image)
                //标题
                goodAct.name = headerView.findViewById(R.id.name)
                //收藏按钮
                goodAct.fav = headerView.findViewById(R.id.fav)
                //现价
                goodAct.price = headerView.findViewById(R.id.price)
                //头像
                goodAct.avatar = headerView.findViewById(R.id.avatar)
                //店名
                goodAct.name2 = headerView.findViewById(R.id.name2)
                //店铺标签
                goodAct.label = headerView.findViewById(R.id.label)
                //关注店按钮
                goodAct.focus = headerView.findViewById(R.id.focus)
                //介绍
                goodAct.detail = headerView.findViewById(R.id.detail)
            } else {
                headerView = goodAct.layoutInflater.inflate(R.layout.head_auction, null)
                //顶部轮播banner
                goodAct.detailbanner = headerView.findViewById(R.id.detailbanner)
                //封面
                goodAct.image = headerView.findViewById(R.id.image)
                //标题
                goodAct.name = headerView.findViewById(R.id.name)
                //收藏按钮
                goodAct.fav = headerView.findViewById(R.id.fav)
                //状态标签
                goodAct.state = headerView.findViewById(R.id.state)
                //剩余时间
                goodAct.time = headerView.findViewById(R.id.time)
                //起拍价
                goodAct.begin = headerView.findViewById(R.id.begin)
                //估价、加价幅度与出价次数
                goodAct.description = headerView.findViewById(R.id.description)
                //动态刷新
                goodAct.update = headerView.findViewById(R.id.update)
                //竞拍委托说明
                goodAct.explain = headerView.findViewById(R.id.explain)
                //竞拍记录
                goodAct.offerList = headerView.findViewById(R.id.offer_list)
                //头像
                goodAct.avatar = headerView.findViewById(R.id.avatar)
                //店名
                goodAct.name2 = headerView.findViewById(R.id.name2)
                //店铺标签
                goodAct.label = headerView.findViewById(R.id.label)
                //关注店按钮
                goodAct.focus = headerView.findViewById(R.id.focus)
                //介绍
                goodAct.detail = headerView.findViewById(R.id.detail)
                //服务帮助
                goodAct.tv_head_help = headerView.findViewById(R.id.tv_head_help)
                //竞拍委托说明切换
                goodAct.update.setOnClickListener(goodAct)
                //了解更多
                goodAct.tv_head_help.setOnClickListener(goodAct)
            }
            //收藏按钮
            goodAct.fav.setOnClickListener(goodAct)
            //关注店点击
            goodAct.focus.setOnClickListener(goodAct)
            goodAct.adapter.addHeaderView(headerView)
        }
        goodAct.vm.good.value = it
        // Replaces the id in the stored Good with the id the activity already holds, so vm.good
        // keeps the activity's item id whatever the response carries.
        goodAct.vm.good.value!!.goodid = goodAct.good.goodid
        goodAct.buyPopup
        goodAct.auctionPopup
        //封面
        Glide.with(goodAct).load(it.goodimg?.split(",")?.first()).placeholder(R.mipmap.ic_good_default).centerCrop()
            .into(goodAct.image)
        //展示图片轮播
        val images = it.goodimg!!.split(",")
        val ss = arrayOfNulls<String>(images.size + 1)
        // The banner list puts thumbimg first, then each goodimg entry. For thumbimg "t.jpg" and
        // goodimg "a.jpg,b.jpg" it becomes [t.jpg, a.jpg, b.jpg] with three pages, while the cover
        // above shows "a.jpg".
        val ref = arrayListOf<String>()
        ref.add(it.thumbimg!!)
        goodAct.thumbing = it.thumbimg!!
        for (i in images) {
            ref.add(i)
        }
        goodAct.detailbanner.setAdapter(MyGoodDetailBannerAdapter(ref)).setIndicator(
            CircleIndicator(goodAct)
        ).isAutoLoop(false)
        goodAct.detailbanner.setOnBannerListener(OnBannerListener { data, position ->
            data as String
            // The preview opens at indexOf(data), the first position of that URL. If the same URL
            // appears twice, tapping either copy opens at the first one.
            ImagePreviewActivity.getInstance().setContext(goodAct)
                .setIndex(ref.indexOf(data)) //点第几张
                .setImageList(ref) //图片url
                .setShowDownButton(false)
                .start()
        })
        //商品标题
        goodAct.name.text = it.name
        //一口价专有
        if (it.type == "0") {
            //默认价格
            goodAct.price.text = "￥${it.price}"
        } else {
            //如果结束 禁用拍品按钮
            goodAct.findViewById<TextView>(R.id.buy).text = if (it.state == 0) "已结束" else "出个价"
            // A state of 0 means ended. Any other value counts as a live auction and keeps the bid
            // button enabled.
            goodAct.findViewById<TextView>(R.id.buy).isEnabled = it.state != 0
            goodAct.state.text = if (it.state == 0) "已结束" else "正在竞拍"
            //当拍品未结束显示具体时间
            goodAct.time.visibility = if (it.state == 0) View.GONE else View.VISIBLE
            //拍卖还有剩余时间
            if (goodAct.time.visibility == View.VISIBLE) {
                //剩余时间
                goodAct.vm.resttime.value = goodAct.vm.getRestTime(it.resttimes)
                // Each new remaining-time string from the view model is shown. When it reads
                // "已结束", the countdown is hidden and bidding is switched off without waiting for a
                // reload.
                goodAct.vm.resttime.observe(goodAct, Observer {
                    goodAct.time.text = "剩余: $it"
                    if (it == "已结束") {
                        goodAct.time.visibility = View.GONE
                        goodAct.state.text = "已结束"
                        goodAct.findViewById<TextView>(R.id.buy).isEnabled = false
                    }
                })
            }
            //拍品起拍价
            goodAct.begin.text = SpannableString("起拍价：￥${it.startprice ?: it.productprice}").apply {
                //设置颜色
                setSpan(
                    ForegroundColorSpan(Color.RED),
                    indexOf("￥"),
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            //估价、加价幅度与出价次数
            goodAct.description.text =
                "市场估计：${it.marketprice}   加价幅度：${it.stepprice}   出价次数：${it.bidsnum}"
            goodAct.offerList.layoutManager = LinearLayoutManager(goodAct)
            val offerAdapter = AuctionAdapter()
            //拍品拍卖记录
            if (!it.auctionlist.isNullOrEmpty()) {
                goodAct.offerList.visibility = View.VISIBLE
                // With more than three records only the first three are shown inline, and a footer
                // opens the full list. Five records show three inline and five in the dialog;
                // exactly three records get no footer.
                if (it.auctionlist!!.size > 3) {
                    offerAdapter.setList(it.auctionlist!!.subList(0, 3))
                    if (!offerAdapter.hasFooterLayout()) {
                        //底部提示
                        val footer = goodAct.layoutInflater.inflate(R.layout.layout_more, null)
                        //拍卖信息
                        goodAct.moreAdapter = AuctionAdapter()
                        val recycler = RecyclerView(goodAct).apply {
                            //宽高设置
                            layoutParams =
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            layoutManager = LinearLayoutManager(goodAct)
                            adapter = goodAct.moreAdapter
                        }
                        goodAct.moreAdapter.setList(it.auctionlist)
                        footer.setOnClickListener {
                            //弹窗展示全部出价记录
                            (recycler.parent as? ViewGroup)?.removeView(recycler)
                            AlertDialog.Builder(goodAct).setView(recycler).show()
                        }
                        offerAdapter.addFooterView(footer)
                    }
                } else {
                    offerAdapter.setList(it.auctionlist)
                }
            } else {
                goodAct.offerList.visibility = View.GONE
            }
            // The adapter is attached after its list and footer are set, so the first layout
            // already has the capped list.
            goodAct.offerList.adapter = offerAdapter
            //进行中的拍品实时的拍品最新价格
            if (goodAct.findViewById<TextView>(R.id.buy).isEnabled) {
                // Clears earlier observers so repeated calls don't stack handlers that each refill
                // the list and header.
                goodAct.vm.latestPrice.removeObservers(goodAct)
                // Each update replaces the inline list with the full new auction list, without the
                // three-item cap, then hands off to SubscribeLatestHandler. In buymode 2 with at
                // least one record, it shows the first record's price as the latest deal and
                // resets resttime, which the countdown observer then renders.
                goodAct.vm.latestPrice.observe(goodAct, ApiObserver { newgood ->
                    offerAdapter.setList(newgood?.auctionlist)
                    SubscribeLatestHandler(goodAct, it, offerAdapter)(newgood)
                    //如果是24小时模式
                    if (!newgood?.auctionlist.isNullOrEmpty()) {
                        if (newgood!!.buymode == 2) {
                            //最新成交价
                            goodAct.begin.text =
                                SpannableString("最新成交价：￥${newgood.auctionlist!!.first().price}").apply {
                                    //设置颜色
                                    setSpan(
                                        ForegroundColorSpan(Color.RED),
                                        indexOf("￥"),
                                        length,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                    )
                                }
                            //剩余时间
                            goodAct.vm.resttime.value = goodAct.vm.getRestTime(newgood.resttimes)
                        }
                    }
                })
            }
            //一次加价幅度
            goodAct.increase.text = "+${it.stepprice}"
            // The plus and minus labels both use stepprice, one bid step each.
            goodAct.reduce.text = "-${it.stepprice}"
        }
        //收藏状态
        goodAct.fav.isSelected = it.isfav != null && it.isfav != "no"
        //店铺
        goodAct.apply {
            //店铺头像
            Glide.with(goodAct).load(it.avatar).placeholder(R.mipmap.ic_avatar_placeholder)
                .circleCrop()
                .into(avatar)
            //店铺名字
            name2.text = it.storename
            // Old tags are cleared first so repeated calls don't pile up duplicate badges. Each
            // flag equal to 1 adds one tag, in this fixed order.
            label.removeAllViews()
            if (it.isauction == 1)
                label.addView(getTag("青石阁商行"))
            if (it.isdirect == 1)
                label.addView(getTag("直营店"))
            if (it.isquality == 1)
                label.addView(getTag("优选好店"))
            if (it.isoem == 1)
                label.addView(getTag("代工工作室"))
            focus.isSelected = it.isfollow != null && it.isfollow != "no"
        }
        //拍品介绍
        goodAct.detail.setHtml(
            "【品名】 ${it.name}<br>" +
                    "【类型】 ${it.category}<br>" +
                    "【材质】 ${it.material}<br>" +
                    "【重量】 ${it.weight}<br>" +
                    "【尺寸】 ${it.spec}" +
                    "<br><br>" +
                    "介绍：${it.description}",
            HtmlHttpImageGetter(goodAct.detail)
        )

        // Turns the JSON string in lmCouponsList into a coupon list on the stored Good, the same
        // object as `it`, set at the top.
        goodAct.vm.good.value!!.couponList =
            Gson().fromJson(it.lmCouponsList, object : TypeToken<MutableList<Coupon?>>() {}.type)
        //拍品同店其它宝贝
        goodAct.vm.goodPage.removeObservers(goodAct)
        // Other items from the same shop replace the adapter list only when the current page is
        // the start page. Later pages are not appended here.
        goodAct.vm.goodPage.observe(goodAct, ApiObserver { data ->
            if (goodAct.vm.page.value == goodAct.vm.startPage) {
                goodAct.adapter.setList(data)
            }
        })
    }
}
