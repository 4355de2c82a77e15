/*
 * Runs a live-shopping room screen: it plays the room's stream, joins the room's IM group, shows
 * chat, and floats the current bidding, fixed-price, personal or joint-purchase good over the
 * video. LiveVm, keyed by the id of the Good in the intent extra "live", supplies room info and
 * good lists as LiveData read through ApiObserver. Every custom group message carries a JSON
 * object whose integer "type" picks a branch in onMessageChanged. Messages this screen sends come
 * back through onSuccess into that same method. State lives in view tags: auction and personal
 * hold the shown Good, current holds the bid floor, live marks a prepared player, and winLeft
 * holds the payment countdown Job.
 */
package com.norrefen.livemall.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLOnPreparedListener
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.JointAdapter
import com.norrefen.livemall.adapter.LiveChatAdapter
import com.norrefen.livemall.adapter.LiveGoodJointAdapter
import com.norrefen.livemall.adapter.LiveGoodPageAdapter
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.LiveMsg
import com.norrefen.livemall.entity.LiveRoom
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.entity.Stupid
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.CommonUtils
import com.norrefen.livemall.util.CommonUtils.toHexString
import com.norrefen.livemall.util.IMUtil
import com.norrefen.livemall.util.LogUtil
import com.norrefen.livemall.viewmodel.LiveVm
import com.norrefen.livemall.viewmodel.LiveVmFactory

import kotlinx.android.synthetic.main.act_live.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.longToast
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the message-send callback itself, so every sendGroupCustomMessage call here passes
 * this and its sent message returns to onMessageChanged.
 */
class LiveAct : ScopedActivity(), View.OnClickListener, V2TIMValueCallback<V2TIMMessage> {

    companion object {
        const val TYPE_AUCTION = "live_auction"
        const val TYPE_JOINT = "live_joint"
        /**
         * Intent extra key for the room kind; when it is absent the type getter falls back to
         * TYPE_AUCTION, and any other value takes the joint path.
         */
        const val TYPE = "live_type"
        const val TRADE_SUCCESS = "trade_success"
    }

    /**
     * Lazy so that the intent, and thus good.id, is available when the factory is built on first
     * use.
     */
    internal val vm: LiveVm by lazy {
        ViewModelProvider(this, LiveVmFactory(good.id)).get(
            LiveVm::class.java
        )
    }
    /**
     * Handles the broadcasts registered in onCreate; login_success joins the group with whatever
     * groupID holds at that moment.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                when (intent.action) {
                    "login_success" -> IMUtil.joinGroup(
                        context!!,
                        groupID,
                        getString(R.string.app_name)
                    )
                    "join_group_failed" ->
                        toast("加入直播聊天组失败")
                    "quit_group_failed" ->
                        toast("退出直播聊天组失败")
                    "login_failed" ->
                        toast("登录失败")
                    // A finished trade is announced to the room as a type 8 message carrying the
                    // good name; onMessageChanged has no branch for type 8, so the echo changes
                    // nothing locally.
                    TRADE_SUCCESS -> {
                        val order = intent.getParcelableExtra<Order>("order")!!
                        V2TIMManager.getInstance().sendGroupCustomMessage(
                            getCustomByteArray(LiveMsg(8, order.goodname)),
                            groupID, 1, this@LiveAct
                        )
                    }
                    else -> toast("unknown error")
                }
            }
        }
    }
    /**
     * Stays empty until room info arrives with isstart 1; every send, join and quit uses this
     * value.
     */
    private var groupID: String = ""
    /**
     * initAuction reads this property only to run the lazy initializer early.
     */
    internal val winTheBid: PopupWindow by lazy(WinTheBidPopup(this))
    internal lateinit var winImg: ImageView
    internal lateinit var winGood: TextView
    internal lateinit var winPrice: TextView
    internal lateinit var winUser: TextView
    internal lateinit var winPay: TextView
    internal lateinit var winLeft: TextView
    /**
     * Chat list shared by received messages, echoed sends and auction results.
     */
    private val adapter = LiveChatAdapter()
    private val auctionGoodList: PopupWindow by lazy(AuctionGoodListPopup(this))
    private val jointGoodList: PopupWindow by lazy(JointGoodListPopup(this))
    private val jointList: PopupWindow by lazy(JointListPopup(this))
    /**
     * Mediators are detached in onDestroy after super.onDestroy.
     */
    internal var auctionMediator: TabLayoutMediator? = null
    internal var jointMediator: TabLayoutMediator? = null
    internal var auctionAdapter: LiveGoodPageAdapter? = null
    internal var jointAdapter: LiveGoodJointAdapter? = null
    internal var jointPageAdapter: JointAdapter? = null

