/*
 * Shows one video's detail screen, built from a Good passed in the "video" extra. onCreate sets up
 * a transparent top bar, a list whose header holds the thumbnail, title, time and HTML detail, and
 * the global player settings, then calls subscribe. subscribe loads the detail through the view
 * model, starts playback, fills the author row and header, wires the favourite toggle, and then
 * loads related videos into the list. Tapping a related video opens another instance of this
 * screen, and the lifecycle callbacks pause, resume and release the player.
 */
package com.norrefen.livemall.activity

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig
import com.tencent.liteav.demo.play.SuperPlayerModel
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.FavVideoAdapter
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.VideoVm
import kotlinx.android.synthetic.main.act_video_detail.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class VideoAct : ScopedActivity() {
    internal val vm by lazy { ViewModelProvider(this)[VideoVm::class.java] }
    /**
     * If the extra is missing, getParcelableExtra returns null and the cast throws on first use,
     * which happens in onCreate.
     */
    internal val vd by lazy { intent.getParcelableExtra<Good>("video") as Good }
    private lateinit var thumb: ImageView
    private lateinit var title: TextView
    private lateinit var time: TextView
    private lateinit var detail: HtmlTextView
    val adapter = FavVideoAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_video_detail)
        // Falls back to videoname when name is null.
        subject.text = if (vd.name != null) vd.name else vd.videoname
        subject.setTextColor(Color.WHITE)
        val first = back.getChildAt(0) as ImageView
        first.setImageResource(R.mipmap.arrow3)
        back.setOnClickListener { finish() }
        operate3.visibility = View.VISIBLE
        operate3.setImageResource(R.mipmap.dotdotdot2)
        operate3.setOnClickListener {
            toast("正在开发中...")
        }
        bar.setBackgroundResource(android.R.color.transparent)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
                .apply { setDrawable(getDrawable(R.drawable.ic_vertical_decoration)!!) })
        // The header views are kept in lateinit fields that subscribe's observer writes to, so
        // they must be assigned before subscribe runs.
        val head = layoutInflater.inflate(R.layout.head_video_detail, null)
        title = head.findViewById(R.id.title)
        time = head.findViewById(R.id.time)
        thumb = head.findViewById(R.id.thumb)
        detail = head.findViewById(R.id.detail)
        adapter.addHeaderView(head)
        adapter.setOnItemClickListener { _, _, position ->
            startActivity<VideoAct>("video" to  adapter.data[position])
        }
        // This is a shared singleton, so these settings apply to every player created afterwards,
        // not just this screen's.
        SuperPlayerGlobalConfig.getInstance().apply {
            maxCacheItem = 1
            enableHWAcceleration = true
            enableFloatWindow = false
            renderMode = 1
        }
        video.setmIsChangeOrientation(true)
        // Called last because its callbacks use the header views and the adapter set up above.
        subscribe()
    }

    override fun subscribe() {
        vm.getVideoDetail(vd.id).observe(this, ApiObserver<Good> {
            var model = SuperPlayerModel()
            model.title = it.name
            model.url = it.video
            video.playWithModel(model)
            val mConfiguration: Configuration = resources.configuration //获取设置的配置信息
            val ori: Int = mConfiguration.orientation //获取屏幕方向
            // If the screen is already in landscape when the detail arrives, playback switches
            // straight to full screen.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                video.fullPlay(false)
            }
            Glide.with(this).load(it.avatar)
                    .placeholder(R.mipmap.ic_avatar_placeholder).circleCrop().into(avatar)
            name.text = it.nickname
            level.text = it.levelcode
            // Any non-null value other than "no" counts as favourited.
            fav.isSelected = it.isfav != null && it.isfav != "no"
            Glide.with(this).load(vd.img).placeholder(R.mipmap.ic_banner_new)
                .centerCrop().into(thumb)
            title.text = it.name
            time.text = if (it.createtime != null) it.createtime else it.creattime
            detail.setHtml(it.content ?: "", HtmlHttpImageGetter(detail))
            // The listener is set inside the detail observer, so each new detail emission replaces
            // it.
            fav.setOnClickListener {
                vm.doFav(vd.id).observe(this, ApiObserver<Any> {
                    // Flips the local state only after a successful response, rather than reading
                    // the server's value.
                    fav.isSelected = !fav.isSelected
                })
            }
            // Runs only after the detail arrives, because it needs that detail's category.
            vm.getFavVideo(it.category).observe(this, ApiObserver<ArrayList<Good>> {
                adapter.setList(it)
            })
        })
    }

    override fun onResume() {
        super.onResume()
        // The player is resumed only when its play state equals 1, and onPause uses the same
        // check.
        if (video.getPlayState() == 1) {
            video.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (video.getPlayState() == 1) {
            video.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released first and then reset when the screen is destroyed.
        video.release()
        video.resetPlayer()
    }
}
