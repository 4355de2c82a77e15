/*
 * Shows one product's detail page and lets the user act on it. onCreate reads launch extras,
 * builds a GoodVm keyed either by the "id" string extra (source 1) or by the goodid of a parcelled
 * Good. It then fetches the detail through RetrofitHelper.service, fills the banner, prices, shop
 * badges and HTML description, and finally stores the result in vm.good. A purchase-status query
 * disables the buy button when it reports 1; it runs in onCreate and again in onResume. onClick
 * needs a logged-in user and a loaded vm.good before it routes by view id.
 */
package com.norrefen.livemall.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.hitomi.tilibrary.transfer.TransferConfig
import com.hitomi.tilibrary.transfer.Transferee
import com.nex3z.flowlayout.FlowLayout
import com.vansz.universalimageloader.UniversalImageLoader
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.activity.shop.CouponShop2Activity
import com.norrefen.livemall.adapter.AuctionAdapter
import com.norrefen.livemall.adapter.MyGoodDetailBannerAdapter
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Shop
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.net.RetrofitHelper
import com.norrefen.livemall.util.StringUtil
import com.norrefen.livemall.viewmodel.GoodVm
import com.norrefen.livemall.viewmodel.GoodVmFactory
import com.norrefen.livemall.widget.MessageDialog
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import java.math.BigDecimal

import kotlinx.android.synthetic.main.act_goods.*
import org.jetbrains.anko.startActivity
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * 拍品详情
 */
class GoodActs : ScopedActivity(), View.OnClickListener {
    /**
     * Assigned in onCreate on both branches; onClick reads vm.good, so every click path depends on
     * onCreate having reached that assignment.
     */
    private lateinit var vm: GoodVm
    /**
     * Lazy extras are read from the launching Intent on first access; absent int extras fall back
     * to 0.
     */
    private val position: Int by lazy { intent.getIntExtra("position", 0) }
    private val merId: Int by lazy { intent.getIntExtra("merId", 0) }
    /**
     * source picks where the product id comes from: 1 means the "id" string extra, any other value
     * expects a Good parcelable under "good".
     */
    private val source: Int by lazy { intent.getIntExtra("source", 0) }
    private val id by lazy { intent.getStringExtra("id") }
    private val nameV by lazy { intent.getStringExtra("name") }
    /**
     * Sent as the "falsify" extra to DepositPayAct by the onclick listener below.
     */
    private var marketPrice = ""
    /**
     * Records which of the three tv_plus buttons was last chosen, 1 to 3; starts at 1 to match the
     * first button.
     */
    private var curSel = 1
    private lateinit var description:TextView
    private lateinit var living: TextView
    private lateinit var image: ImageView
    private lateinit var name: TextView
    private lateinit var fav: ImageView
    private lateinit var avatar: ImageView
    private lateinit var price: TextView
    private lateinit var name2: TextView
    private lateinit var label: FlowLayout
    private lateinit var explain: LinearLayout
    private lateinit var tv_plus_1: TextView
    private lateinit var tv_plus_2: TextView
    private lateinit var tv_plus_3: TextView
    private lateinit var focus: ImageView
    private lateinit var detailbanner: Banner<String, MyGoodDetailBannerAdapter>
    private lateinit var number: TextView
    private lateinit var minus: TextView
    private lateinit var plus: TextView
    private lateinit var current: TextView
    private lateinit var begin: TextView
    private lateinit var time: TextView
    private lateinit var market_price: TextView
    private lateinit var update: ImageView
    private lateinit var increase: TextView
    private lateinit var reduce: TextView
    private lateinit var increment: TextView
    private lateinit var state: TextView
    private lateinit var close: TextView
    private lateinit var confirm: Button
    private lateinit var close2: TextView
    private lateinit var confirm2: Button
    private lateinit var offerList: RecyclerView
    private lateinit var detail: HtmlTextView
    private lateinit var tv_head_help: TextView
    private lateinit var ll_coupon: LinearLayout
    /**
     * mIsBuy, latePrice and addCount are handed back to the caller in onBackPressed.
     */
    private var increasePrice = ""
    private var mIsBuy = false
    private var curPrice = ""
    private var latePrice: String? = null
    private var addCount: Int = 0
    private var good: Good? = null
    private lateinit var moreAdapter: AuctionAdapter
    /**
     * Set from the detail response before vm.good is filled, so the thumb branch of onClick, which
     * returns early while vm.good is null, reads it only after this assignment.
     */
    private lateinit var thumbing: String
    /**
     * Built in onCreate; when fired it opens DepositPayAct for this product with goodstype 0.
     */
    var onclick: MessageDialog.OnClickListener? = null
    /**
     * Full-screen image viewer used by the banner; created in onCreate and released in onDestroy.
     */
    private lateinit var transferee: Transferee

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The whole setup sits in one try, so any exception is printed and the screen keeps
        // whatever was set up before it.
        try {
            ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.defaultcolor)
                .init()
            // Must exist before the banner click listener can use it and before onDestroy calls
            // destroy on it.
            transferee = Transferee.getDefault(this)
            // The synthetic views such as subject, buy and back resolve only after the layout is
            // set.
            setContentView(R.layout.act_goods)

