/*
 * Runs the live-room application screen, where the user enters a name, picks a category and
 * uploads a cover, then submits all three. The chosen category id and the uploaded cover value are
 * kept in the tags of the category and cover views, and the confirm handler reads them from there.
 * The category list is fetched in subscribe and fed to categoryAdapter. The first popup either
 * takes a leaf category directly or hands off to a grid popup of its children. Both popups dim the
 * screen while open and undim it when dismissed.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.shop.CategoryAdapter
import com.norrefen.livemall.adapter.shop.CategoryAdapter3
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.shop.LiveVm
import com.norrefen.livemall.widget.GridItemDecoration
import kotlinx.android.synthetic.main.activity_live_apply.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.toast
import java.io.File

class LiveApplyActivity : BaseActivity() {
    /**
     * Activity-scoped view model, created on first access; it backs the category fetch, the cover
     * upload and the application request.
     */
    val vm by lazy {
        ViewModelProvider(this).get(LiveVm::class.java)
    }
    val categoryAdapter = CategoryAdapter()
    /**
     * Built lazily the first time ll2 is tapped, so it reuses whatever data subscribe has already
     * put into categoryAdapter.
     */
    private val categorySelector by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
            contentView =
                layoutInflater.inflate(R.layout.layout_category, null)
            contentView.find<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this@LiveApplyActivity)
            contentView.find<RecyclerView>(R.id.rv).addItemDecoration(DividerItemDecoration(this@LiveApplyActivity, DividerItemDecoration.VERTICAL).apply {
                setDrawable(getDrawable(R.drawable.ic_line_decoration2))
            })
            contentView.find<RecyclerView>(R.id.rv).adapter = categoryAdapter
            categoryAdapter.setOnItemClickListener { _, _, position ->
                if (categoryAdapter.data[position].run { children.isNullOrEmpty() } ) {
                    category.text = categoryAdapter.data[position].name
                    // The id stored in the tag is what confirm later checks for null and sends to
                    // the server.
                    category.tag = categoryAdapter.data[position].id
                    dismiss()
                } else {
                    // dismiss runs this popup's dismiss listener, which undims the screen, so
                    // isDimmed(true) must come after it to keep the dim for the child popup.
                    dismiss()
                    isDimmed(true)
                    childCategoryAdapter.setList(categoryAdapter.data[position].children)
                    // Showing childCategorySelector first triggers its lazy build, which binds
                    // childTitle; swapping this line with the next would read childTitle before it
                    // is set on first use.
                    childCategorySelector.showAtLocation(category, Gravity.BOTTOM, 0, 0)
                    childTitle.text = categoryAdapter.data[position].name
                }
            }
            contentView.find<TextView>(R.id.title).text = "分类"
            contentView.find<TextView>(R.id.del).setOnClickListener {
                dismiss()
            }
            setOnDismissListener {
                isDimmed(false)
            }
        }
    }
    val childCategoryAdapter = CategoryAdapter3()
    private lateinit var childTitle: TextView
    /**
     * Second-level picker laid out as a four-column grid with 8dp spacing; it is filled from the
     * parent category's children just before it is shown.
     */
    val childCategorySelector: PopupWindow by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
            contentView =
                layoutInflater.inflate(R.layout.layout_category2, null)
            contentView.find<RecyclerView>(R.id.rv).layoutManager =
                GridLayoutManager(this@LiveApplyActivity, 4)
            contentView.find<RecyclerView>(R.id.rv).addItemDecoration(
                GridItemDecoration.Builder(this@LiveApplyActivity)
                    .size(dip(8))
                    .build())
            contentView.find<RecyclerView>(R.id.rv).adapter = childCategoryAdapter
            childCategoryAdapter.setOnItemClickListener { _, _, position ->
                category.text = childCategoryAdapter.data[position].name
                category.tag = childCategoryAdapter.data[position].id
                dismiss()
            }
            contentView.find<TextView>(R.id.del).setOnClickListener {
                dismiss()
            }
            contentView.find<TextView>(R.id.title).apply {
                // childTitle is bound only when childCategorySelector is first built, so it can't be
                // read before that popup is initialised.
                childTitle = this
            }
            setOnDismissListener {
                isDimmed(false)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_apply)
        subject.text = getString(R.string.apply_liveroom)
        back.setOnClickListener {
            finish()
        }
        // Dims the screen before showing the category popup at the bottom; the popup's dismiss
        // listener clears the dim.
        ll2.setOnClickListener {
            hideSoft()
            isDimmed(true)
            categorySelector.showAtLocation(ll2, Gravity.BOTTOM, 0, 0)
        }
        takephoto.setOnClickListener {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .isCompress(true)
                .setPictureStyle(PictureUtil.getStyle(this))
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
                        // Takes the compressed path first, then realPath, then androidQToPath,
                        // using the first non-null one; maxSelectNum(1) means only result[0] is
                        // read.
                        var path =
                            result[0]?.compressPath ?: (result[0]?.realPath ?: result[0]?.androidQToPath)

                        // A blank or null path skips the upload, so the cover and its tag stay as
                        // they were.
                        if (!path.isNullOrBlank()) {
                            // The loading mask appears 100 ms later and is dismissed only in the
                            // upload callback.
                            cover.postDelayed({
                                loadingMask.show()
                            }, 100)

                            val file: File = File(path)
                            val requestFile: RequestBody =
                                file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                            // Sends the image as a multipart part named "file" under its own file
                            // name.
                            val body: MultipartBody.Part =
                                MultipartBody.Part.createFormData("file",
                                    file.name,
                                    requestFile)
                            // The value returned by the upload is used both to load the preview
                            // and as the cover tag that confirm submits.
                            vm.upload(body).observe(this@LiveApplyActivity, ApiObserver {
                                GlideEngine.createGlideEngine().loadImage(this@LiveApplyActivity, it, cover)
                                cover.tag = it
                                loadingMask.dismiss()
                            })
                        }

                    }

                    // Cancelling keeps any cover chosen earlier.
                    override fun onCancel() {
                    }
                })
        }
        // Checks the name, then the category, then the cover, in that order; the first one missing
        // shows its toast and stops the submit.
        confirm.setOnClickListener {
            name.text.run {
                if (isBlank()) {
                    toast("请填写直播间名称")
                    return@setOnClickListener
                }
            }
            // Only a null tag matters here; the empty block just lets the elvis branch catch the
            // missing selection.
            category.tag?.run {

            } ?: run {
                toast("请选择直播分类")
                return@setOnClickListener
            }
            cover.tag?.run {

            } ?: run {
                toast("请选择直播间封面")
                return@setOnClickListener
            }
            // Arguments go as category id, room name, cover value; the screen closes once
            // ApiObserver delivers a result.
            vm.applyLiveRoom(category.tag.toString(),
                name.text.toString(),
                cover.tag.toString()).observe(this, ApiObserver {
                finish()
            })
        }
        subscribe()
    }

    override fun subscribe() {
        // Called at the end of onCreate; it replaces the first-level list with the fetched
        // categories each time it emits.
        vm.getLiveCategory().observe(this, ApiObserver {
            categoryAdapter.setList(it.list)
        })
    }
}