    /**
     * live selects the good kind to fetch (0, 1 or 2); an empty result hides the personal float
     * for 2 and the main float otherwise, else the first good is shown.
     */
    private fun getLiveGood(live: Int) {
        vm.getLiveGood(live)
            .observe(this, ApiObserver {
                if (it.isEmpty()) {
                    if (live == 2)
                        personal.visibility = View.GONE
                    else auction.visibility = View.GONE
                } else {
                    initAuctionFloat(it[0])
                }
            })
    }

    /**
     * Copies room-level fields onto the good so it can be passed whole to the order screens, then
     * fills the float by g.type; a type other than "0", "1" or "2" only gets the copied fields.
     */
    private fun initAuctionFloat(g: Good) {
        g.goodid = g.id
        g.buy_num = 1
        g.merchid = good.merchid
        g.storename = good.storename
        g.liveid = good.id
        g.goodimg = g.img
        // resttime becomes resttimes, which countdown treats as milliseconds; null gives 0, which
        // ends the countdown at once.
        g.resttimes = g.resttime?.toLong() ?: 0L
        g.live=1
        when (g.type) {
            "0" -> {
                auction.tag = g
                auction.visibility = View.VISIBLE
                Glide.with(this).load(g.img).centerCrop().placeholder(R.mipmap.ic_good_default)
                    .into(goodimg)
                goodname.text = g.name
                goodprice.text = "￥${g.price}"
                goodopt.visibility = View.VISIBLE
                timeicon.visibility = View.INVISIBLE
                goodtime.visibility = View.INVISIBLE
                goodtype.text = "秒杀"
                goodopt.text = "马上抢"
                // A fixed-price good has no timer, so any running countdown is stopped.
                countJob?.cancel()
            }
            "1" -> {
                auction.tag = g
                auction.visibility = View.VISIBLE
                Glide.with(this).load(g.img).centerCrop().placeholder(R.mipmap.ic_good_default)
                    .into(goodimg)
                Glide.with(this).load(g.img).centerCrop().placeholder(R.mipmap.ic_good_default)
                    .into(winImg)
                goodname.text = g.name
                winGood.text = g.name
                // Before any bid nowprice is null, so the start price is shown.
                goodprice.text = "￥${g.nowprice?:g.price}"
                goodopt.visibility = View.VISIBLE
                timeicon.visibility = View.VISIBLE
                goodtime.visibility = View.VISIBLE
                goodtype.text = "拍即得"
                goodopt.text = "出个价"
                minus.text = "-${g.stepprice}"
                plus.text = "+${g.stepprice}"
                // current.tag is the floor the minus button cannot go below; current.text is the
                // bid being edited.
                current.tag = g.nowprice?:g.price
                current.text = "￥${current.tag}"
                countdown()
            }
            "2" -> {
                personal.tag = g
                personal.visibility = View.VISIBLE
                Glide.with(this).load(g.img).centerCrop().placeholder(R.mipmap.ic_good_default)
                    .into(goodimg2)
                goodname2.text = g.name
                goodprice2.text = "￥${g.price}"
            }
        }
    }

