/*
 * Runs a seller's live-stream room: it pushes camera video through a streaming manager, joins an
 * IM chat group and keeps an on-screen float for the product currently on sale. onCreate registers
 * IM broadcasts and builds the chat list, the streaming manager and the popups; subscribe then
 * wires view-model results into the header. Tapping the open button calls openRoom, which opens
 * the room, fetches the push address and group id, joins the group and starts pushing once the
 * streaming manager reports READY. Every incoming custom group message goes through
 * onMessageChanged, which dispatches on a numeric "type" field in its JSON payload. livetype from
 * the launching intent picks the auction setup (0) or the joint setup, and canPause decides
 * whether leaving the screen ends the session.
 */
package com.norrefen.livemall.activity.shop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.qiniu.pili.droid.streaming.AVCodecType
import com.qiniu.pili.droid.streaming.AudioSourceCallback
import com.qiniu.pili.droid.streaming.CameraStreamingSetting
import com.qiniu.pili.droid.streaming.MediaStreamingManager
import com.qiniu.pili.droid.streaming.StreamStatusCallback
import com.qiniu.pili.droid.streaming.StreamingProfile
import com.qiniu.pili.droid.streaming.StreamingSessionListener
import com.qiniu.pili.droid.streaming.StreamingState
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils
import com.norrefen.livemall.AppData
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.adapter.ListPopupAdapter
import com.norrefen.livemall.adapter.LiveChatAdapter
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.LiveMsg
import com.norrefen.livemall.entity.Stupid
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.CommonUtils
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.IMUtil
import com.norrefen.livemall.util.LogUtil
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.shop.LiveVm
import com.norrefen.livemall.widget.CameraPreviewFrameView
import com.norrefen.livemall.R

import java.net.URISyntaxException
import java.nio.ByteBuffer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONObject

/**
 * Acts as its own listener for clicks, streaming state, stream status, audio source, streaming
 * session and the send-message result, so all the SDK callbacks below land on this activity.
 */
