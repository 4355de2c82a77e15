/*
 * Lets a streamer set up or edit a live preview, made of a theme, a start hour and an optional
 * cover image. When launched with source 1 it edits only the cover image. onCreate sends every
 * clickable view to the shared onClick. Outside mode 1 it also calls subscribe, which loads any
 * existing preview and can offer to cancel it. takePicture uploads the chosen image and stores the
 * returned URL in the preview ImageView's tag, and the submit branch reads that tag to choose
 * which view model call to make. The lazily built pvTime picker writes the chosen hour into the
 * time TextView, which submit requires to be non-blank.
 */
package com.norrefen.livemall.activity.shop

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.AppData
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.shop.LiveVm
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class LivePreviewManagerActivity : BaseActivity(), View.OnClickListener {


    /**
     * Created on first use through ViewModelProvider, so every request below goes through the same
     * LiveVm instance for this activity.
     */
    private val vm: LiveVm by lazy { ViewModelProvider(this).get(LiveVm::class.java) }

    /**
     * Read again from the launching intent on each call, and a missing extra gives 0. onCreate
     * tests for 1 while onClick tests for 0, so any other value loads existing data as in mode 0
     * but submits as in the image-only branch.
     */
    private fun getSource() = intent.getIntExtra("source", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_preview_manager)
        findViewById<TextView>(R.id.subject).text = "预展管理"
        findViewById<FrameLayout>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_preview_time).setOnClickListener(this)
        findViewById<Button>(R.id.btn_live_preview).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_live_take).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_live_preview).setOnClickListener(this)

        // Mode 1 relabels the button, hides the ll block and renames the section, and it skips
        // subscribe, so no existing preview is loaded into the form.
        if (getSource() == 1) {
            findViewById<Button>(R.id.btn_live_preview).text = "确认修改"
            findViewById<LinearLayout>(R.id.ll).visibility = View.GONE
            findViewById<TextView>(R.id.tvName).text = "预展图设置"
        } else {
            subscribe()
        }
    }

    /**
     * Each branch looks its view up again with findViewById and compares it to the clicked view,
     * so only the five registered views reach a branch.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<FrameLayout>(R.id.back) -> finish()
            findViewById<Button>(R.id.btn_live_preview) -> {
                if (getSource() == 0) {
                    val text = findViewById<EditText>(R.id.et_live_theme).text
                    if (text.isNullOrBlank()) {
                        Toast.makeText(this, "请输入主题", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val previewTime = findViewById<TextView>(R.id.tv_preview_time).text

                    if (previewTime.isNullOrBlank()) {
                        Toast.makeText(this, "请选择直播时间", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The tag is non-null only after a successful upload or after subscribe loads
                    // a stored image. In that case updLivePreview2 also sends the cover URL;
                    // otherwise updLivePreview3 sends only theme and time.
                    if (findViewById<ImageView>(R.id.iv_live_preview).tag != null) {
                        loadingMask.show()
                        // myLiveId!! throws if there is no user or no live id, and the same holds
                        // for every request in this activity.
                        vm.updLivePreview2(
                            1,
                            AppData.user?.myLiveId!!,
                            findViewById<TextView>(R.id.tv_preview_time).text.toString(),
                            findViewById<ImageView>(R.id.iv_live_preview).tag.toString(),
                            findViewById<EditText>(R.id.et_live_theme).text.toString()
                        ).observe(this, Observer {
                            loadingMask.dismiss()
                            // Only code 200 closes the screen; any other code keeps the form open
                            // and shows the server message, and msg!! throws if that message is
                            // null.
                            if (it.code == 200) {
                                Toast.makeText(this, it.msg!!, Toast.LENGTH_SHORT).show()
                                finish()
                            } else {
                                Toast.makeText(this, it.msg!!, Toast.LENGTH_SHORT).show()
                            }
                        })
                    } else {
                        loadingMask.show()
                        vm.updLivePreview3(
                            1,
                            AppData.user?.myLiveId!!,
                            findViewById<TextView>(R.id.tv_preview_time).text.toString(),
                            findViewById<EditText>(R.id.et_live_theme).text.toString()
                        ).observe(this, Observer {
                            loadingMask.dismiss()
                            if (it.code == 200) {
                                Toast.makeText(this, it.msg!!, Toast.LENGTH_SHORT).show()
                                finish()
                            } else {
                                Toast.makeText(this, it.msg!!, Toast.LENGTH_SHORT).show()
                            }
                        })
                    }
                } else {
                    // In the image-only branch an uploaded or loaded cover is required before
                    // anything is sent.
                    if (findViewById<ImageView>(R.id.iv_live_preview).tag == null) {
                        Toast.makeText(this, "请上传直播预览图", Toast.LENGTH_SHORT).show()
                        return
                    }
                    loadingMask.show()
                    vm.updLiveImg(
                        AppData.user?.myLiveId!!,
                        findViewById<ImageView>(R.id.iv_live_preview).tag.toString()
                    ).observe(this, Observer {
                        // This path shows the message whatever the code is and never closes the
                        // screen.
                        Toast.makeText(this, it.msg!!, Toast.LENGTH_SHORT).show()
                        loadingMask.dismiss()
                    })
                }
            }
            findViewById<TextView>(R.id.tv_preview_time) -> {
                hideSoft()
                pvTime.show()
            }
            // Both the empty placeholder and the preview image open the gallery, so a cover that
            // is already shown can be replaced by tapping it.
            findViewById<LinearLayout>(R.id.ll_live_take), findViewById<ImageView>(R.id.iv_live_preview) -> {
                takePicture()
            }
            else -> {
            }
        }
    }


    /**
     * This is a zero-padded, fixed-width pattern, and the picked hour is built to the same width,
     * so plain string comparison in pvTime orders the two times correctly.
     */
    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)


    /**
     * Built once, on the first tap of the time field. The range runs from the moment of building
     * to 60 days later, and setType shows year, month, day and hour but no minutes or seconds.
     */
    private val pvTime by lazy {
        val sf = SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA)

        val selectCalendar = Calendar.getInstance()
        var calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, 60)
        return@lazy TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // Only whole hours can be picked, so the chosen time is compared as "HH:00:00"
                if (sdf.format(Date())
                        .compareTo(sf.format(date) + ":00:00") > 0
                ) {
                    // Reached when the current time sorts after the picked hour. Suppose it is now
                    // 14:20:05 on the picked day: picking 14 gives 14:00:00, which sorts earlier
                    // and lands here, while picking 15 gives 15:00:00 and goes to the else branch.
                    Toast.makeText(
                        this@LivePreviewManagerActivity,
                        "预热时间不能小于当前时间",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else {
                    // The stored text has the full sdf shape with zero minutes and seconds, and
                    // submit sends it unchanged as the preview time.
                    findViewById<TextView>(R.id.tv_preview_time).text =
                        sf.format(date) + ":00:00"
                }


            }
        })
            .setRangDate(selectCalendar, calendar)
            .setType(booleanArrayOf(true, true, true, true, false, false))
            .build()
    }



    /**
     * Requests the current preview with a leading 0. When isStart is 2, it fills the form from the
     * response and turns the operate view into a cancel button. onCreate calls it only outside
     * mode 1.
     */
    override fun subscribe() {
        vm.updLivePreview(0, AppData.user?.myLiveId!!).observe(this, ApiObserver {
            println("updLivePreview->" + it.toString())
            if (it.isStart == 2) {
                GlideEngine.createGlideEngine()
                    .loadImage(this, it.liveImg ?: "", findViewById<ImageView>(R.id.iv_live_preview))
                // Storing the loaded image URL in the tag lets a later submit resend the existing
                // cover through updLivePreview2 without a new upload. A null liveImg leaves the
                // tag null, so submit falls back to updLivePreview3.
                findViewById<ImageView>(R.id.iv_live_preview).tag = it.liveImg
                findViewById<EditText>(R.id.et_live_theme).setText("${it.liveTheme}")
                findViewById<TextView>(R.id.tv_preview_time).text = it.previewTime
                // With the placeholder gone, the image itself is the only tap target for replacing
                // the cover.
                findViewById<LinearLayout>(R.id.ll_live_take).visibility = View.GONE
                findViewById<TextView>(R.id.operate).visibility = View.VISIBLE
                findViewById<TextView>(R.id.operate).text = "取消预展"
                findViewById<TextView>(R.id.operate).setOnClickListener(object : View.OnClickListener {

                    override fun onClick(p0: View?) {
                        loadingMask.show()
                        vm.updLivePreviewCancel(2, AppData.user?.myLiveId!!)
                            .observe(this@LivePreviewManagerActivity, Observer {
                                loadingMask.dismiss()
                                println("取消预展->$it")
                                // Code 200 closes the screen. Here the message is shown only when
                                // it is non-null, in either branch.
                                if (it.code == 200) {
                                    if (it.msg!=null){
                                        Toast.makeText(this@LivePreviewManagerActivity, it.msg!!, Toast.LENGTH_SHORT).show()
                                    }
                                    finish()
                                } else{
                                    if (it.msg!=null){
                                        Toast.makeText(this@LivePreviewManagerActivity, it.msg!!, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            })
                    }
                })
            }
        })
    }


    /**
     * Opens the gallery for a single compressed image and uploads it. The returned URL becomes the
     * cover shown and the value later submitted.
     */
    private fun takePicture() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)
            .isCompress(true)
            .setPictureStyle(PictureUtil.getStyle(this))
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: List<LocalMedia?>) {
                    //限制了只能选择一张所以此处直接取下标 0
                    val compressPath = result[0]?.compressPath ?: result[0]?.realPath
                    ?: result[0]?.androidQToPath
                    // The path falls back from the compressed file to the real path, then to the
                    // Android Q copy. If all three are null, nothing is uploaded and the loading
                    // mask is never shown.
                    compressPath?.apply {
                        val file = File(compressPath)
                        // The image is sent as the multipart field named file, under its own file
                        // name.
                        val filePart =
                            MultipartBody.Part.createFormData(
                                "file",
                                file.name,
                                file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                            )
                        loadingMask.show()
                        // The value delivered to this observer is treated as the image URL.
                        // Putting it in the tag switches submit to the branch that includes the
                        // cover, and the placeholder is replaced by the loaded image.
                        vm.upload(filePart, "cover").observe(this@LivePreviewManagerActivity, ApiObserver {
                            findViewById<ImageView>(R.id.iv_live_preview).tag = it
                            println("url->$it")
                            findViewById<ImageView>(R.id.iv_live_preview).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_live_take).visibility = View.GONE
                            GlideEngine.createGlideEngine()
                                .loadImage(this@LivePreviewManagerActivity, it, findViewById<ImageView>(R.id.iv_live_preview))
                            loadingMask.dismiss()
                        })
                    }
                }

                // Cancelling the gallery leaves the current cover, its tag and the visible views
                // unchanged.
                override fun onCancel() {}
            })
    }
}