    /**
     * Registers broadcasts, configures the player, makes sure the IM session is up, wires chat
     * input and clicks, and finally starts observing room data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_live)
        val i = IntentFilter().apply {
            addAction("login_success")
            addAction("login_failed")
            addAction("join_group_failed")
            addAction("quit_group_failed")
            addAction(TRADE_SUCCESS)
        }
        CommonUtils.registerAppReceiver(this, receiver, i)
        //注意 可以在布局xml文件中配置
        live.apply {
            keepScreenOn = true
            //播放时保持屏幕常亮
            setScreenOnWhilePlaying(true)
            //直播流并开启快开
            val options = AVOptions().apply {
                setInteger("live-streaming", 1)
                setInteger("fast-open", 1)
            }
            setAVOptions(options)
            // Playback starts only once prepared; tagging the view lets onResume know a stream is
            // ready to restart.
            setOnPreparedListener(PLOnPreparedListener {
                start()
                tag = it
            })
            setOnErrorListener(PlayerErrorListener)
        }
        // If the IM SDK is not connected it is initialised; if connected but logged out it logs
        // in, and the login_success broadcast then joins the group.
        if (!NetWorkUtils.sIMSDKConnected) {
            IMUtil.initIM(applicationContext)
        } else {
            val vm = V2TIMManager.getInstance()
            if (vm.loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT) IMUtil.login(this)
        }
        chat.layoutManager = LinearLayoutManager(this)
        chat.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            .apply {
                setDrawable(getDrawable(R.drawable.ic_vertical_decoration)!!)
            })
        chat.adapter = adapter
        V2TIMManager.getInstance().setGroupListener(LiveGroupListener(this))
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener)
        // Send on the keyboard's send action as a type 0 chat message; returning false leaves
        // default editor handling in place.
        input.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEND) {
                V2TIMManager.getInstance().sendGroupCustomMessage(
                    getCustomByteArray(LiveMsg(0, input.text.toString())),
                    groupID,
                    V2TIMMessage.V2TIM_PRIORITY_NORMAL,
                    this
                )
                textView.text = ""
            }
            false
        }
        // The extra selects auction mode or joint-purchase mode for the whole screen.
        if (type == TYPE_AUCTION) {
            initAuction()
        } else {
            initJoint()
        }
        close.setOnClickListener(this)
        follow.setOnClickListener(this)
        goodopt.setOnClickListener(this)
        goodopt2.setOnClickListener(this)
        shopping.setOnClickListener(this)
        joint.setOnClickListener(this)
        share.setOnClickListener(this)
        like.setOnClickListener(this)
        offer.setOnClickListener(this)
        minus.setOnClickListener(this)
        plus.setOnClickListener(this)
        tochat.setOnClickListener(this)
        // Observers are attached last, after every view and listener they touch is ready.
        subscribe()
    }

    /**
     * Countdown coroutine for the floated good; replaced by each countdown call and cancelled for
     * fixed-price goods.
     */
    internal var countJob: Job? = null

    /**
     * Ticks the floated good's remaining time once a second, splitting milliseconds into days,
     * hours, minutes and seconds: 90061000 gives 1 day, 3661000 left, 1 hour, 61000 left, 1
     * minute, 1 second. At zero, or if resttimes starts at 0 or below, it restores the chat panel,
     * clears auction.tag and hides the float.
     */
    private fun countdown() {
        val g = auction.tag as? Good
        if (g != null) {
            countJob?.cancel()
            countJob = launch {
                var c = g.resttimes
                while (c > 0L) {
                    val d = c / 86400000L
                    val h = (c - d * 86400000L) / 3600000L
                    val m = (c - d * 86400000L - h * 3600000L) / 60000L
                    val s = (c - d * 86400000L - h * 3600000L - m * 60000L) / 1000
                    goodtime.text = "${d}天${h}小时${m}分钟${s}秒"
                    delay(1000)
                    // The count drops by one second per tick regardless of how long the delay
                    // actually took.
                    c -= 1000L
                }
                chatlayout.visibility = View.VISIBLE
                auctionlayout.visibility = View.INVISIBLE
                goodtime.text = "已结束"
                auction.tag = null
                auction.visibility = View.GONE
                goodopt.visibility = View.GONE
            }
        }
    }

