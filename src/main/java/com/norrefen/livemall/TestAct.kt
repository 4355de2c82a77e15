/*
 * Plays one live room's stream in a test screen: a view model built for a fixed room id supplies
 * the room data, and once it reports the room as started, the stream url goes to the player view.
 * The player follows the activity lifecycle: it starts when prepared, pauses on pause, restarts on
 * resume only after preparation, and stops on destroy.
 */
package com.norrefen.livemall

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pili.pldroid.player.AVOptions
import com.norrefen.livemall.entity.LiveRoom
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.LiveVm
import com.norrefen.livemall.viewmodel.LiveVmFactory
import kotlinx.android.synthetic.main.act_test.*

class TestAct : AppCompatActivity() {
    // Built lazily on first use in onCreate, with the factory given the fixed room id.
    private val vm by lazy {
        val vmFactory = LiveVmFactory(1000091)
        ViewModelProvider(this, vmFactory).get(LiveVm::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_test)
        vm.liveRoom.observe(this, ApiObserver<LiveRoom>(
            onResponse = {
                if (it.isstart == 1) {
                    // The player gets a source only when isstart equals 1; otherwise nothing
                    // plays.
                    lvideo.setVideoPath(it.rtmpurl)
                }
            }
        ))
        lvideo.keepScreenOn = true
        lvideo.setScreenOnWhilePlaying(true)
        lvideo.setAVOptions(AVOptions().apply {
            setInteger("live-streaming", 1)
            setInteger("fast-open", 1)
        })
        // The tag marks that the player has been prepared, so onResume may restart it
        lvideo.setOnPreparedListener {
            lvideo.start()
            lvideo.tag = it
        }
        lvideo.setDisplayAspectRatio(2)
    }

    override fun onResume() {
        super.onResume()
        // Before the first prepare the tag is null, so resuming never starts a player without a
        // source.
        if (lvideo.tag != null) {
            lvideo.start()
        }
    }

    override fun onPause() {
        super.onPause()
        lvideo.pause()
    }

    override fun onDestroy() {
        // Playback is stopped before the superclass tears the activity down.
        lvideo.stopPlayback()
        super.onDestroy()
    }
}
