/*
 * Shows a preview page for an upcoming live broadcast. onCreate takes a live id from the launching
 * intent, and subscribe asks LiveVm for the preview. The result fills the cover, shop, follow and
 * reminder views and starts a countdown to the start time. idV must be set before subscribe runs,
 * because the preview and reminder requests both parse it as a Long. The loaded LivePreview is
 * kept in preview, and the shop link and follow toggle take the merchant id from it.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.activity.ShopAct
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Shop
import com.norrefen.livemall.entity.shop.LivePreview
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.viewmodel.shop.LiveVm
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class LivePreviewActivity : ScopedActivity(), View.OnClickListener {

    /**
     * When source is 1, the id comes as the string extra "id". Any other value, including the
     * default 0 when the extra is absent, expects a Good parcelable under "good".
     */
    private val source by lazy { intent.getIntExtra("source", 0) }
    private var idV = ""
    private var good: Good? = null
    private var countJob: Job? = null
    private var preview: LivePreview? = null

    private val vm by lazy { ViewModelProvider(this).get(LiveVm::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_preview)

        findViewById<TextView>(R.id.subject).text = "直播预展"
        findViewById<FrameLayout>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_shop_preview).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_preview_focus).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_priview_notify).setOnClickListener(this)

        // Both branches use !!, so a missing extra throws here, before any request is made.
        if (source == 1) {
            idV = intent.getStringExtra("id")!!
        } else {
            good = intent.getParcelableExtra("good")
            idV = good!!.id.toString()
        }

        subscribe()
    }

    override fun onClick(v: View?) {
        if (v == findViewById<FrameLayout>(R.id.back)) {
            finish()

        } else if (v == findViewById<LinearLayout>(R.id.ll_shop_preview)) {
            // Until the preview has loaded, the click returns without opening the shop.
            val shop = preview?.let { Shop(it.merId, store_name = it.merName) } ?: return
            startActivity<ShopAct>("shop" to shop)

        } else if (v == findViewById<ImageView>(R.id.iv_preview_focus)) {    //关注
            // The icon's selected state is flipped locally on each value the returned LiveData
            // emits; it is not re-read from the preview.
            vm.doFollow(preview?.merId ?: return).observe(this, {
                findViewById<ImageView>(R.id.iv_preview_focus).isSelected = !findViewById<ImageView>(R.id.iv_preview_focus).isSelected
            })

        } else if (v == findViewById<TextView>(R.id.tv_priview_notify)) {    //开播提醒
            // The button text doubles as state: once it reads 已关注, no further reminder request is
            // sent.
            if (findViewById<TextView>(R.id.tv_priview_notify).text.toString() != "已关注") {
                vm.followLive(idV.toLong()).observe(this, ApiObserver{
                    findViewById<TextView>(R.id.tv_priview_notify).text = "已关注"
                    findViewById<TextView>(R.id.tv_priview_notify).background = getDrawable(R.drawable.bg_preview_2)
                })
            }
        }
    }

    override fun subscribe() {
        vm.updLivePreview(0, idV.toLong()).observe(this, ApiObserver{
            println("updLivePreview->${it.toString()}")
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            preview = it
            // Only isStart 2 fills the views. For any other value the response is stored in
            // preview and nothing else changes.
            if (it.isStart == 2) {
                GlideEngine.createGlideEngine().loadImage(this, it.liveImg ?: "", findViewById(R.id.iv_preview))
                Glide.with(this)
                        .load(it.merImg)
                        .placeholder(R.mipmap.ic_avatar_placeholder)
                        .circleCrop().into(findViewById(R.id.iv_logo))

                findViewById<TextView>(R.id.tv_theme).text = it.liveTheme.toString()
                findViewById<TextView>(R.id.tv_shop_name).text = it.merName
                findViewById<TextView>(R.id.tv_view).text = "${it.views} 浏览  ${it.focus}关注"
                // followStatus 1 shows the 开播提醒 button; any other value shows it as already
                // subscribed.
                if (it.followStatus == 1) {
                    findViewById<TextView>(R.id.tv_priview_notify).text = "开播提醒"
                    findViewById<TextView>(R.id.tv_priview_notify).background = getDrawable(R.drawable.bg_preview_1)
                } else {
                    findViewById<TextView>(R.id.tv_priview_notify).text = "已关注"
                    findViewById<TextView>(R.id.tv_priview_notify).background = getDrawable(R.drawable.bg_preview_2)
                }
                // The follow icon is selected for any followMerStatus except 1.
                findViewById<ImageView>(R.id.iv_preview_focus).isSelected = it.followMerStatus != 1

                // Formatting and reparsing the current time drops milliseconds, so 12:00:00.750
                // becomes 12:00:00.000 and the gap is whole seconds. previewTime must match the
                // same pattern, or parse throws.
                val currentTime = df.parse(df.format(Date())).time     //当前时间(毫秒) 起始
                val endTime = df.parse(it.previewTime).time     //开播时间(毫秒) 终点
                val timeStamp = endTime - currentTime    //获取间隔毫秒数
                // A gap of exactly 0 still shows 开播倒计时, but countdown's loop does not run, so the
                // time text is left unchanged.
                if (timeStamp >= 0) {
                    findViewById<TextView>(R.id.tv_preview_tip).text = "开播倒计时"
                    countdown(timeStamp)
                } else {
                    findViewById<TextView>(R.id.tv_preview_tip).text = "已结束"
                }
            }
        })
    }

    /**
     * The remaining time is split into days, hours, minutes and seconds. For example, 90061000 ms
     * gives 25 whole hours, so 1 day, then 1 hour, 1 minute and 1 second.
     */
    private fun countdown(time: Long) {
        countJob = launch {
            var timeStamp = time
            while (timeStamp > 0) {
                val day: Long = (timeStamp / (60 * 60 * 1000) / 24)
                val hour: Long = (timeStamp - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000)
                val min: Long = ((timeStamp - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000) / (60 * 1000))
                val second: Long = ((timeStamp - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000)
                findViewById<TextView>(R.id.tv_preview_showtime).text = "${day}天${hour}小时${min}分钟${second}秒"
                // The remaining time counts down in 1000 ms steps per tick rather than from the
                // clock. When it reaches 0 or below, the loop ends and the last text stays shown.
                delay(1000)
                timeStamp -= 1000
            }
        }
    }

}
