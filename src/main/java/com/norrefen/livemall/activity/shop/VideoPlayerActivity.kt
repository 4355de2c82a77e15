/*
 * Plays the Video passed in the "video" extra in a full-screen SuperPlayer view. onCreate sets the
 * player's global configuration, shows a loading mask and, one second later, starts playback of
 * the video's url titled with its name. The lifecycle callbacks forward resume and pause to the
 * player, and onDestroy tears it down.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig
import com.tencent.liteav.demo.play.SuperPlayerModel
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Video
import kotlinx.android.synthetic.main.activity_player.*

class VideoPlayerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        val globalConfig = SuperPlayerGlobalConfig.getInstance()
        // Keeps at most one cached player item.
        globalConfig.maxCacheItem = 1
        globalConfig.enableHWAcceleration = true
        globalConfig.enableFloatWindow = false
        globalConfig.renderMode = 1
        player.setmIsChangeOrientation(true)
        loadingMask.show()
        // The mask covers the view until this delayed start runs.
        player.postDelayed({
            player.fullPlay(true)
            loadingMask.dismiss()
            val video = intent.getParcelableExtra<Video>("video")!!
            val playerModel = SuperPlayerModel()
            playerModel.title = video.name
            playerModel.url = video.video
            player.playWithModel(playerModel)
        }, 1000)

    }

    override fun onResume() {
        super.onResume()
        player.onResume()
    }

    override fun onPause() {
        super.onPause()
        player.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears every pending handler message first, so none of them runs against a released
        // player.
        player.handler.removeCallbacksAndMessages(null)
        player.release()
        player.resetPlayer()
    }

    override fun isRequired(): Boolean {
        return false
    }
}
