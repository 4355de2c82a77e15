/*
 * Shows one good's detail page with a staggered grid of further goods below it, and handles buying
 * or bidding on that good through two bottom popups. GoodVm, keyed by the good's id, supplies the
 * detail, list and timer LiveData. subscribe() binds these to the views and inflates the detail
 * header on the first detail response. Every click from the page, the header and both popups goes
 * through onClick, which first requires a logged-in user and a loaded good. Bid and purchase
 * results are handed back to the caller from onBackPressed.
 */
package com.norrefen.livemall.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hitomi.tilibrary.transfer.Transferee
import com.nex3z.flowlayout.FlowLayout
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.AuctionAdapter
import com.norrefen.livemall.adapter.HomeAdapter
import com.norrefen.livemall.adapter.MyGoodDetailBannerAdapter
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Shop
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.GoodVm
import com.norrefen.livemall.viewmodel.GoodVmFactory
import com.norrefen.livemall.widget.GridItemDecoration
import com.youth.banner.Banner

import java.math.BigDecimal

import kotlinx.android.synthetic.main.act_good.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.sufficientlysecure.htmltextview.HtmlTextView

/*
 * 拍卖详情界面
 */
class GoodAct : ScopedActivity(), View.OnClickListener {

    lateinit var close: TextView
    lateinit var name2: TextView
    lateinit var current: TextView
    lateinit var number: TextView
    lateinit var plus: TextView
    lateinit var minus: TextView
    lateinit var confirm: Button
    lateinit var close2: TextView
    lateinit var confirm2: Button
    lateinit var increment: TextView
    lateinit var increase: TextView
    lateinit var reduce: TextView
    /**
     * Read from the launching intent's "good" parcelable; the non-null cast throws if the extra is
     * absent.
     */
    val good by lazy { intent.getParcelableExtra<Good>("good") as Good }
    /**
     * Defaults to 0 and is only echoed back in the result intent so the caller can locate the
     * item.
     */
    private val position by lazy { intent.getIntExtra("position", 0) }
    /**
     * The factory receives good.goodid, so the ViewModel is scoped to this good; being lazy, it is
     * first created in onCreate.
     */
    val vm by lazy { ViewModelProvider(this, GoodVmFactory(good.goodid)).get(GoodVm::class.java) }
    /**
     * Holds Good items, since an item click opens another GoodAct with adapter.data[i].
     */
    val adapter = HomeAdapter()