class LiveActivity : BaseActivity(), View.OnClickListener, StreamingStateChangedListener,
    StreamStatusCallback, AudioSourceCallback, StreamingSessionListener,
    V2TIMValueCallback<V2TIMMessage> {
    /**
     * Called when the streaming session asks to restart. It relaunches push(), which waits for
     * isReady before starting again.
     */
    public override fun onRestartStreamingHandled(p0: Int): Boolean {
        push()
        return false
    }

    /**
     * These form views are lateinit, so reading any of them before it is assigned throws
     * UninitializedPropertyAccessException. changeTab and publish read nearly all of them.
     */
    lateinit var name1: EditText
    lateinit var startprice: EditText
    lateinit var stepprice: EditText
    lateinit var starttime: TextView
    lateinit var endtime: TextView
    lateinit var delay: EditText
    /**
     * Holds the single running countdown coroutine. countdown cancels it before starting another,
     * so two timers never write the time label at once.
     */
    private var countJob: Job? = null
    lateinit var bid: LinearLayout
    lateinit var buyer: TextView
    lateinit var winUser: TextView
    lateinit var winPrice: TextView
    lateinit var winGood: TextView
    lateinit var winImg: ImageView
    lateinit var winPay: TextView
    lateinit var winLeft: TextView
    lateinit var name2: EditText
    lateinit var price2: EditText
    lateinit var name3: EditText
    lateinit var price3: EditText
    lateinit var thumb: ImageView
    internal val vm by lazy { ViewModelProvider(this).get(LiveVm::class.java) }
    /**
     * Read once from the launching intent, defaulting to 0. A value of 0 selects initAuction in
     * onCreate and keeps type-8 chat messages; any other value selects initJoint.
     */
    private val livetype by lazy { intent.getIntExtra("livetype", 0) }
    /**
     * Handles the IM login and group broadcasts registered in onCreate. On login success it joins
     * groupID, which stays empty until openRoom has run.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            when (intent.action) {
                "login_success" -> IMUtil.joinGroup(context!!, groupID, getString(R.string.app_name))
                "login_failed" -> Toast.makeText(this@LiveActivity, "登录失败", Toast.LENGTH_SHORT)
                    .show()
                "join_group_failed" -> Toast.makeText(
                    this@LiveActivity,
                    "加入直播聊天组失败",
                    Toast.LENGTH_SHORT
                ).show()
                "quit_group_failed" -> Toast.makeText(
                    this@LiveActivity,
                    "退出直播聊天组失败",
                    Toast.LENGTH_SHORT
                ).show()
                else -> Toast.makeText(this@LiveActivity, "unknown error", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Receives group messages while registered; onResume adds it and onPause removes it.
     */
    private val listener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage?) {
            super.onRecvNewMessage(msg)
            // Only custom messages carry the typed JSON payload. Null and group-tip messages are
            // ignored, and any other type is only logged.
            when (msg?.elemType) {
                V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> onMessageChanged(msg)
                null, V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS -> {
                }
                else -> LogUtil.d("[tim]new message type:${msg?.elemType}")
            }
            // Drops the oldest chat item once the list holds 100 or more entries after a message
            // arrives, so the chat stays around that size.
            if (adapter.data.size >= 100) adapter.removeAt(0)
        }
    }
    /**
     * Hides the bid notice bubble. onMessageChanged reposts this 3000 ms after each bid.
     */
    private val runnable = Runnable { findViewById<ConstraintLayout>(R.id.notice).visibility = View.GONE }

    /**
     * The result of sending a chat line from the input box comes back here, so the host's own
     * message is shown through the same path as received ones.
     */
    override fun onSuccess(p0: V2TIMMessage?) = onMessageChanged(p0)

    override fun onError(p0: Int, msg: String?) {
        msg?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Dispatches on the integer "type" field of the custom payload. A missing field reads as 0
     * through optInt, so such a message is treated as a chat line.
     */
    private fun onMessageChanged(message: V2TIMMessage?) {
        if (message != null) {
            val byte = message.customElem.data
            val msg = byte?.let { CommonUtils.toHexString(it) } //转换为十六进制
                ?: "消息体为空"
            LogUtil.d(msg)
            // The payload bytes are decoded with the platform default charset, matching the
            // encoding in getCustomByteArray on the send side.
            val json = String(message.customElem.data)
            val obj = JSONObject(json)
            when (obj.optInt("type")) {
                0 -> {
                    adapter.addData(message!!)//弹幕消息
                    findViewById<RecyclerView>(R.id.chat)
                        .scrollToPosition(adapter.getItemPosition(message))
                }
                2 -> getJointFloat()//合买商品上线
                1 -> {
                    adapter.addData(message!!) //出价通知
                    findViewById<RecyclerView>(R.id.chat)
                        .scrollToPosition(adapter.getItemPosition(message))
                    // The sender's nickName field carries a JSON object, parsed into nickname and
                    // level fields here and in the click handlers.
                    val stupid = Gson().fromJson(message.nickName, Stupid::class.java)
                    // For a bid, "data" is the offered price as a string, shown in both price
                    // labels after a currency sign.
                    val price = obj.optString("data")
                    val notice = findViewById<ConstraintLayout>(R.id.notice)
                    notice.visibility = View.VISIBLE
                    val goodnick = findViewById<TextView>(R.id.offernick)
                    goodnick.text = stupid.nickname
                    val goodprice = findViewById<TextView>(R.id.goodprice)
                    goodprice.text = "￥$price"
                    val offerPrice = findViewById<TextView>(R.id.offerprice)
                    offerPrice.text = "￥$price"
                    // Removing the pending hide before reposting restarts the 3-second timer. A
                    // burst of bids therefore keeps the bubble visible until 3 s after the last
                    // one.
                    findViewById<ConstraintLayout>(R.id.notice).removeCallbacks(runnable)
                    findViewById<ConstraintLayout>(R.id.notice).postDelayed(
                        runnable,
                        3000
                    ) //创建气泡提示
                    // Reloads the current good so the float shows the new price.
                    getLiveGood(1)
                }
                3 -> getLotsResult(obj.optLong("data"))//竞拍结束
                // Types 5 and 6 both reload the good, with type arguments 0 and 1 respectively.
                5 -> getLiveGood(0)
                6 -> getLiveGood(1)
                8 -> {
                    // Type-8 messages reach the chat only in the auction setup.
                    if (livetype == 0) {
                        adapter.addData(message!!)
                        findViewById<RecyclerView>(R.id.chat)
                            .scrollToPosition(adapter.getItemPosition(message))
                    }
                }
                9 -> {
                    val float = findViewById<ConstraintLayout>(R.id.auction)
                    // Progress advances only while the float is visible. For example, with
                    // progress 3 and max 10, a type-9 message makes it 4 and the label "4/10份".
                    // The message is added to the chat either way.
                    if (float.visibility == View.VISIBLE)
                    {
                        val progressBar = findViewById<ProgressBar>(R.id.progress)
                        progressBar.progress = progressBar.progress + 1
                        val rate = findViewById<TextView>(R.id.rate)
                        rate.text = "${findViewById<ProgressBar>(R.id.progress).progress}/${findViewById<ProgressBar>(R.id.progress).max}份"
                    }
                    else
                    {
                        LogUtil.d("当前不存在合买商品，该消息无效")
                    }
                    adapter.addData(message!!)//合买者
                    findViewById<RecyclerView>(R.id.chat)
                        .scrollToPosition(adapter.getItemPosition(message))
                }
                10 -> {
                    // Here "data" is itself a JSON string, parsed a second time for username,
                    // price and userid.
                    val result = JSONObject(obj.optString("data"))
                    winUser.text = result.optString("username")
                    val price = result.optString("price")
                    winPrice.text = "￥$price"
                    winPay.text = "支付￥$price"
                    // The pay button, and winLeft with it, is shown only when the winner's userid
                    // equals the logged-in user's.
                    winPay.visibility =
                        if (result.optLong("userid") == AppData.user!!.userid) View.VISIBLE else View.GONE
                    winLeft.visibility = if (winPay.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    // In the auction setup winTheBid was already built by initAuction; in any
                    // other setup this first access builds it lazily.
                    winTheBid.showAtLocation(findViewById<View>(R.id.auction), Gravity.CENTER, 0, 0)
                }
                else -> {
                }
            }
        }
    }
    /**
     * Serialises LiveMsg with Gson and encodes the JSON with the platform default charset. The
     * receiving side reads the "type" field back out of this JSON.
     */
    private fun <T> getCustomByteArray(msg: LiveMsg<T>) : ByteArray {
        return Gson().toJson(msg).toByteArray()
    }

    /**
     * Empty until openRoom receives the group id. Joining, reconnecting, quitting and sending all
     * use whatever value it holds at that moment.
     */
    private var groupID: String = ""
    /**
     * Holds both IM messages and auction result items, which is why the item click handler checks
     * the item type.
     */
    private val adapter = LiveChatAdapter()
    /**
     * No publish URL is set here. openRoom adds it and only then hands the profile to the
     * streaming manager.
     */
    private val mProfile = StreamingProfile().apply {
        setVideoQuality(20)
        setAudioQuality(11)
        setEncodingSizeLevel(3)
        setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
    }
    /**
     * Read once when mCameraSetting is built, because property initialisers run in declaration
     * order. toggleCamera does not update it.
     */
    private var cameraId = 1
    private val mCameraSetting = CameraStreamingSetting().apply {
        setCameraId(cameraId)
        setFocusMode("continuous-video")
        setContinuousFocusModeEnabled(true)
        setCameraPrvSizeLevel(CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM)
        setCameraPrvSizeRatio(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9)
    }
    @Volatile
    private var isReady = false
    @Volatile
    private var isStreaming = false
    private var mMediaStreamingManager: MediaStreamingManager? = null

    /**
     * While true, onPause pauses streaming and finishes the activity. It is set false just before
     * opening the goods screen or the picture picker, so leaving for them keeps the room alive.
     * onResume then sets it back to true without redoing its resume work.
     */
    private var canPause = true

    private val winTheBid by lazy {
        createWinTheBid(this)
    }

    /**
     * Popup shown for a tapped audience member. Its width is 70% of the screen, e.g. 1080 px gives
     * 756. Building it assigns image, level and nickname, so it must exist before the chat click
     * handler uses them.
     */
    private val audienceManager by lazy {
        PopupWindow(this).apply {
            width = (resources.displayMetrics.widthPixels * 0.7).toInt()
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            contentView = layoutInflater.inflate(R.layout.layout_audience, null)
            contentView.run {
                image = findViewById(R.id.user_avatar)
                level = findViewById(R.id.e_level)
                nickname = findViewById(R.id.audience)
                findViewById<ImageView>(R.id.user_close).setOnClickListener(this@LiveActivity)
                findViewById<TextView>(R.id.forbidden).setOnClickListener(this@LiveActivity)
                // The exclusive-sale entry is offered only in the auction setup.
                findViewById<TextView>(R.id.exclusive).visibility =
                    if (livetype == 0) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.exclusive).setOnClickListener(this@LiveActivity)
            }
        }
    }
    /**
     * Selected tab of the publish form (0, 1 or 2). changeTab sets it, and publish reads it to
     * choose which fields to validate.
     */
    private var goodType: Int = 1
    private val realtimeManager by lazy {
        createRealtimeManager(this)
    }
    lateinit var publish: TextView
    lateinit var close2: ImageView
    private val pvTime by lazy {
        createPvTime(this)
    }
    internal val delayAdapter = ListPopupAdapter()
    private val delaySelector by lazy {
        createDelaySelector(this)
    }

    private lateinit var image: ImageView
    private lateinit var level: TextView
    private lateinit var nickname: TextView
    lateinit var deal: LinearLayout
    lateinit var personal: LinearLayout
    lateinit var ll1: LinearLayout
    lateinit var ll2: LinearLayout
    lateinit var ll3: LinearLayout

    /**
     * Order matters here: the receiver and IM login come first, then the chat list, the streaming
     * manager, the click listeners and forced creation of the popups, and subscribe comes last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        //初始化IM相关
        val filter = IntentFilter()
        filter.addAction("login_success")
        filter.addAction("login_failed")
        filter.addAction("join_group_failed")
        filter.addAction("quit_group_failed")
        CommonUtils.registerAppReceiver(this, receiver, filter)
        // Initialises IM when the SDK is not connected, or logs in when it is connected but logged
        // out. An existing logged-in session is left as is.
        if (!NetWorkUtils.sIMSDKConnected) IMUtil.initIM(applicationContext)//未初始化，初始化
        else if (V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGOUT)
            IMUtil.login(this@LiveActivity)//若为正常退出，直接登录
        //初始化聊天列表
        findViewById<RecyclerView>(R.id.chat).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.chat).addItemDecoration(DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL).apply {
            setDrawable(getDrawable(R.drawable.ic_vertical_decoration)!!)
        })
        findViewById<RecyclerView>(R.id.chat).adapter = adapter
        // Tapping a type-0 chat line from someone else opens the audience popup. The tapped
        // message is stored in the chat view's tag, where the forbidden branch and changeTab read
        // it.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            if (item is V2TIMMessage && item.sender!=AppData.user?.userid?.toString())
            {
                val json = String(item.customElem.data)
                when(JSONObject(json).optInt("type"))
                {
                    0 -> {
                        audienceManager.showAtLocation(findViewById<View>(R.id.chat), Gravity.CENTER, 0, 0)
                        Glide.with(this@LiveActivity).load(item.faceUrl).circleCrop().into(image)
                        val stupid = Gson().fromJson(item.nickName, Stupid::class.java)
                        level.text = stupid.levelcode
                        nickname.text = stupid.nickname
                        findViewById<RecyclerView>(R.id.chat).tag = item
                    }
                }
            }
        }
        //设置动态消息通知监听
        V2TIMManager.getInstance().setGroupListener(groupListener(this))
        try {
            // Binds the preview view and prepares the camera and profile settings. The READY state
            // that push() waits for is reported through the listeners registered here.
            mMediaStreamingManager = MediaStreamingManager(
                this, findViewById<CameraPreviewFrameView>(R.id.preview),
                AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC
            ).apply {
                prepare(mCameraSetting, mProfile)
                setAutoRefreshOverlay(true)
                setStreamingStateListener(this@LiveActivity)
                setStreamingSessionListener(this@LiveActivity)
                setStreamStatusCallback(this@LiveActivity)
                setAudioSourceCallback(this@LiveActivity)
            }
        } catch (e: URISyntaxException) {
            Toast.makeText(this,  "初始化推流设置失败，请重新打开页面", Toast.LENGTH_SHORT).show()
            finish()
        }
        // Sends the typed text to groupID as a type-0 custom message and clears the input.
        // Returning false lets the IME carry on with its default handling.
        findViewById<EditText>(R.id.input).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                V2TIMManager.getInstance().sendGroupCustomMessage(
                    getCustomByteArray(LiveMsg(0, findViewById<EditText>(R.id.input).text.toString())), groupID,
                    V2TIMMessage.V2TIM_PRIORITY_NORMAL, this)
                v.text = ""
            }
            false
        }
        findViewById<TextView>(R.id.close).setOnClickListener(this)
        findViewById<ImageView>(R.id.camera).setOnClickListener(this)
        findViewById<TextView>(R.id.open).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.reconnect).setOnClickListener(this)

        // Touching the lazy property builds the popup now, so image, level and nickname are
        // assigned before any chat tap.
        audienceManager
        when(livetype)
        {
            0 -> initAuction()
            else -> initJoint()
        }
        subscribe()
    }

    /**
     * Registers the quick-publish button and builds realtimeManager and winTheBid up front rather
     * than on first use.
     */
    private fun initAuction()
    {
        findViewById<LinearLayout>(R.id.quick).setOnClickListener(this)
        realtimeManager
        winTheBid
    }
    /**
     * Relabels the float for the joint setup, shows its label and progress bar, and hides the
     * quick-publish button.
     */
    private fun initJoint()
    {
        findViewById<TextView>(R.id.goodtype).text = "合买定制 合而共赢"
        findViewById<TextView>(R.id.goodlabel).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.goodprogress).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.timeicon).setImageResource(R.mipmap.time)
        findViewById<LinearLayout>(R.id.quick).visibility = View.GONE
    }

    override fun subscribe() {
        // Fills the header from the room data. The fan count is also stored in the label's tag, so
        // watchnum updates can rebuild the text without refetching. The first good in
        // livegoodlist, if any, goes to initAuctionFloat.
        vm.liveRoom.observe(this, ApiObserver(onResponse =  { b ->
            Glide.with(this)
                .load(b.avatar)
                .placeholder(R.mipmap.ic_avatar_placeholder)
                .circleCrop()
                .into(findViewById(R.id.avatar))
            findViewById<TextView>(R.id.name).text = b.name
            findViewById<TextView>(R.id.label).text = "粉丝：${b.focusnum}   ${b.watchnum}人观看"
            findViewById<TextView>(R.id.label).tag = b.focusnum
            findViewById<TextView>(R.id.shop).text = b.livename
            findViewById<TextView>(R.id.id).text = "ID：${b.liveid}"
            b.livegoodlist?.let {
                if (it.isNotEmpty()) {
                    initAuctionFloat(it[0])
                }
            }
        }))
        vm.watchnum.observe(this) {
            // Only code 200 updates the viewer count; any other code leaves the label unchanged.
            if (it.code==200) {
                val label = findViewById<TextView>(R.id.label)
                label.text = "粉丝：${label.tag}   ${it.data}人观看"
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // On a normal resume, restores immersive mode, resumes streaming and re-adds the message
        // listener. When returning from a screen opened with canPause false, it only restores the
        // flag.
        if (canPause)
        {
            setImmersive()
            mMediaStreamingManager?.resume()
            V2TIMManager.getMessageManager().addAdvancedMsgListener(listener)
        }
        else canPause = true
        myApplication.applyAdapt(this)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen normally pauses the stream, stops message delivery and finishes the
        // activity, which ends the live session.
        if (canPause)
        {
            mMediaStreamingManager?.pause()
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener)
            finish()
        }
    }

    override fun onDestroy() {
        IMUtil.quitGroup(this, groupID)
        V2TIMManager.getInstance().setGroupListener(null)
        mMediaStreamingManager?.destroy()
        // Closing the room with code 2 runs on GlobalScope because lifecycleScope is cancelled as
        // this activity is destroyed, so the request would not complete there.
        GlobalScope.launch(Dispatchers.IO) {
            vm.optLiveRoom(2, livetype)
        }
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun notifyStreamStatusChanged(streamStatus: StreamingProfile.StreamStatus?) {}

    /**
     * READY releases the wait loop in push(). STREAMING, SHUTDOWN and IOERROR keep isStreaming in
     * step with the session.
     */
    override fun onStateChanged(state: StreamingState?, extra: Any?) {
        when (state) {
            StreamingState.PREPARING -> LogUtil.d("PREPARING")
            StreamingState.READY -> {
                LogUtil.d("READY")
                isReady = true
            }
            StreamingState.CONNECTING -> LogUtil.d("连接中")
            StreamingState.STREAMING -> {
                LogUtil.d("推流中")
                isStreaming = true
            }
            StreamingState.SHUTDOWN -> {
                LogUtil.d("直播中断")
                isStreaming = false
            }
            StreamingState.IOERROR -> {
                LogUtil.d("网络连接失败")
                isStreaming = false
                // Shown through runOnUiThread so the toast appears on the main thread, whichever
                // thread delivers the state.
                runOnUiThread { Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show() }
            }
            StreamingState.OPEN_CAMERA_FAIL -> {
                LogUtil.d("摄像头打开失败")
            }
            StreamingState.DISCONNECTED -> {
                LogUtil.d("已经断开连接")
            }
            StreamingState.TORCH_INFO -> {
                LogUtil.d("开启闪光灯")
            }
            else -> LogUtil.d("unknown streaming state")
        }
    }

    override fun onRecordAudioFailedHandled(p0: Int): Boolean = false

    override fun onAudioSourceAvailable(p0: ByteBuffer?, p1: Int, p2: Long, p3: Boolean) {}

    override fun onPreviewFpsSelected(p0: MutableList<IntArray>?): Int = -1

    override fun onPreviewSizeSelected(p0: MutableList<Camera.Size>?): Camera.Size? = null

    /**
     * Views in the main layout are matched by identity and popup views by id. The first matching
     * branch wins.
     */
    override fun onClick(v: View?) {
        when {
            v == findViewById<TextView>(R.id.open) -> optLive()
            v == findViewById<ImageView>(R.id.camera) -> toggleCamera()
            v == findViewById<TextView>(R.id.close) -> finish()
            v == findViewById<LinearLayout>(R.id.reconnect) -> IMUtil.joinGroup(this, groupID, getString(R.string.app_name))
            v == findViewById<LinearLayout>(R.id.manager) -> {
                // Cleared before launching so the onPause that follows does not finish the room.
                canPause = false
                AnkoInternals.internalStartActivity(this, LiveGoodActivity::class.java, emptyArray())
            }
            v == findViewById<LinearLayout>(R.id.quick) -> {
                // The quick button opens the publish popup with the personal tab disabled. The
                // exclusive branch below re-enables it.
                personal.isEnabled = false
                realtimeManager.showAtLocation(
                        findViewById<View>(R.id.chat),
                        Gravity.BOTTOM,
                        0,
                        0
                )
            }
            v?.id == R.id.forbidden -> {
                // The tag holds the message stored when the audience popup was opened from the
                // chat.
                val ms = findViewById<RecyclerView>(R.id.chat).tag as V2TIMMessage
                vm.forbidden(ms.sender).observe(this, ApiObserver(onResponse =  {
                    audienceManager.dismiss()
                    Toast.makeText(this, "该用户已被禁止发言", Toast.LENGTH_SHORT).show()
                }))
            }
            // Sets up an exclusive sale to the tapped user. It closes the audience popup, switches
            // to tab 2 so buyer is filled from the stored message, and opens the publish popup.
            v?.id == R.id.exclusive -> {
                audienceManager.dismiss()
                personal.isEnabled = true
                changeTab(2)
                realtimeManager.showAtLocation(
                        findViewById<View>(R.id.chat),
                        Gravity.BOTTOM,
                        0,
                        0
                )
            }
            // Closes the time picker, then opens the image picker.
            v?.id == R.id.close2 -> {
                pvTime.dismiss()
                takePicture()
            }
            v?.id == R.id.bid -> {
                hideSoft(v)
                changeTab(1)
            }
            v?.id == R.id.deal -> {
                hideSoft(v)
                changeTab(0)
            }
            v?.id == R.id.personal -> {
                hideSoft(v)
                changeTab(2)
            }
            v?.id == R.id.starttime -> {
                hideSoft(v)
                pvTime.show(starttime)
            }
            v?.id == R.id.endtime -> {
                hideSoft(v)
                pvTime.show(endtime)
            }
            v?.id == R.id.delay -> {
                hideSoft(v)
                delaySelector.showAtLocation(findViewById<View>(R.id.chat), Gravity.BOTTOM, 0, 0)
            }
            v?.id == R.id.publish -> {
                hideSoft(v)
                pvTime.dismiss()
                publish()
            }
            // Dismisses the audience popup if it is showing, otherwise the publish popup.
            v?.id == R.id.user_close -> {
                if (audienceManager.isShowing)
                {
                    audienceManager.dismiss()
                }
                else
                {
                    realtimeManager.dismiss()
                }
            }
        }
    }

    /**
     * Positions 0, 1 and 2 select the deal, bid and personal tabs. In each tab container, child 0
     * gets the selected state and child 1 is shown only for the active tab, alongside that tab's
     * form (ll2, ll1 or ll3). Switching also clears every input and resets the time labels to
     * their placeholder text, which publish treats as unset.
     */
    internal fun changeTab(position: Int)
    {
        pvTime.dismiss()
        bid.getChildAt(0).isSelected = position == 1
        bid.getChildAt(1).visibility = if (position == 1) View.VISIBLE else View.GONE
        ll1.visibility = if (position == 1) View.VISIBLE else View.GONE
        deal.getChildAt(0).isSelected = position == 0
        deal.getChildAt(1).visibility = if (position == 0) View.VISIBLE else View.GONE
        ll2.visibility = if (position == 0) View.VISIBLE else View.GONE
        personal.getChildAt(0).isSelected = position == 2
        personal.getChildAt(1).visibility = if (position == 2) View.VISIBLE else View.GONE
        ll3.visibility = if (position == 2) View.VISIBLE else View.GONE
        goodType = position
        name1.setText("")
        startprice.setText("")
        stepprice.setText("")
        starttime.text = "竞拍开始时间"
        endtime.text = "竞拍结束时间"
        delay.setText("")
        name2.setText("")
        price2.setText("")
        name3.setText("")
        price3.setText("")
        // When a chat message is stored, tab 2 fills buyer with the sender's nickname and keeps
        // the sender id in buyer.tag for publish. Other tabs clear both.
        if (findViewById<RecyclerView>(R.id.chat).tag != null)
        {
            val ms = findViewById<RecyclerView>(R.id.chat).tag as V2TIMMessage
            val stupid = Gson().fromJson(ms.nickName, Stupid::class.java)
            buyer.text = if (position == 2) stupid.nickname else ""
            buyer.tag = if (position == 2) ms.sender else null
        }
    }

    /**
     * If the open button no longer shows its start label, the tap closes the activity. Otherwise
     * opening runs under the loading mask.
     */
    private fun optLive() = lifecycleScope.launch {
        if (findViewById<TextView>(R.id.open).text != "发起直播") finish()
        else {
            loadingMask.show()
            openRoom()
            loadingMask.dismiss()
            setImmersive()
        }
    }

    /**
     * Opens the room with code 1, then fetches push info. The publish URL must be on the profile
     * before setStreamingProfile and push. A failed push-info call closes the room again with code
     * 2, while a failed open only resets the button.
     */
    internal suspend fun openRoom()
    {
        val s = vm.optLiveRoom(1, livetype)
        if (s.code == 200)
        {
            val b = vm.getPushInfo()
            if (b.code == 200)
            {
                // A null data block leaves the group id empty.
                groupID = b.data?.livegroupid ?: ""
                IMUtil.joinGroup(this@LiveActivity, groupID, getString(R.string.app_name))
                mProfile.setPublishUrl(b.data?.pushurl)
                mMediaStreamingManager?.setStreamingProfile(mProfile) //拿到地址后才设置推流参数
                findViewById<TextView>(R.id.open).text = "关闭直播"
                push()
                findViewById<TextView>(R.id.open).visibility = View.GONE
                findViewById<LinearLayout>(R.id.chatlayout).visibility = View.VISIBLE
                when(livetype)
                {
                    // In the auction setup, the float is shown only if initAuctionFloat has
                    // already tagged a good. Otherwise the joint float is loaded.
                    0 -> findViewById<ConstraintLayout>(R.id.auction).apply {
                        visibility = if (tag==null) View.GONE else View.VISIBLE
                    }
                    else -> getJointFloat()
                }
            }
            else
            {
                isReady = false
                // Restores the start label so the next tap retries opening.
                findViewById<TextView>(R.id.open).text = "发起直播"
                vm.optLiveRoom(2, livetype)
                Toast.makeText(this,  b.msg ?: "直播间开启失败", Toast.LENGTH_SHORT).show()
            }
        }
        else
        {
            isReady = false
            findViewById<TextView>(R.id.open).text = "发起直播"
            Toast.makeText(this,  s.msg ?: "直播间开启失败", Toast.LENGTH_SHORT).show()
        }
    }

    private fun toggleCamera() {
        // Shows the error both when switchCamera returns false and when the manager was never
        // created.
        if (mMediaStreamingManager?.switchCamera() != true) {
            Toast.makeText(this, "切换摄像头失败", Toast.LENGTH_SHORT).show()
        }
    }

    // 等待推流准备就绪后再开始推流
    private fun push() = lifecycleScope.launch(Dispatchers.IO) {
        // Polls every 30 ms on the IO dispatcher until onStateChanged reports READY, then starts
        // streaming. The loop ends if lifecycleScope is cancelled.
        while (!isReady) delay(30)
        mMediaStreamingManager?.startStreaming()
    }

    /**
     * Loads shared goods and shows the first one on the float, with progress as bought count over
     * total count; e.g. isbuynum 3 and num 10 give "3/10份". An empty list leaves the float as it
     * was.
     */
    private fun getJointFloat()
    {
        vm.getShareGoods().observe(this, ApiObserver(onResponse =  {
            if (it.isNotEmpty()) {
                val good = it[0]
                findViewById<ConstraintLayout>(R.id.auction).tag = good
                findViewById<ConstraintLayout>(R.id.auction).visibility = View.VISIBLE
                Glide.with(this).load(good.img).centerCrop()
                    .placeholder(R.mipmap.ic_image_placeholder)
                    .into(findViewById<ImageView>(R.id.goodimg))
                findViewById<TextView>(R.id.goodname).text = good.name
                findViewById<ProgressBar>(R.id.progress).max = good.num
                findViewById<ProgressBar>(R.id.progress).progress = good.isbuynum
                findViewById<TextView>(R.id.rate).text = "${good.isbuynum}/${good.num}份"
                findViewById<TextView>(R.id.goodprice).text = "￥${good.price}"
                countdown()
            }
        }))
    }

    /**
     * Starts a one-second countdown for the good tagged on the float, replacing any running one.
     * Each tick splits the remaining milliseconds: 90,061,000 ms gives 1 day with 3,661,000 left,
     * then 1 hour with 61,000 left, then 1 minute and 1 second. Nothing starts if the tag is not a
     * Good, and a resttimes of 0 or less goes straight to the end step.
     */
    private fun countdown()
    {
        val g = findViewById<ConstraintLayout>(R.id.auction).tag as? Good
        g?.let {
            countJob?.cancel()
            countJob = lifecycleScope.launch {
                var total = it.resttimes
                while (total > 0) {
                    var rest = total
                    val d = rest / 1000 / 60 / 60 / 24
                    rest -= d * 24 * 60 * 60 * 1000 // 天
                    val h = rest / 1000 / 60 / 60
                    rest -= h * 60 * 60 * 1000 // 时
                    val m = rest / 1000 / 60
                    rest -= m * 60 * 1000 // 分
                    val s = rest / 1000
                    findViewById<TextView>(R.id.goodtime).text = "${d}天${h}小时${m}分钟${s}秒"
                    total -= 1000
                    delay(1000)
                }
                // When time runs out, the float shows the ended label and hides. For type "1"
                // goods an order is generated, and then the tag is cleared so later checks see no
                // good.
                findViewById<TextView>(R.id.goodtime).text = "已结束"
                findViewById<ConstraintLayout>(R.id.auction).visibility = View.GONE
                val good = findViewById<ConstraintLayout>(R.id.auction).tag as Good
                if (good.type!=null && good.type=="1") {
                    vm.generOrder(good.id).observe(this@LiveActivity, ApiObserver(onResponse =  {}))
                }
                findViewById<ConstraintLayout>(R.id.auction).tag = null
            }
        }
    }

    /**
     * Adds every result item to the chat and scrolls to each one in turn.
     */
    private fun getLotsResult(id: Long)
    {
        vm.getLotsResult(id).observe(this, ApiObserver(onResponse =  {
            it.forEach { lots ->
                adapter.addData(lots)
                findViewById<RecyclerView>(R.id.chat).scrollToPosition(
                        adapter.getItemPosition(lots)
                )
            }
        }))
    }

    /**
     * With canPause false, the room stays alive while the picker is in front. One compressed image
     * is picked and handed to takePictureListener.
     */
    private fun takePicture() {
        canPause = false
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)
            .isCompress(true)
            .setPictureStyle(PictureUtil.getStyle(this))
            .forResult(takePictureListener(this))
    }

    /**
     * Requires an image reference in thumb.tag, then validates the active tab's fields with early
     * returns. A price must parse as a number above 0, so "0", "abc" and "-5" all fail. Tab 1 also
     * needs a delay and both times picked, not left at their placeholder labels.
     */
    private fun publish()
    {
        if (thumb.tag==null) {
            Toast.makeText(this, "请选择商品图片", Toast.LENGTH_SHORT).show()
            return
        }
        var goodName = ""
        var goodPrice = ""
        var stepper = ""
        var start = ""
        var end = ""
        var user: String? = ""
        var delay = ""
        when (goodType) {
            0 -> {
                if (name2.text.isNullOrBlank()) {
                    Toast.makeText(this, "请填写商品名", Toast.LENGTH_SHORT).show()
                    return
                }
                if (price2.text.isNullOrBlank()) {
                    Toast.makeText(this, "请填写价格", Toast.LENGTH_SHORT).show()
                    return
                }
                if ((price2.text.toString().toDoubleOrNull() ?: 0.0)<=0) {
                    Toast.makeText(this, "价格必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
                goodName = name2.text.toString()
                goodPrice = price2.text.toString()
            }
            1 -> {
                if (name1.text.isNullOrBlank()) {
                    Toast.makeText(this, "请填写商品名", Toast.LENGTH_SHORT).show()
                    return
                }
                if (startprice.text.isNullOrBlank()) {
                    Toast.makeText(this, "请填写底价", Toast.LENGTH_SHORT).show()
                    return
                }
                if ((startprice.text.toString().toDoubleOrNull() ?: 0.0)<=0) {
                    Toast.makeText(this, "底价必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
                if (stepprice.text.isNullOrBlank()) {
                    Toast.makeText(this, "请填写加价幅度", Toast.LENGTH_SHORT).show()
                    return
                }
                if ((stepprice.text.toString().toDoubleOrNull() ?: 0.0)<=0) {
                    Toast.makeText(this, "加价幅度必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
                if (starttime.text.isNullOrBlank() || starttime.text.toString() == "竞拍开始时间") {
                    Toast.makeText(this, "请选择竞拍开始时间", Toast.LENGTH_SHORT).show()
                    return
                }
                if (endtime.text.isNullOrBlank() || endtime.text.toString() == "竞拍结束时间") {
                    Toast.makeText(this, "请选择竞拍结束时间", Toast.LENGTH_SHORT).show()
                    return
                }
                if (this.delay.text.isNullOrBlank()) {
                    Toast.makeText(this, "请选择延时拍时间", Toast.LENGTH_SHORT).show()
                    return
                }
                goodName = name1.text.toString()
                goodPrice = startprice.text.toString()
                start = starttime.text.toString()
                end = endtime.text.toString()
            }
            else -> {
                if (name3.text.isNullOrBlank()) {
                    Toast.makeText(this, "请填写商品名", Toast.LENGTH_SHORT).show()
                    return
                }
                if (price3.text.isNullOrBlank()) {
                    Toast.makeText(this, "请填写价格", Toast.LENGTH_SHORT).show()
                    return
                }
                if ((price3.text.toString().toDoubleOrNull() ?: 0.0)<=0) {
                    Toast.makeText(this, "价格必须大于0", Toast.LENGTH_SHORT).show()
                    return
                }
                goodName = name3.text.toString()
                goodPrice = price3.text.toString()
            }
        }
        // stepper is read from the bid tab's field whatever the tab. delay is sent only for tab 1
        // and the buyer id only for tab 2. Other tabs send empty strings for these, and start and
        // end are empty outside tab 1.
        stepper = stepprice.text.toString()
        when (goodType) {
            1 -> delay = this.delay.text.toString()
        }
        when (goodType) {
            2 -> user = buyer.tag.toString()
        }
        // On success, the publish popup closes and a confirmation toast is shown.
        vm.publish(thumb.tag.toString(), goodName, goodType, goodPrice, stepper, start, end, user ?: "", delay).observe(
                this, ApiObserver(onResponse =  {
                    realtimeManager.dismiss()
                    Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show()
                })
        )
    }

    //获取该直播间上拍商品
    private fun getLiveGood(type: Int)
    {
        // Hides the float when no good is returned; otherwise shows the first one.
        vm.getLiveGood(type).observe(this, ApiObserver(onResponse =  {
            if (it.isEmpty()) {
                findViewById<ConstraintLayout>(R.id.auction).visibility = View.GONE
            }
            else
            {
                initAuctionFloat(it[0])
            }
        }))
    }

    /**
     * Copies resttime into resttimes as a Long (0 when absent) and tags the float with the good.
     * The float stays hidden while the open button is still visible, which is before the room is
     * opened. The price shown is nowprice, falling back to price. Type "1" goods also fill the
     * winner popup and start countdown; other types hide the timer and cancel any countdown.
     */
    private fun initAuctionFloat(g: Good)
    {
        g.resttimes = g.resttime?.toLong() ?: 0
        findViewById<ConstraintLayout>(R.id.auction).tag = g
        findViewById<ConstraintLayout>(R.id.auction).visibility =
            if (findViewById<TextView>(R.id.open).visibility==View.VISIBLE) View.GONE else View.VISIBLE
        Glide.with(this).load(g.img).centerCrop()
            .placeholder(R.mipmap.ic_image_placeholder)
            .into(findViewById<ImageView>(R.id.goodimg))
        findViewById<TextView>(R.id.goodname).text = g.name
        findViewById<TextView>(R.id.goodprice).text = "￥${g.nowprice ?: g.price}"
        if (g.type=="1") {
            Glide.with(this).load(g.img).centerCrop()
                .placeholder(R.mipmap.ic_image_placeholder)
                .into(winImg)
            winGood.text = g.name
            findViewById<ImageView>(R.id.timeicon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.goodtime).visibility = View.VISIBLE
            findViewById<TextView>(R.id.goodtype).text = "拍即得"
            countdown()
        } else {
            findViewById<ImageView>(R.id.timeicon).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.goodtime).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.goodtype).text = "秒杀"
            countJob?.cancel()
        }
    }

}