            if (source == 1) {
                vm = ViewModelProvider(this, GoodVmFactory(id.toLong())).get(GoodVm::class.java)
                subject.text = nameV
            } else {
                // A missing "good" extra makes this cast throw, and the outer catch then stops the
                // rest of onCreate.
                good = intent.getParcelableExtra<Parcelable>("good") as Good
                // The title prefers name and falls back to goodname when name is null.
                subject.text = good!!.name ?: good!!.goodname

                vm = ViewModelProvider(this, GoodVmFactory(good!!.goodid)).get(GoodVm::class.java)
            }

            // The label is fixed here; onClick decides what buying means from the product type.
            buy.text = "立即购买"
            buy.setOnClickListener(this)
            back.setOnClickListener { finish() }

            subscribe()
            // Both branches open the same screen; only the goodid differs, the string extra for
            // source 1 and the parcelled goodid otherwise.
            onclick = object : MessageDialog.OnClickListener {
                override fun onClick() {
                    if (source == 1) {
                        startActivity<DepositPayAct>("goodid" to id, "goodstype" to 0,
                                "falsify" to marketPrice)
                    } else {
                        startActivity<DepositPayAct>("goodid" to good!!.goodid, "goodstype" to 0,
                                "falsify" to marketPrice)
                    }

                }
            }

            detailbanner = findViewById(R.id.detailbanner)
            living = findViewById(R.id.living)
            image = findViewById(R.id.image)
            name = findViewById(R.id.name)
            fav = findViewById(R.id.fav)
            price = findViewById(R.id.price)
            market_price = findViewById(R.id.market_price)
            avatar = findViewById(R.id.avatar)
            name2 = findViewById(R.id.name2)
            label = findViewById(R.id.label)
            focus = findViewById(R.id.focus)
            detail = findViewById(R.id.detail)
            ll_coupon = findViewById(R.id.ll_coupon)

            println("id->$id-name->${name}")