    // 购买弹窗
    val buyPopup by lazy {
        // The lateinit popup views are assigned here on first access, so number, plus, minus and
        // confirm can only be used after this popup has been created.
        val view = layoutInflater.inflate(R.layout.popup_buy, null)
        close = view.findViewById(R.id.cancel)
        name2 = view.findViewById(R.id.name)
        number = view.findViewById(R.id.number)
        plus = view.findViewById(R.id.plus)
        minus = view.findViewById(R.id.minus)
        confirm = view.findViewById(R.id.confirm)
        close.setOnClickListener(this)
        plus.setOnClickListener(this)
        minus.setOnClickListener(this)
        confirm.setOnClickListener(this)
        // Focusable, so touches outside dismiss it, and every dismissal undims the window.
        PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setOnDismissListener { isDimmed(false) }
        }
    }

    // 竞拍出价弹窗
    val auctionPopup by lazy {
        // Same lazy pattern as buyPopup; current, increment and increase exist only once this
        // block has run.
        val view = layoutInflater.inflate(R.layout.popup_auction, null)
        close2 = view.findViewById(R.id.cancel)
        current = view.findViewById(R.id.current)
        increment = view.findViewById(R.id.increment)
        increase = view.findViewById(R.id.increase)
        reduce = view.findViewById(R.id.reduce)
        confirm2 = view.findViewById(R.id.confirm)
        close2.setOnClickListener(this)
        increase.setOnClickListener(this)
        reduce.setOnClickListener(this)
        confirm2.setOnClickListener(this)
        PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setOnDismissListener { isDimmed(false) }
        }
    }

    /**
     * Counts offers whose response succeeded; returned to the caller as "addCount".
     */
    var addCount = 0
    /**
     * Amount string of the last successful offer, or null if none was made.
     */
    var latePrice: String? = null
    lateinit var moreAdapter: AuctionAdapter

    lateinit var time: TextView
    lateinit var begin: TextView
    lateinit var avatar: ImageView
    lateinit var name: TextView
    lateinit var price: TextView
    lateinit var state: TextView
    lateinit var tv_head_help: TextView
    lateinit var offerList: RecyclerView
    lateinit var fav: ImageView
    lateinit var image: ImageView
    lateinit var description: TextView
    lateinit var detail: HtmlTextView
    lateinit var detailbanner: Banner<String, MyGoodDetailBannerAdapter>
    lateinit var focus: ImageView
    lateinit var update: ImageView
    lateinit var transferee: Transferee
    lateinit var explain: LinearLayout
    lateinit var label: FlowLayout
    /**
     * Lateinit and read when the letter button opens ImAct, so it must be assigned before that
     * click.
     */
    lateinit var thumbing: String
    /**
     * Set true once a bid is confirmed; returned as "mIsBuy".
     */
    private var mIsBuy = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any synthetic view access such as subject or back.
        setContentView(R.layout.act_good)
        transferee = Transferee.getDefault(this)
        subject.text = good.name ?: good.goodname
        subject.setTextColor(Color.WHITE)
        (back.getChildAt(0) as ImageView).imageResource = R.mipmap.arrow3
        back.setOnClickListener { finish() }
        bar.setBackgroundResource(android.R.color.transparent)
        buy.text = "立即购买"

        refresh.setOnRefreshListener { vm.refresh() }
        refresh.setOnLoadMoreListener { vm.loadMore() }

        shop.setOnClickListener(this)
        letter.setOnClickListener(this)
        buy.setOnClickListener(this)
        // Two columns; GAP_HANDLING_NONE keeps items from being moved between spans after
        // scrolling.
        list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL).apply {
            gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        }
        // isExistHead(true) matches the detail header that subscribe() adds later.
        list.addItemDecoration(
            GridItemDecoration.Builder(this).size(dip(8)).isExistHead(true).build()
        )
        list.itemAnimator = null
        list.adapter = adapter
        adapter.setOnItemClickListener(OnItemClickListener { adapter, _, i ->
            startActivity<GoodAct>("good" to adapter.data[i])
        })

        // Observers are attached before the first refresh so the initial load reaches them.
        subscribe()
        vm.refresh()
    }

    override fun onClick(v: View?) {
        // Every click, including those inside the popups, redirects to login when there is no
        // user.
        if (AppData.user == null) {
            startActivity<LoginAct>()
            return
        }
        // Ignore clicks until the detail has produced a good, because the branches below use
        // vm.good.value!!.
        if (vm.good.value == null) {
            return
        }
        when (v?.id) {
            // Opens the shop using merchid, with store_name falling back to storename.
            R.id.shop -> {
                startActivity<ShopAct>(
                    "shop" to Shop(
                        vm.good.value!!.merchid,
                        store_name = vm.good.value!!.store_name ?: vm.good.value!!.storename
                    )
                )
            }

            R.id.letter -> {
                startActivity<ImAct>("type" to "good", "good" to vm.good.value, "thumbing" to thumbing)
            }

            R.id.buy -> {
                // A type of "0" opens the quantity popup and any other type opens the bid popup; a
                // null type does nothing and leaves the window undimmed.
                vm.good.value!!.type?.let {
                    isDimmed(true)
                    when (it) {
                        "0" -> buyPopup.showAtLocation(buy, Gravity.BOTTOM, 0, 0)
                        else -> auctionPopup.showAtLocation(buy, Gravity.BOTTOM, 0, 0)
                    }
                }
            }

            R.id.update -> {
                vm.refresh()
            }

            R.id.fav -> {
                // The icon is toggled only after the request succeeds; selecting fav also marks
                // focus as selected.
                vm.doFav(vm.good.value!!.goodid).observe(this, ApiObserver(
                    onResponse = {
                        fav.setSelected(!fav.isSelected)
                        if (fav.isSelected()) focus.setSelected(fav.isSelected())
                    }
                ))
            }

            R.id.focus -> {
                // Only follows; once focus is selected, clicking it sends no request.
                if (!focus.isSelected) {
                    vm.doFollow(vm.good.value!!.merchid).observe(this, ApiObserver(
                        onResponse = {
                            focus.setSelected(!focus.isSelected())
                        }
                    ))
                }
            }

            // Both popups use the same cancel id, so whichever one is showing is dismissed.
            R.id.cancel -> {
                if (buyPopup.isShowing) {
                    buyPopup.dismiss()
                }
                if (auctionPopup.isShowing) {
                    auctionPopup.dismiss()
                }
            }

            R.id.plus -> {
                // Example: "3" becomes "4"; there is no upper bound here.
                number.text = (number.text.toString().toInt() + 1).toString()
            }

            R.id.minus -> {
                // The quantity never goes below 1: "1" stays "1", and "3" becomes "2".
                number.text = if (number.text == "1") "1" else (number.text.toString().toInt() - 1).toString()
            }

            R.id.confirm -> {
                // The same confirm id is shared by both popups, so the good's type decides which
                // flow runs.
                vm.good.value!!.type?.let {
                    if (it == "0") {
                        buyPopup.dismiss()
                        // The chosen quantity is written into the shared good before it is passed
                        // to SubmitOrderAct.
                        vm.good.value!!.buy_num = number.text.toString().toInt()
                        startActivity<SubmitOrderAct>("good" to vm.good.value)
                    } else {
                        auctionPopup.dismiss()
                        // Drops the first character of each label, the currency sign that
                        // increase/reduce prepend, so only the amount remains.
                        val current = increment.text.subSequence(1, increment.text.length).toString()
                        val price = increase.text.subSequence(1, increase.text.length).toString()
                        // 如果有拍价记录  传递当前拍价  否则为起拍价
                        if (current == "0.00") {
                            vm.offer(price)
                                .observe(this, ApiObserver(onResponse = {
                                    latePrice = price
                                    addCount++
                                    vm.refresh()
                                }))
                        } else {
                            vm.offer(current)
                                .observe(this, ApiObserver(onResponse = {
                                    latePrice = current
                                    addCount++
                                    vm.refresh()
                                }))
                        }
                        // offer后返回页面  是否刷新数据状态
                        mIsBuy = true
                    }
                }
            }

            R.id.reduce -> {
                // Does nothing until the bid amount has been filled in.
                if (increment.text.isNullOrBlank() || reduce.text.isNullOrBlank()) {
                    return
                }
                var text = increment.text.subSequence(1, increment.text.length).toString()
                // The floor amount is read from the current label after its first five characters.
                var add = current.text.subSequence(5, current.text.length).toString()
                var decimalText = BigDecimal(text)
                var decimalAdd = BigDecimal(add)
                // 当前为起拍价时不加加价幅度
                if (!current.text.contains("起拍价")) {
                    decimalAdd += BigDecimal(vm.good.value!!.stepprice!!)
                }
                decimalText -= BigDecimal(vm.good.value!!.stepprice!!)
                // Example with step 10, current amount 100 and not the starting price: the floor
                // is 110, and a bid of ￥120.00 drops to 110. A further press would give 100 < 110,
                // so it returns unchanged.
                if (decimalText < decimalAdd) {
                    return
                }
                increment.text = "￥${vm.decimalFormat.format(decimalText)}"
            }

            R.id.increase -> {
                if (increment.text.isNullOrBlank() || increase.text.isNullOrBlank()) {
                    return
                }
                var text = increment.text.subSequence(1, increment.text.length).toString()
                var decimalText = BigDecimal(text)
                // Raises the bid by one stepprice with no upper limit; stepprice!! throws if the
                // good has none.
                decimalText += BigDecimal(vm.good.value!!.stepprice!!)
                increment.text = "￥${vm.decimalFormat.format(decimalText)}"
                toast("您已加价${BigDecimal(vm.good.value!!.stepprice!!)}元")
            }

            R.id.tv_head_help -> {
                // Opens the auction help page in CommWebAct with its title.
                val intent = Intent(this, CommWebAct::class.java)
                intent.putExtra("url", "http://auction.example:8989/help.html")
                intent.putExtra("title", "拍卖说明")
                startActivity(intent)
            }
        }
    }

    override fun subscribe() {
        vm.refreshing.observe(this, Observer {
            // Refreshing and loading-more flags only end the matching animation when they turn
            // false.
            if (!it) {
                refresh.finishRefresh()
            }
        })
        vm.moreLoading.observe(this, Observer {
            if (!it) {
                refresh.finishLoadMore()
            }
        })
        vm.hasMore.observe(this, Observer {
            // Load-more is enabled only while the ViewModel reports more pages.
            refresh.setEnableLoadMore(it)
        })
        vm.resttime.observe(this, SubscribeObserver(this))
        // GoodActSubscribe4 runs on every detail response, before the header check below.
        vm.detail.observe(this, ApiObserver(onResponse = {
            GoodActSubscribe4(this)(it)
            // 首次加载时创建详情头部
            if (adapter.headerLayoutCount == 0) {
                val header = layoutInflater.inflate(R.layout.header_good, list, false)
                detailbanner = header.findViewById(R.id.detailbanner)
                name = header.findViewById(R.id.name)
                price = header.findViewById(R.id.price)
                state = header.findViewById(R.id.state)
                time = header.findViewById(R.id.time)
                begin = header.findViewById(R.id.begin)
                avatar = header.findViewById(R.id.avatar)
                image = header.findViewById(R.id.image)
                description = header.findViewById(R.id.description)
                detail = header.findViewById(R.id.detail)
                explain = header.findViewById(R.id.explain)
                label = header.findViewById(R.id.label)
                fav = header.findViewById(R.id.fav)
                focus = header.findViewById(R.id.focus)
                update = header.findViewById(R.id.update)
                tv_head_help = header.findViewById(R.id.tv_head_help)
                offerList = header.findViewById(R.id.offerList)
                moreAdapter = AuctionAdapter()
                offerList.adapter = moreAdapter
                // Header clicks share onClick with the rest of the page.
                fav.setOnClickListener(this)
                focus.setOnClickListener(this)
                update.setOnClickListener(this)
                tv_head_help.setOnClickListener(this)
                adapter.addHeaderView(header)
            }
            vm.good.value?.let { good ->
                name.text = good.name ?: good.goodname
            }
        }))
    }

    /**
     * Builds one label view; the layout root must be a LinearLayout whose second child is the
     * TextView.
     */
    fun getTag(text: String): View = layoutInflater.inflate(R.layout.layout_label, null).apply {
        ((this as LinearLayout).getChildAt(1) as TextView).text = text
    }

    /**
     * Only system back presses deliver these extras; the toolbar back arrow calls finish()
     * directly and sets no result.
     */
    override fun onBackPressed() {
        var intent = Intent()
        intent.putExtra("mIsBuy", mIsBuy)
        intent.putExtra("position", position)
        intent.putExtra("addCount", addCount)
        intent.putExtra("latePrice", latePrice)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

}
