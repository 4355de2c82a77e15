/*
 * Plays one video full screen. The Good passed under "video" supplies an id, and VideoVm's detail
 * response for that id supplies the stream URL and thumbnail. Those are fed to the Jzvd player,
 * and playback starts at once. ImmersionBar hides and makes the system bars transparent before the
 * layout is set. Playback is released whenever the activity pauses, and the back key goes to the
 * player first.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.VideoVm
import kotlinx.android.synthetic.main.act_play.*

class VideoPlayAct : AppCompatActivity() {
    // Read lazily on first use. A missing extra or one that is not a Good makes the cast throw.
    private val vd by lazy { intent.getParcelableExtra<Parcelable>("video") as Good }
    private val vm by lazy { ViewModelProvider(this).get(VideoVm::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // None of the settings below take effect until init() at the end of the chain.
        ImmersionBar.with(this)
            .transparentStatusBar()  //透明状态栏
            .transparentNavigationBar()  //透明导航栏
            .transparentBar()             //透明状态栏和导航栏
            .statusBarAlpha(0.3f)  //状态栏透明度
            .navigationBarAlpha(0.4f)  //导航栏透明度
            .barAlpha(0.3f)  //状态栏和导航栏透明度
            .statusBarDarkFont(true)   //状态栏字体是深色
            .navigationBarDarkIcon(true) //导航栏图标是深色
            .autoDarkModeEnable(true) //自动状态栏字体和导航栏图标变色
            .autoStatusBarDarkModeEnable(true, 0.2f) //自动状态栏字体变色
            .autoNavigationBarDarkModeEnable(true, 0.2f) //自动导航栏图标变色
            .fullScreen(true)      //有导航栏的情况下，能否全屏
            .hideBar(BarHide.FLAG_HIDE_BAR)  //隐藏状态栏和导航栏
            .fitsSystemWindows(true)    //解决状态栏和布局重叠问题
            .supportActionBar(true) //支持ActionBar使用
            .removeSupportAllView() //移除全部view支持
            .navigationBarEnable(true)   //是否可以修改导航栏颜色
            .navigationBarWithKitkatEnable(true)  //是否可以修改安卓4.4和emui3.1手机导航栏颜色
            .addTag("tag")  //给以上设置的参数打标记
            .getTag("tag")  //根据tag获得沉浸式参数
            .keyboardEnable(true)  //解决软键盘与底部输入框冲突问题
            .init()  //应用所配置的参数

        setContentView(R.layout.act_play)

        // The detail response gives the playable URL as result.video, and the title passed to
        // setUp is empty.
        vm.getVideoDetail(vd.id).observe(this, ApiObserver(
            onResponse = { result ->
                jz_video.setUp(result.video, "")
                Glide.with(this).load(result.img).into(jz_video.thumbImageView)
                jz_video.startVideo()
            }
        ))
    }

    override fun onPause() {
        super.onPause()
        // Releasing here stops playback whenever the activity leaves the foreground. The only
        // start call shown is in the detail callback.
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressed() {
        // When Jzvd.backPress() returns true, the player has used the press itself, so the
        // activity is not finished.
        if(Jzvd.backPress()) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