    private fun initAuction() {
        winTheBid
    }

    /**
     * Switches the shared float views to joint-purchase labels and the progress bar, then loads
     * the joint good.
     */
    private fun initJoint() {
        goodtype.text = "合买定制 合而共赢"
        goodlabel.visibility = View.VISIBLE
        goodprogress.visibility = View.VISIBLE
        joint.visibility = View.VISIBLE
        timeicon.setImageResource(R.mipmap.time)
        goodopt.text = "参与合买"
        getJointFloat()
    }

    /**
     * Fills the header from room info and starts the stream, group join and first floated good
     * only when isstart is 1; otherwise shopping is disabled and the room's image is shown in
     * place of video.
     */
    override fun subscribe() {
        vm.liveRoom.observe(this, ApiObserver<LiveRoom> {
            Glide.with(this).load(it.avatar)
                .placeholder(R.mipmap.ic_avatar_placeholder)
                .circleCrop()
                .into(avatar)
            name.text = it.name
            label.text = "粉丝：${it.focusnum}   ${it.watchnum}人观看"
            // The fan count is kept in the tag so the watch-count observer can rebuild the same
            // label.
            label.tag = it.focusnum
            shop.text = it.livename
            id.text = "ID：${it.liveid}"

            good.merch_id = it.merchid
            good.storename = it.name
            // Following counts as on for any value other than "no" or null.
            follow.isSelected = !(it.liveisfollow == "no" || it.liveisfollow == null)
            follow.text = if (follow.isSelected) "已关注" else "+关注"
            like.isSelected = !(it.merchisfollow == "no" || it.merchisfollow == null)
            likenum.text = it.merchfollownum.toString()
            if (it.isstart == 1) {
                live.setVideoPath(it.rtmpurl)
                groupID = it.livegroupid ?: ""
                IMUtil.joinGroup(this, groupID, getString(R.string.app_name))
                it.livegoodlist?.let { l ->
                    if (l.isNotEmpty()) {
                        initAuctionFloat(l[0])
                    }
                }
            } else {
                shopping.isEnabled = false
                placeholder.visibility = View.VISIBLE
                Glide.with(this).asDrawable().load(it.img)
                    .centerInside().into(placeholder)
                longToast("该直播间还未开播")
            }
        })
        vm.watchnum.observe(this, Observer {
            if (it.code == 200) {
                // Only a 200 response updates the label, and data is cast to String.
                label.text = "粉丝：${label.tag}   ${it.data as String}人观看"
            }
        })
    }

    /**
     * Hides the bid notice; posted three seconds after each bid.
     */
    private val runnable = Runnable {
        notice.visibility = View.INVISIBLE
    }

