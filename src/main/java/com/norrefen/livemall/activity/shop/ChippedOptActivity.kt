/*
 * Lets the user attach a video and photos to a ChippedOrder for the stage named by the intent's
 * operation extra, then publish them. The grid keeps the video URL in slot 0 and photo URLs after
 * it, with a trailing null that acts as the add slot. Tapping an empty slot picks files, uploads
 * them through ChippedVm and merges the returned URLs with fixAdapter. Confirm sends the collected
 * URLs with draw for DRAW and with uploadData for other stages.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.UploadAdapter
import com.norrefen.livemall.entity.shop.ChippedOrder
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.shop.ChippedVm
import com.norrefen.livemall.widget.GridItemDecoration
import kotlinx.android.synthetic.main.activity_chipped_opt.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.jetbrains.anko.dip
import java.io.File

class ChippedOptActivity: BaseActivity() {

    /**
     * Stage codes sent in the OPT extra and matched against each lotinfo entry's type in initData.
     */
    companion object {
        const val DRAW = 1
        const val CUT = 2
        const val BLANK = 3
        const val PRODUCT = 5

        const val OPT = "operation"
    }

    private val vm by lazy { ViewModelProvider(this).get(ChippedVm::class.java) }
    /**
     * Defaults to -1 when the extra is missing, which falls into the else branch below.
     */
    private val opt: Int
        get() = intent.getIntExtra(OPT, -1)
    /**
     * Read from the intent on every access; a missing extra gives null, which fails once a
     * property of it is used.
     */
    private val order: ChippedOrder
        get() = intent.getParcelableExtra("chipped")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chipped_opt)
        back.setOnClickListener { finish() }
        // DRAW keeps the layout's default description, button text and attention views; every
        // other value, including -1, gets the product texts.
        when (opt) {
            DRAW -> subject.text = "发布抽签"
            CUT -> {
                subject.text = "发布开料结果"
                description.text = "请拍照上传开料结果图片或视频"
                confirm.text = "确认发布开料结果"
                attention.visibility = View.GONE
                attention_.visibility = View.GONE
            }
            BLANK -> {
                subject.text = "发布毛坯结果"
                description.text = "请拍照上传毛坯结果图片或视频"
                confirm.text = "确认发布毛坯结果"
                attention.visibility = View.GONE
                attention_.visibility = View.GONE
            }
            else -> {
                subject.text = "发布成品结果"
                description.text = "请拍照上传成品结果图片或视频"
                confirm.text = "确认发布成品结果"
                attention.visibility = View.GONE
                attention_.visibility = View.GONE
            }
        }
        // Four columns with 16dp spacing; adapter already exists here because property
        // initializers run at construction, before onCreate.
        list.layoutManager = GridLayoutManager(this, 4)
        list.addItemDecoration(
            GridItemDecoration.Builder(this)
                .size(dip(16)).build()
        )
        list.adapter = adapter
        adapter.addChildClickViewIds(R.id.delete)
        // Slot 0 is only emptied. For photos, with more than two items the slot is removed; with
        // exactly two, slot 1 is the only photo slot, so it is emptied to keep a placeholder.
        adapter.setOnItemChildClickListener { _, _, position ->
            if (position == 0) {
                adapter.setData(0, null)
            } else {
                if (adapter.data.size > 2) adapter.removeAt(position)
                else adapter.setData(1, null)
            }
            Unit
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            if (adapter.data[position] != null) return@setOnItemClickListener
            PictureSelector.create(this)
                .openGallery(if (position == 0) PictureMimeType.ofVideo() else PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(if (position == 0) 1 else 9)
                .isPreviewVideo(true)
                .setPictureStyle(PictureUtil.getStyle(this))
                .forResult(object: OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
                        val files = mutableListOf<MultipartBody.Part>()
                        result.map {
                            // Path order is compressPath, then realPath, then androidQToPath; a
                            // result whose path is still null or blank adds no part.
                            var fp = it?.compressPath
                            if (it == null || fp == null) fp = it?.realPath
                            var source = fp ?: it?.androidQToPath
                            if (!source.isNullOrBlank()) {
                                File(source).let { f ->
                                    files.add(MultipartBody.Part.createFormData(
                                        "files", f.name,
                                        f.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                                    ))
                                }
                            }
                        }
                        // The mask appears only if the upload takes more than 100 ms; both
                        // callbacks cancel the pending show before dismissing.
                        val showMask = Runnable { loadingMask.show() }
                        list.postDelayed(showMask, 100)
                        val type = if (position == 0) "video" else "good"
                        vm.upload(files, type).observe(this@ChippedOptActivity, ApiObserver({ t ->
                            list.removeCallbacks(showMask)
                            loadingMask.dismiss()
                            Toast.makeText(this@ChippedOptActivity, "上传失败", Toast.LENGTH_SHORT).show()
                        }) { t ->
                            fixAdapter(position == 0, t)
                            list.removeCallbacks(showMask)
                            loadingMask.dismiss()
                            Toast.makeText(this@ChippedOptActivity, "上传成功", Toast.LENGTH_SHORT).show()
                        })
                    }

                    override fun onCancel() {}
                })
        }
        confirm.setOnClickListener {
            val video = adapter.getVideoUrl()
            val photo = adapter.getPhotoUrl()
            // Photos are required; an empty video URL is still sent.
            if (photo.isBlank()) {
                Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // DRAW calls draw without the stage code; other stages pass opt to uploadData along
            // with the URLs.
            if (opt == DRAW) vm.draw(order.goodid, video, photo)
                .observe(this@ChippedOptActivity, ApiObserver {
                    Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show()
                    finish()
                })
            else vm.uploadData(order.goodid, video, photo, opt)
                .observe(this@ChippedOptActivity, ApiObserver {
                    Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show()
                    finish()
                })
        }
        autoDismiss = false
        initData()
    }

    /**
     * Prefills the grid from lotinfo entries whose type equals opt. If several match, the last
     * video wins and the comma-separated images of all of them are kept. Example: one match with
     * video v and imgs "a,b" gives [v, "a", "b", null]; no match gives [null, null].
     */
    private fun initData() {
        val photos = mutableListOf<String?>()
        var video: String? = null
        if (!order.lotinfo.isNullOrEmpty()) order.lotinfo?.forEach {
            if (it.type == opt) {
                video = it.videos
                if (!it.imgs.isNullOrBlank()) photos.addAll(it.imgs!!.split(","))
            }
        }
        adapter.addData(video)
        if (photos.isEmpty()) adapter.addData(null)
        else {
            photos.add(null)
            adapter.addData(photos)
        }
    }

    /**
     * Items in order: the video URL or null, then photo URLs, then one trailing null add slot.
     */
    private val adapter = UploadAdapter()

    /**
     * For a video, slot 0 takes the first URL, so an empty list throws. For photos, the trailing
     * null is replaced by the new URLs plus a fresh null, e.g. [v, "a", null] with ["b", "c"]
     * becomes [v, "a", "b", "c", null].
     */
    private fun fixAdapter(isVideo: Boolean, t: List<String>) {
        if (isVideo) adapter.setData(0, t[0])
        else {
            val ps = mutableListOf<String?>()
            ps.addAll(t)
            ps.add(null)
            adapter.removeAt(adapter.data.size - 1)
            adapter.addData(ps)
        }
    }
}
