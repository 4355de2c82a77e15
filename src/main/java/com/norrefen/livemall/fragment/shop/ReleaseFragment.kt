/*
 * Builds the shop's release menu, showing a live entry and a video entry according to flags on the
 * logged-in user's shop in AppData. A click on the live entry asks LiveVm.checkLive for the
 * live-room status and branches on the returned code. It can open the application screen, show a
 * review or ban toast, or store the live id and open the live home. A click on the video entry
 * opens the video list. The visibility set in onViewCreated is read again at click time to choose
 * the live type.
 */
package com.norrefen.livemall.fragment.shop

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.norrefen.livemall.AppData
import com.norrefen.livemall.BaseFragment
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.shop.LiveApplyActivity
import com.norrefen.livemall.activity.shop.LiveHomeActivity
import com.norrefen.livemall.activity.shop.VideoListActivity
import com.norrefen.livemall.entity.shop.Status
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.LiveVm
import kotlinx.android.synthetic.main.fragment_release.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ReleaseFragment:BaseFragment(),View.OnClickListener {
    /**
     * Created on first use and scoped to this fragment, so every click reuses one LiveVm.
     */
    private val vm:LiveVm by lazy {
        ViewModelProvider(this).get(LiveVm::class.java)
    }
    override fun getLayoutRes(): Int {
        return R.layout.fragment_release
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the user or shop is null, both comparisons are false, so both entries and both
        // dividers are hidden.
        live.visibility = if(AppData.user?.myShop?.islive == 1) View.VISIBLE else View.GONE
        line.visibility = if(AppData.user?.myShop?.islive == 1) View.VISIBLE else View.GONE
        video.visibility = if(AppData.user?.myShop?.ischipped == 0) View.VISIBLE else View.GONE
        line2.visibility = if(AppData.user?.myShop?.ischipped == 0) View.VISIBLE else View.GONE
        live.setOnClickListener(this)
        video.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        if(v == live){
            // Each click calls checkLive again and attaches a new observer bound to this
            // fragment's lifecycle.
            vm.checkLive().observe(this, ApiObserver<Status>(
                onResponse = {
                    when(it.status){
                        1->{//可以申请
                            requireContext().startActivity<LiveApplyActivity>()
                        }
                        2->{//审核中
                            requireContext().toast("直播间正在审核中...")
                        }
                        3->{//可以直播
                            AppData.user?.myLiveId = it.liveid
                            // livetype is 1 exactly when the video entry was hidden in
                            // onViewCreated.
                            requireContext().startActivity<LiveHomeActivity>("livetype" to if(!(video.visibility == View.VISIBLE)) 1 else 0)
                        }
                        4->{//被禁播
                            requireContext().toast("直播间已封禁")
                        }
                        else->{
                            requireContext().toast("该商户无法使用直播功能")
                        }
                    }
                }
            ))
        }else{
            // Only live and video have this listener, so this branch is the video entry.
            requireContext().startActivity<VideoListActivity>()
        }
    }

}