    /**
     * Only custom messages reach onMessageChanged; group tips are ignored and other kinds are just
     * logged.
     */
    private val listener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            super.onRecvNewMessage(msg)
            if (msg != null) {
                when (msg.elemType) {
                    V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                        //自定义消息
                        onMessageChanged(msg)
                    }
                    V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS -> {
                        //群提示消息不处理
                    }
                    else -> {
                        LogUtil.d("[tim]new message type:${msg.elemType}")
                    }
                }
            }
            // Runs after every received message: once the chat list has reached 100 entries the
            // oldest one is removed.
            if (adapter.data.size >= 100) {
                adapter.removeAt(0)
            }
        }
    }

    /**
     * Dispatches every clickable view registered in onCreate.
     */
    override fun onClick(v: View?) {
        when (v) {
            close -> finish()
            follow -> vm.followLive().observe(
                this, ApiObserver<Any> {
                    follow.isSelected = !follow.isSelected
                    follow.text = if (follow.isSelected) "已关注" else "+关注"
                })
            // In auction mode a bidding good (type "1") opens the bid panel; any other good goes
            // straight to SubmitOrderAct. In joint mode the good goes to SubmitJointAct. With no
            // good in the tag nothing happens.
            goodopt -> {
                val g = auction.tag as? Good
                if (type == TYPE_AUCTION) {
                    if (g?.type == "1") {
                        chatlayout.visibility = View.INVISIBLE
                        auctionlayout.visibility = View.VISIBLE
                        goodopt.text = "正在出价"
                    } else g?.let {
                        startActivity<SubmitOrderAct>("good" to it)
                    }
                } else {//参与合买
                    g?.let { startActivity<SubmitJointAct>("good" to it) }
                }
            }
            goodopt2 -> {
                val g = personal.tag as? Good
                g?.let {
                    startActivity<SubmitOrderAct>("good" to it)
                }
            }
            // Shows the good list popup and loads kind 1 and kind 0 goods into its two pages; the
            // !! throws if auctionAdapter has not been set by then.
            shopping -> {
                //选择商品
                if (type == TYPE_AUCTION) {
                    auctionGoodList.showAtLocation(shopping, Gravity.BOTTOM, 0, 0)
                    vm.getLiveGoods(1).observe(this, ApiObserver {
                        auctionAdapter!!.auctionGoodsAdapter.setList(it)
                    })
                    vm.getLiveGoods(0).observe(this, ApiObserver {
                        auctionAdapter!!.fixedPriceGoodsAdapter.setList(it)
                    })
                } else {
                    getJointFloat()
                }
            }
            joint -> {
                //选择合买商品
                jointList.showAtLocation(joint, Gravity.BOTTOM, 0, 0)
                // Loads the merchant's sharing lists, status 2 into the buying page and status 1
                // into the completing page.
                vm.getSharingList(good.merch_id, 2).observe(this, ApiObserver {
                    jointPageAdapter!!.buyingAdapter.setList(it)
                })
                vm.getSharingList(good.merch_id, 1).observe(this, ApiObserver {
                    jointPageAdapter!!.completingAdapter.setList(it)
                })
            }
            share -> {
                winTheBid.showAtLocation(live, Gravity.CENTER, 0, 0)
            }
            like -> {
                // The like state is toggled locally only after the server call succeeds.
                vm.followMerch(good.merch_id).observe(this, ApiObserver<Any> {
                    like.isSelected = !like.isSelected
                })
            }
            // Drops the leading currency sign from the edited price, submits the bid for the
            // floated good, and on success announces it as a type 1 high-priority message whose
            // echo updates the shown prices.
            offer -> {
                val s = current.text.subSequence(1, current.text.length)
                vm.offerLive((auction.tag as Good).id, s.toString()).observe(this, ApiObserver<Any> {
                    V2TIMManager.getInstance().sendGroupCustomMessage(
                        getCustomByteArray(LiveMsg(1, s.toString())),
                        groupID,
                        V2TIMMessage.V2TIM_PRIORITY_HIGH,
                        this
                    )
                })
            }
            // Lowers the edited bid by one step but never below the floor in current.tag: floor
            // 100, bid 120, step 10 gives 110; at 105 the result 95 is below 100 and is ignored.
            // Formatting through vm.decimalFormat and parsing back rounds the result.
            minus -> {
                val g = current.tag.toString().toDouble()
                val c = current.text.subSequence(1, current.text.length).toString().toDouble()
                val m = minus.text.subSequence(1, minus.text.length).toString().toDouble()
                val n = vm.decimalFormat.format(c - m).toDouble()
                if (n >= g) {
                    current.text = "￥$n"
                }
            }
            // Raises the edited bid by one step with no upper limit.
            plus -> {
                val c = current.text.subSequence(1, current.text.length).toString().toDouble()
                val m = plus.text.subSequence(1, minus.text.length).toString().toDouble()
                val n = vm.decimalFormat.format(c + m).toDouble()
                current.text = "￥$n"
            }
            // Leaves the bid panel and restores the float button label.
            tochat -> {
                auctionlayout.visibility = View.INVISIBLE
                chatlayout.visibility = View.VISIBLE
                goodopt.text = "出个价"
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onMessageChanged(msg: V2TIMMessage?) {
        if (msg != null) {
            LogUtil.d(msg.customElem.data?.toHexString() ?: "消息体为空")
            val json = try {
                JSONObject(msg.customElem.data?.toString(Charsets.UTF_8) ?: return)
            } catch (e: JSONException) {
                return
            }
            when (json.optInt("type")) {
                //聊天信息
                0 -> {
                    adapter.addData(msg)
                    chat.scrollToPosition(adapter.getItemPosition(msg))
                }
                //竞拍信息
                1 -> {
                    adapter.addData(msg)
                    chat.scrollToPosition(adapter.getItemPosition(msg))
                    // A type 1 sender's nickName field holds JSON, which is parsed for the
                    // bidder's display name.
                    val sp = Gson().fromJson(msg.nickName, Stupid::class.java)
                    notice.visibility = View.VISIBLE
                    offernick.text = sp.nickname
                    val price = json.optString("data")
                    goodprice.text = "￥$price"
                    offerprice.text = "￥$price"
                    // The newest bid becomes both the edited value and the new floor, so minus
                    // cannot drop below it.
                    current.text = offerprice.text
                    current.tag = price
                    // Clearing the pending hide first makes each new bid restart the three-second
                    // notice.
                    notice.removeCallbacks(runnable)
                    notice.postDelayed(runnable, 3000)
                    // Bid updates refresh the kind 1 good.
                    getLiveGood(1)
                }
                2 -> {
                    getJointFloat()
                }
                3 -> {
                    // data holds a good id whose lot results are appended to chat.
                    getLotsResult(json.optLong("data"))
                }
                4 -> {
                    // A personal good is shown only when data matches the current user's id; the
                    // !! throws if no user is stored.
                    if (json.optLong("data") == AppData.user!!.userid) {
                        getLiveGood(2)
                    }else{
                        LogUtil.d("发现他人私卖商品")
                    }
                }
                5 -> {
                    getLiveGood(0)
                }
                6 -> {
                    getLiveGood(1)
                }
                //合买进度加一
                9 -> {
                    // Progress counts only while a float is visible; when it reaches max the join
                    // button is hidden, so 9/10 plus one message gives 10/10 and no more joins.
                    if (auction.visibility == View.VISIBLE) {
                        progress.progress = progress.progress + 1
                        if (progress.progress == progress.max) {
                            goodopt.visibility = View.GONE
                        }
                        rate.text = "${progress.progress}/${progress.max}份"
                    } else {
                        LogUtil.d("当前不存在合买商品，该消息无效")
                    }
                    adapter.addData(msg)
                    chat.scrollToPosition(adapter.getItemPosition(msg))
                }
                10 -> {
                    //展示拍卖结果
                    val orderObj = json.optString("data")
                    val order = JSONObject(orderObj)
                    winUser.text = order.optString("username")
                    val price = order.optString("price")
                    winPrice.text = "￥$price"
                    winPay.text = "支付￥$price"
                    val orderno = order.optString("orderno")
                    val gname = winGood.text.toString()
                    // The pay button carries an Order built from the order number, the shown good
                    // name and the price.
                    winPay.tag = Order(-1L, orderno, gname, goodprice = price)
                    // Pay button and timer appear only when the winning user id matches the
                    // current user.
                    winPay.visibility = if (order.optLong("userid") == AppData.user!!.userid) View.VISIBLE else View.GONE
                    winLeft.visibility = if (winPay.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    if (winLeft.visibility == View.VISIBLE) {
                        // A previous payment countdown is cancelled before a new one starts.
                        if (winLeft.tag != null) {
                            (winLeft.tag as Job).cancel()
                        }
                        winLeft.tag = launch {
                            // paytimes is in milliseconds and ticks down 100 ms per 100 ms delay:
                            // 125000 shows 2 minutes 5 seconds.
                            var left = order.optLong("paytimes")
                            while (left > 0L) {
                                val min = (left / 60000L)
                                val s = ((left - min * 60000L) / 1000)
                                val ms = "${min}分${s}秒"
                                winLeft.text = ms
                                left -= 100L
                                delay(100L)
                            }
                            // On expiry the message body is replaced with the cancelorder payload
                            // and run through this method again, so that payload is handled by its
                            // own type before the popup closes.
                            msg.customElem?.data = order.optString("cancelorder").toByteArray()
                            onMessageChanged(msg)
                            winTheBid.dismiss()
                        }
                    }
                    winTheBid.showAtLocation(auction, Gravity.CENTER, 0, 0)
                }
            }
        }
    }

    /**
     * Sent messages take the same path as received ones, so the sender's screen updates like
     * everyone else's.
     */
    override fun onSuccess(msg: V2TIMMessage?) {
        onMessageChanged(msg)
    }

    /**
     * Send failures are shown only when the SDK gives a description.
     */
    override fun onError(code: Int, desc: String?) {
        desc?.let { toast(it) }
    }

    /**
     * Floats the first joint-purchase good: progress is bought shares over total, e.g. 3 of 10
     * shows 3/10份. It fills the good's merchant fields, records its id on good and starts the
     * countdown.
     */
    private fun getJointFloat() {
        vm.shareGoods.observe(this, ApiObserver {
            if (it.isNotEmpty()) {
                auction.visibility = View.VISIBLE
                val g = it[0]
                Glide.with(this).load(g.img).placeholder(R.mipmap.ic_good_default).centerCrop()
                    .into(goodimg)
                goodname.text = g.name
                progress.max = g.num
                progress.progress = g.isbuynum
                rate.text = "${g.isbuynum}/${g.num}份"
                goodprice.text = "￥${g.price}"
                g.merchid = good.merch_id
                g.storename = good.store_name
                g.buy_num = 1
                good.goodid = g.id
                auction.tag = g
                goodopt.visibility = View.VISIBLE
                countdown()
            }
        })
    }

    /**
     * Encodes a LiveMsg as UTF-8 JSON, the same form onMessageChanged decodes.
     */
    private fun <T> getCustomByteArray(msg: LiveMsg<T>) =
        Gson().toJson(msg).toByteArray(Charsets.UTF_8)

    /**
     * Each lot result is appended to chat and scrolled into view in turn.
     */
    private fun getLotsResult(goodid: Long) {
        vm.getLotsResult(goodid).observe(this, ApiObserver {
            it.forEach { l ->
                adapter.addData(l)
                chat.scrollToPosition(adapter.getItemPosition(l))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        setImmersive()
        // Restarts only a stream that has already been prepared.
        if (live.tag != null) {
            live.start()
        }
    }

    override fun onPause() {
        super.onPause()
        live.pause()
    }

    /**
     * Stops group and message callbacks before leaving the group and stopping playback, so no
     * callback touches views after destruction.
     */
    override fun onDestroy() {
        V2TIMManager.getInstance().setGroupListener(null)
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener)
        IMUtil.quitGroup(this, groupID)
        live.stopPlayback()
        unregisterReceiver(receiver)
        super.onDestroy()
        auctionMediator?.detach()
        jointMediator?.detach()
    }

    /**
     * Read from the intent on every access; the !! throws if the "live" extra is missing.
     */
    internal val good: Good get() = intent.getParcelableExtra<Good>("live")!!
    private val type get() = intent.getStringExtra(TYPE) ?: TYPE_AUCTION
}
