/*
 * Lets a shop user create or edit a video entry. A preview image and a video are each uploaded
 * through VideoVm as soon as they are picked, and the returned values are stored in vd. A category
 * and linked goods are then chosen in two bottom popups before vd is submitted. When a "video"
 * extra is present, onCreate makes vd that object, which preselects its category and goods and
 * switches submit from uploadVideo to editVideo. Pickers, popups and submit all write into the one
 * shared vd, and on success it goes back in a "video" extra with RESULT_OK.
 */
package com.norrefen.livemall.activity.shop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.CategoryAdapter4
import com.norrefen.livemall.adapter.shop.SearchAdapter
import com.norrefen.livemall.entity.shop.Video
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.shop.VideoVm
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class UploadVideoActivity : BaseActivity(), View.OnClickListener {
    /**
     * Video passed in by the caller. When it is non-null the activity is in edit mode, and since
     * vd is assigned this same object, edits change it in place.
     */
    private var source: Video? = null
    val vm by lazy { ViewModelProvider(this).get(VideoVm::class.java) }
    val categoryAdapter = CategoryAdapter4()
    /**
     * Built lazily on first show as a full-width category list. Tapping a row only marks it.
     * vd.category is written only on confirm, so cancel or an outside tap leaves vd unchanged.
     */
    private val categorySelector by lazy {
        val popup = PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
            contentView = layoutInflater.inflate(R.layout.layout_warehouse, null)
        }
        popup.contentView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@UploadVideoActivity)
            addItemDecoration(
                DividerItemDecoration(
                    this@UploadVideoActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
            this.adapter = categoryAdapter
        }
        // Single selection: lastSelected holds the tapped row, and the whole list is redrawn so
        // the mark moves to it.
        categoryAdapter.setOnItemClickListener { _, _, position ->
            categoryAdapter.lastSelected = position
            categoryAdapter.notifyDataSetChanged()
        }
        popup.contentView.findViewById<TextView>(R.id.cancel).apply {
            setOnClickListener {
                popup.dismiss()
            }
        }
        popup.contentView.findViewById<TextView>(R.id.confirm).apply {
            setOnClickListener {
                // With no selection, the category falls back to 0.
                vd.category = categoryAdapter.getSelectedCategory()?.id ?: 0
                popup.dismiss()
            }
        }
        // Any dismissal, whether by cancel, confirm or an outside touch, clears the dim that
        // onClick applied before showing the popup.
        popup.setOnDismissListener {
            isDimmed(false)
        }
        popup
    }
    val searchAdapter = SearchAdapter()
    /**
     * Lazily built popup for searching goods and toggling several of them. The checked set is kept
     * across searches until confirm copies it to the link_ label and to vd.good_id.
     */
    private val goodSelector by lazy {
        val popup = PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
            contentView = layoutInflater.inflate(R.layout.layout_serch_good, null)
        }
        popup.contentView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@UploadVideoActivity)
            addItemDecoration(
                DividerItemDecoration(
                    this@UploadVideoActivity,
                    DividerItemDecoration.VERTICAL
                ).apply {
                    setDrawable(
                        getDrawable(R.drawable.ic_line_decoration2)!!
                    )
                }
            )
            this.adapter = searchAdapter
        }
        // Toggles the tapped item: if isDuplicate finds it already in checked it is removed,
        // otherwise it is added. Only that row is redrawn.
        searchAdapter.setOnItemClickListener { _, _, position ->
            if (searchAdapter.isDuplicate(searchAdapter.data[position])) {
                searchAdapter.checked.remove(searchAdapter.data[position])
            } else {
                searchAdapter.checked.add(searchAdapter.data[position])
            }
            searchAdapter.notifyItemChanged(position)
        }
        popup.contentView.findViewById<TextView>(R.id.cancel).apply {
            setOnClickListener {
                popup.dismiss()
            }
        }
        val searchText = popup.contentView.findViewById<EditText>(R.id.search_text)
        // Only the keyboard's search action runs a query and returns true to consume it. Any other
        // action returns false and falls through to default handling.
        searchText.setOnEditorActionListener { view, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                hideSoft(searchText)
                // Each search observes a new LiveData with this activity as lifecycle owner, and
                // its results replace the whole list.
                vm.searchGood(view.text.toString())
                    .observe(
                        this@UploadVideoActivity,
                        ApiObserver(onResponse = {
                            searchAdapter.setList(it.list)
                        })
                    )
                return@setOnEditorActionListener true
            }
            false
        }
        popup.contentView.findViewById<TextView>(R.id.confirm).apply {
            setOnClickListener {
                // The label and good_id both come from the same checked set, so they agree after
                // confirm.
                this@UploadVideoActivity.findViewById<TextView>(R.id.link_).text = searchAdapter.getCheckedString()
                vd.good_id = searchAdapter.getCheckedId()
                popup.dismiss()
            }
        }
        // On any dismissal the query text is cleared and the list is reloaded with an empty query,
        // as subscribe does at start. The checked set itself is left as it is.
        popup.setOnDismissListener {
            hideSoft()
            searchText.setText("")
            vm.searchGood("")
                .observe(
                    this@UploadVideoActivity,
                    ApiObserver(onResponse = {
                        searchAdapter.setList(it.list)
                    })
                )
            isDimmed(false)
        }
        popup
    }

    /**
     * Working copy of the entry, starting with empty strings and zeros. Its fields are filled
     * piece by piece by the uploads, the popups and submit, and onCreate replaces it with source
     * in edit mode.
     */
    var vd = Video(0, "", "", "", "", "", 0, "", 0, "", 0, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_video)

        findViewById<TextView>(R.id.subject).text = getString(R.string.upload_video)
        findViewById<FrameLayout>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.submit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.preview).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.video).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.classify).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.link).setOnClickListener(this)
        findViewById<Button>(R.id.confirm).setOnClickListener(this)
        // as? leaves source null when the extra is missing or is not a Video, which keeps create
        // mode.
        source = intent.getParcelableExtra<Parcelable>("video") as? Video
        if (source != null) {
            vd = source!!
            GlideEngine.createGlideEngine()
                .loadImage(this, vd.img ?: "", findViewById(R.id.preview_))
            findViewById<EditText>(R.id.name).setText(vd.name)
            findViewById<EditText>(R.id.brief).setText(vd.content)
            // Passes the existing category and goods ids to the adapters before subscribe starts
            // loading their lists.
            categoryAdapter.currentId = vd.category
            searchAdapter.currentIds = vd.good_id ?: ""
        }
        subscribe()
    }

    override fun subscribe() {
        vm.getCategory()
            .observe(this, ApiObserver(onResponse = {
                categoryAdapter.setList(it.list)
            }))
        // The initial empty-query search also sets link_ from getCheckedString once the list
        // arrives.
        vm.searchGood("")
            .observe(this, ApiObserver(onResponse = {
                searchAdapter.setList(it.list)
                findViewById<TextView>(R.id.link_).text = searchAdapter.getCheckedString()
            }))
    }

    override fun onClick(v: View?) {
        // One listener serves every clickable view. Each branch matches v against the view looked
        // up by id, so the first matching branch decides the action.
        if (v == findViewById<FrameLayout>(R.id.back) || v == findViewById<TextView>(R.id.cancel)) {
            finish()
        } else if (v == findViewById<LinearLayout>(R.id.preview)) {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .isCompress(true)
                .setPictureStyle(PictureUtil.getStyle(this))
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // Uses the first selected item's compressed path, then its real path, then
                        // androidQToPath, whichever is non-null first. A missing or blank path
                        // skips the upload.
                        val path =
                            result?.get(0)?.compressPath ?: result?.get(0)?.realPath
                            ?: result?.get(0)?.androidQToPath
                        if (path?.isNotBlank() == true) {
                            // The loading mask is posted to appear 100 ms later, while getPreview
                            // starts the upload immediately. getPreview dismisses the mask when
                            // the upload result arrives.
                            findViewById<LinearLayout>(R.id.preview).postDelayed({
                                loadingMask.show()
                            }, 100)
                            getPreview(result!![0].mimeType, path)
                        }
                    }

                    override fun onCancel() {
                    }
                })
        } else if (v == findViewById<LinearLayout>(R.id.video)) {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .isPreviewVideo(true)
                .setPictureStyle(PictureUtil.getStyle(this))
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        val path =
                            result?.get(0)?.compressPath ?: result?.get(0)?.realPath ?: result?.get(0)?.androidQToPath
                        if (path?.isNotBlank() == true) {
                            autoDismiss = false
                            val file = File(path)
                            val fileBody = file.asRequestBody(
                                "multipart/form-data".toMediaTypeOrNull()
                            )
                            // Sent as form part "file" under the picked file's own name. The
                            // "video" tag is passed to upload, and the returned string becomes
                            // vd.video.
                            val part = MultipartBody.Part.createFormData("file", file.name, fileBody)
                            findViewById<LinearLayout>(R.id.video).postDelayed(
                                {
                                    loadingMask.show()
                                }, 100
                            )
                            // Success and error both dismiss the mask and show a toast, but only
                            // success writes vd.video. After a failed upload, submit still stops
                            // at the video check.
                            vm.upload(part, "video")
                                .observe(
                                    this@UploadVideoActivity,
                                    ApiObserver(onResponse = {
                                        vd.video = it
                                        loadingMask.dismiss()
                                        Toast.makeText(
                                            this@UploadVideoActivity,
                                            "上传成功",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }, onError = {
                                        loadingMask.dismiss()
                                        Toast.makeText(
                                            this@UploadVideoActivity,
                                            "上传失败",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    })
                                )
                        }
                    }

                    override fun onCancel() {
                    }
                })
        } else if (v == findViewById<LinearLayout>(R.id.classify)) {
            hideSoft()
            isDimmed(true)
            // Dims the window before showing; the popup's dismiss listener undoes the dim.
            categorySelector.showAtLocation(findViewById<LinearLayout>(R.id.classify), Gravity.BOTTOM, 0, 0)
        } else if (v == findViewById<LinearLayout>(R.id.link)) {
            hideSoft()
            isDimmed(true)
            goodSelector.showAtLocation(findViewById<LinearLayout>(R.id.link), Gravity.BOTTOM, 0, 0)
        } else if (v == findViewById<Button>(R.id.confirm) || v == findViewById<TextView>(R.id.submit)) {
            // The text fields are read only here, so they are copied into vd before validation.
            // Checks run in the order image, video, name, brief, goods, and the first blank one
            // shows a toast and aborts the submit.
            vd.name = findViewById<EditText>(R.id.name).text.toString()
            vd.content = findViewById<EditText>(R.id.brief).text.toString()
            if (vd.img.isNullOrBlank()) {
                Toast.makeText(this, "请上传预览图", Toast.LENGTH_SHORT).show()
                return
            }
            if (vd.video.isNullOrBlank()) {
                Toast.makeText(this, "请上传视频", Toast.LENGTH_SHORT).show()
                return
            }
            if (vd.name.isNullOrBlank()) {
                Toast.makeText(this, "请输入视频名称", Toast.LENGTH_SHORT).show()
                return
            }
            if (vd.content.isNullOrBlank()) {
                Toast.makeText(this, "请输入视频简介", Toast.LENGTH_SHORT).show()
                return
            }
            if (vd.good_id.isNullOrBlank()) {
                Toast.makeText(this, "请选择关联商品", Toast.LENGTH_SHORT).show()
                return
            }
            // Whether source is null decides create versus edit. Both paths return vd to the
            // caller with RESULT_OK and finish only when the request succeeds.
            if (source == null) {
                vm.uploadVideo(vd)
                    .observe(this, ApiObserver(onResponse = {
                        val data = Intent()
                        data.putExtra("video", vd)
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }))
            } else {
                vm.editVideo(vd)
                    .observe(this, ApiObserver(onResponse = {
                        val data = Intent()
                        data.putExtra("video", vd)
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }))
            }
        }
    }

    /**
     * Uploads a picked picture as the preview. A mimeType of exactly "image/jpeg" is sent as is;
     * any other type is decoded by Glide and re-encoded to a JPEG in the cache directory first.
     * Either way, a successful upload stores the returned value in vd.img and shows the local path
     * in preview_.
     */
    fun getPreview(mimeType: String, path: String) {
        if (mimeType == "image/jpeg") {
            val file = File(path)
            val fileBody = file.asRequestBody(
                "multipart/form-data".toMediaTypeOrNull()
            )
            val part = MultipartBody.Part.createFormData("file", file.name, fileBody)
            vm.upload(part, "preview")
                .observe(this, ApiObserver(onResponse = {
                    vd.img = it
                    GlideEngine.createGlideEngine()
                        .loadImage(this, path, findViewById(R.id.preview_))
                    loadingMask.dismiss()
                }))
        } else {
            // Other image types are re-encoded to a cached JPEG before uploading
            Glide.with(this).asBitmap().load(path)
                .into(object : CustomTarget<Bitmap>() {
                    // Glide delivers the bitmap on the main thread. The file write runs on the IO
                    // dispatcher inside lifecycleScope, so the coroutine is cancelled if the
                    // activity is destroyed.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        lifecycleScope.launch {
                            val file = async(Dispatchers.IO) {
                                // Always the same cache file name, so each re-encode overwrites
                                // the previous one.
                                val path = cacheDir.path + "/preview.jpg"
                                val file = File(path)
                                if (!file.exists()) {
                                    file.createNewFile()
                                }
                                var fos: FileOutputStream? = null
                                try {
                                    fos = FileOutputStream(file)
                                    // Quality 100 is the highest JPEG quality. Any exception while
                                    // writing closes the stream if it was opened and makes the
                                    // async block yield null.
                                    resource.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                                    fos.flush()
                                    fos.close()
                                    file
                                } catch (e: Exception) {
                                    try {
                                        fos?.close()
                                    } catch (e: IOException) {
                                    }
                                    null
                                }
                            }.await()
                            // A null file dismisses the mask and shows the failure toast, and the
                            // let below then skips the upload.
                            if (file == null) {
                                loadingMask.dismiss()
                                Toast.makeText(
                                    this@UploadVideoActivity,
                                    "上传失败",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            file?.let {
                                val fileBody = file.asRequestBody(
                                    "multipart/form-data".toMediaTypeOrNull()
                                )
                                val part = MultipartBody.Part.createFormData("file", file.name, fileBody)
                                vm.upload(part, "preview")
                                    .observe(this@UploadVideoActivity, ApiObserver(onResponse = {
                                        vd.img = it
                                        GlideEngine.createGlideEngine()
                                            .loadImage(this@UploadVideoActivity, path, findViewById(R.id.preview_))
                                        loadingMask.dismiss()
                                    }))
                            }
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }
}
