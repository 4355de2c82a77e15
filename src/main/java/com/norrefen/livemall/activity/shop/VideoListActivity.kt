/*
 * Shows a two-column staggered grid of videos filtered by a horizontal category strip, with
 * pull-to-refresh and load-more driven by VideoListVm. Tapping a video opens UploadVideoActivity
 * to edit it, and the upload button opens it for a new video, both with request code 1000. The
 * list's tag carries the edited position, or null for a new video, into onActivityResult, which
 * then removes, appends or replaces an item. onCreate wires the views, calls subscribe to attach
 * the observers, then triggers the first refresh. Page results replace the list for the start page
 * and are appended for every later page.
 */
package com.norrefen.livemall.activity.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.CateAdapter
import com.norrefen.livemall.adapter.shop.VideoAdapter
import com.norrefen.livemall.entity.shop.Category
import com.norrefen.livemall.entity.shop.Video
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.viewmodel.shop.VideoListVm
import kotlinx.android.synthetic.main.activity_video_cate.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class VideoListActivity : BaseActivity() {

    /**
     * Lazy, so the provider is created on first use inside onCreate rather than while the activity
     * is being constructed.
     */
    private val vm by lazy { ViewModelProvider(this).get(VideoListVm::class.java) }
    private val cateAdapter = CateAdapter()
    private val videoAdapter = VideoAdapter()
    /**
     * Kept as a single instance so it can be removed before being posted again, collapsing a burst
     * of page loads into one decoration refresh 250 ms after the last.
     */
    private val itemDecorationRunnable = Runnable {
        list.invalidateItemDecorations()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_cate)
        subject.text = getString(R.string.video)
        back.setOnClickListener { finish() }
        upload.setOnClickListener {
            // A null tag marks the result as a new video, so onActivityResult appends instead of
            // replacing.
            list.tag = null
            startActivityForResult<UploadVideoActivity>(1000)
        }
        cate.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        cate.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL).apply {
            setDrawable(getDrawable(R.drawable.ic_horizontal_decoration)!!)
        })
        cate.adapter = cateAdapter
        list.layoutManager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        list.adapter = videoAdapter
        // The empty layout is shown whenever the adapter has no data.
        videoAdapter.setEmptyView(R.layout.layout_empty)
        videoAdapter.isUseEmpty = true
        videoAdapter.setOnItemClickListener { _, _, position ->
            // Remember the edited position so the result can replace or remove it
            list.tag = position
            startActivityForResult<UploadVideoActivity>(1000,
                "video" to videoAdapter.data[position]
            )
        }
        videoAdapter.addChildClickViewIds(R.id.play)
        videoAdapter.setOnItemChildClickListener { adapter, _, position ->
            startActivity<VideoPlayerActivity>("video" to adapter.data[position])
        }
        cateAdapter.setOnItemClickListener { _, _, position ->
            if (cateAdapter.lastChecked != position) {
                cateAdapter.lastChecked = position
                cateAdapter.notifyDataSetChanged()
                vm.setCategoryId(if (position == 0) "" else cateAdapter.data[position].id.toString())
                vm.refresh()
            }
        }
        refresh.setOnRefreshListener { vm.refresh() }
        refresh.setOnLoadMoreListener { vm.loadMore() }
        subscribe()
        vm.refresh()
    }

    override fun subscribe() {
        vm.refreshing.observe(this, Observer {
            if (!it) refresh.finishRefresh()
        })
        vm.moreLoading.observe(this, Observer {
            if (!it) refresh.finishLoadMore()
        })
        vm.hasMore.observe(this, Observer {
            refresh.setEnableLoadMore(it)
        })
        vm.getCategory().observe(this, ApiObserver {
            // The synthetic entry is added ahead of the fetched list so that position 0 matches
            // the empty-id case in the click listener.
            cateAdapter.addData(Category(0, 0, 0, "全部", "", "", 0, 0, null))
            cateAdapter.addData(it.list)
        })
        vm.getVideoPage().observe(this, ApiObserver {
            // Any page other than startPage is appended. The start page replaces the list, and
            // side padding is applied only when it has items, so the empty view keeps the full
            // width.
            if (vm.page.value != vm.startPage) {
                videoAdapter.addData(it.list)
            } else {
                videoAdapter.setList(it.list)
                if (videoAdapter.data.isNotEmpty()) {
                    list.setPadding(dip(12), 0, dip(12), 0)
                } else {
                    list.setPadding(0, 0, 0, 0)
                }
            }
            list.removeCallbacks(itemDecorationRunnable)
            list.postDelayed(itemDecorationRunnable, 250)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // Null when the tag was cleared by the upload button.
            val position = list.tag as? Int
            val video = data!!.getParcelableExtra<Video>("video")
            // A position with no returned video means the edited item was deleted. No position
            // means a new upload, which is appended. Otherwise the item at that position is
            // replaced.
            if (position != null && video == null) {
                videoAdapter.removeAt(position)
            } else if (position == null) {
                videoAdapter.addData(video!!)
            } else {
                videoAdapter.setData(position, video!!)
            }
        }
    }

}