            // The detail is requested by the "id" extra for both sources. goodimg is comma
            // separated, so "a.jpg,b.jpg" becomes two banner pages.
            RetrofitHelper.service
                    .getGoodDetail(id.toLong())
                    .observe(this@GoodActs, ApiObserver(onResponse = {
                        val goodimg = it.goodimg
                        val list = goodimg?.split(",")
                        val detailList: ArrayList<String> = arrayListOf<String>()
                        try {
                            // The detail images are copied first. A missing thumbimg leaves the
                            // thumbnail empty.
                            if(list!=null){
                                // Copied into detailList so the banner adapter and the full-screen
                                // viewer share one list with the same indices.
                                for (it2 in list) detailList.add(it2)
                            }
                            thumbing = it.thumbimg ?: ""
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        subject.text = nameV

                        if (list!=null) {
                            // The adapter is set only when goodimg is non-null, and auto-looping
                            // is off so page indices stay aligned with detailList.
                            detailbanner.setAdapter(MyGoodDetailBannerAdapter(detailList))
                                    .setIndicator(CircleIndicator(this@GoodActs))
                                    .isAutoLoop(false)
                        }
                        detailbanner.setOnBannerListener(object : OnBannerListener<String> {
                            // Opens the viewer over the whole image list, starting at the tapped
                            // page's index.
                            override fun OnBannerClick(data: String?, position: Int) {
                                transferee.apply(TransferConfig.build()
                                        .setImageLoader(UniversalImageLoader.with(applicationContext))
                                        .setSourceUrlList(detailList)
                                        .setNowThumbnailIndex(position)
                                        .create())
                                        .show()
                            }
                        })

                        name.text = it.name
                        if (it.type == "0") {
                            // Only type "0" gets the activity price and the original price; for
                            // other types both price views keep their layout text.
                            this@GoodActs.price.text = "活动价¥${StringUtil.number2String(it.price)}"
                            this@GoodActs.market_price.text = "原价¥${StringUtil.number2String(it.marketprice)}"
                            // OR-ing keeps the existing paint flags and adds strike-through, so
                            // the original price appears crossed out.
                            this@GoodActs.market_price.paint.flags = this@GoodActs.market_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                        }
                        fav.isSelected = it.isfav != null && it.isfav != "no"
                        Glide.with(this@GoodActs)
                                .load(it.avatar)
                                .placeholder(R.mipmap.ic_avatar_placeholder)
                                .circleCrop()
                                .into(avatar)
                        name2.text = it.storename
                        label.removeAllViews()
                        if (it.isauction==1) label.addView(getTag("云松阁"))
                        if (it.isdirect==1) label.addView(getTag("直营店"))
                        if (it.isquality==1) label.addView(getTag("优选好店"))
                        if (it.isoem==1) label.addView(getTag("代工工作室"))
                        focus.isSelected = it.isfollow != null && it.isfollow != "no"
                        detail.setHtml(
                                "【品名】 ${it.name}<br>" +
                                        "【类型】 ${it.category}<br>" +
                                        "【材质】 ${it.material}<br>" +
                                        "【重量】 ${it.weight}<br>" +
                                        "【尺寸】 ${it.spec}<br>" +
                                        "<br>介绍："+
                                        it.description,
                                HtmlHttpImageGetter(detail))

                        vm.good.value = it
                        if (source != 1) {
                            // For a parcelled launch, the response's goodid is overwritten with
                            // the one the screen was opened with, so fav and deposit actions use
                            // that id.
                            vm.good.value!!.goodid = good!!.goodid
                        }
                    }))
            // data is stringified and parsed through Float, so both 1 and 1.0 count as already
            // bought.
            RetrofitHelper.service
                .isBuy(id.toLong())
                .observe(this, Observer {
                    if ("${it.data}".toFloat().toInt()==1){
                        // The button is only ever disabled here; no code in this class enables it
                        // again.
                        buy.isEnabled = false
                        buy.background = getDrawable(R.drawable.ic_grey_button4)
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("NAME_SHADOWING")
    override fun onClick(v: View?) {
        // Any click from a logged-out user opens the login screen instead of acting.
        if (AppData.user == null) {
            startActivity<LoginAct>()
            return
        }
        // Every branch below needs the loaded detail, so clicks before the response arrives do
        // nothing.
        vm.good.value ?: return
        when (v?.id) {
            // The store name and the avatar both open ShopAct with merchid, using store_name and
            // falling back to storename.
            R.id.store_name -> {
                startActivity<ShopAct>("shop" to Shop(id = vm.good.value!!.merchid,
                        store_name = vm.good.value!!.store_name ?: vm.good.value!!.storename))
            }
            // Opens ImAct with the product and the thumbnail taken from the detail response.
            R.id.thumb -> {
                startActivity<ImAct>("type" to "good",
                        "good" to vm.good.value,
                        "thumbing" to thumbing)
            }
            // A follow request is sent only while not followed; a success flips the icon, so there
            // is no unfollow path from this button.
            R.id.focus -> {
                if (!focus.isSelected)
                    vm.doFollow(vm.good.value!!.merchid)
                            .observe(this, ApiObserver(
                                    onResponse = {
                                        focus.isSelected = !focus.isSelected
                                    }))
            }
            // Sent on every tap; each success flips the favourite icon, and becoming a favourite
            // also marks the shop as followed, while un-favouriting leaves the follow icon alone.
            R.id.fav -> {
                vm.doFav(vm.good.value!!.goodid)
                        .observe(this, ApiObserver(
                                onResponse = {
                                    fav.isSelected = !fav.isSelected
                                    if (fav.isSelected) focus.isSelected = fav.isSelected
                                }))
            }
            R.id.avatar -> startActivity<ShopAct>("shop" to Shop(id = vm.good.value!!.merchid,
                    store_name = vm.good.value!!.store_name ?: vm.good.value!!.storename))
            // Opens the auction help page in CommWebAct with a fixed URL and title.
            R.id.tv_head_help -> {
                val intent = Intent(this, CommWebAct::class.java)

                intent.putExtra("url", "http://auction-help.example:8989/help.html")
                intent.putExtra("title", "拍卖说明")

                startActivity(intent)
            }
            // Only type "0" is handled: the quantity is forced to 1 and the id extra is passed on
            // as an Int.
            R.id.buy -> {
                when (vm.good.value!!.type) {
                    "0" -> {
                        vm.good.value!!.buy_num = 1
                        startActivity<SubmitOrderAct>(
                                "source" to 1,
                                "productType" to 0,
                                "goodsType" to 0,
                                "good" to vm.good.value,
                                "id" to id.toInt())
                    }
                }
            }
            // Never goes below 1: "3" becomes "2", while "1" stays "1".
            R.id.minus -> {
                number.text = if (number.text == "1") "1" else (number.text.toString().toInt() - 1).toString()
            }
            R.id.plus -> {
                number.text = (number.text.toString().toInt() + 1).toString()
            }
            // The three buttons act like radio buttons: curSel records the choice, the chosen one
            // turns red and the other two turn gray.
            R.id.tv_plus_1 -> {
                curSel = 1
                tv_plus_1.background = getDrawable(R.drawable.ic_red_button)
                tv_plus_2.background = getDrawable(R.drawable.ic_gray_button)
                tv_plus_3.background = getDrawable(R.drawable.ic_gray_button)
            }
            R.id.tv_plus_2 -> {
                curSel = 2
                tv_plus_1.background = getDrawable(R.drawable.ic_gray_button)
                tv_plus_2.background = getDrawable(R.drawable.ic_red_button)
                tv_plus_3.background = getDrawable(R.drawable.ic_gray_button)
            }
            R.id.tv_plus_3 -> {
                curSel = 3
                tv_plus_1.background = getDrawable(R.drawable.ic_gray_button)
                tv_plus_2.background = getDrawable(R.drawable.ic_gray_button)
                tv_plus_3.background = getDrawable(R.drawable.ic_red_button)
            }
            R.id.update -> {
                vm.refresh()
            }
            R.id.ll_coupon -> startActivity<CouponShop2Activity> ("merchId" to vm.good.value!!.merchid!!, "resource" to 1)
            // The first character of increment is the currency sign and is stripped, and the first
            // five characters of current are skipped. With stepprice 10 and a current price of 100
            // that is not the starting price, the floor is 110: a bid of 130 drops to 120, while
            // 110 stays because 100 is below the floor.
            R.id.reduce -> {
                if(increment.text.isNullOrBlank() || reduce.text.isNullOrBlank()) return
                val incrementText = BigDecimal(increment.text.subSequence(1, increment.text.length).toString())

                // 出价下限：起拍价本身，否则为当前价加一个加价幅度
                var reduceText = BigDecimal(current.text.subSequence(5, current.text.length).toString())
                if(!current.text.contains("起拍价")) reduceText = reduceText.add(BigDecimal(vm.good.value!!.stepprice!!))

                val sub = incrementText.subtract(BigDecimal(vm.good.value!!.stepprice!!))

                // compareTo compares by value, so 110 and 110.00 count as equal and that bid is
                // still allowed.
                if(sub.compareTo(reduceText) < 0 ) return

                increment.text = "¥${vm.decimalFormat.format(sub)}"

            }
            // Adds one step with no upper bound, for example 120 becomes 130 when stepprice is 10,
            // and the toast shows the step amount.
            R.id.increase -> {
                if(increment.text.isNullOrBlank() || increase.text.isNullOrBlank()) return
                val incrementText = BigDecimal(increment.text.subSequence(1,increment.text.length).toString())
                val add = incrementText.add(BigDecimal(vm.good.value!!.stepprice!!))
                increment.text = "¥${vm.decimalFormat.format(add)}"

                val toast = Toast.makeText(this, "您已加价${BigDecimal(vm.good.value!!.stepprice!!)}元", Toast.LENGTH_SHORT)
                toast.show()

            }
            else -> return
        }
    }

    /**
     * Inflates a label layout with no parent and sets the text of its second child; used for the
     * shop badges in the detail response.
     */
    private fun getTag(text:String):View {
        val view = layoutInflater.inflate(R.layout.layout_label, null) as LinearLayout
        (view.getChildAt(1) as TextView).text = text
        return view
    }

    /**
     * The result must be set before super, which finishes the activity and delivers it to the
     * caller.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("mIsBuy", mIsBuy)
        intent.putExtra("position", position)
        intent.putExtra("addCount", addCount)
        intent.putExtra("latePrice", latePrice)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the image viewer created in onCreate.
        transferee.destroy()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to the screen, including right after onCreate, so on first launch
        // the purchase status is requested twice.
        if (id != null)
            RetrofitHelper.service
                .isBuy(id.toLong())
                .observe(this, Observer {
                    if ("${it.data}".toFloat().toInt()==1){
                        buy.isEnabled = false
                        buy.background = getDrawable(R.drawable.ic_grey_button4)
                    }
                })
    }

}
