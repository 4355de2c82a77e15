/*
 * Runs a shop-info form: the user picks and uploads a shop avatar and a background image, fills in
 * text fields, and submits them as the first shop-opening step. Each picked image goes through
 * takePhoto, is uploaded through the view model, and the upload result is stored in the target
 * ImageView's tag. The submit handler reads those tags back, so both uploads must succeed before
 * the form can be sent. After a successful submit, the returned id is passed to the next screen
 * and this one closes.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.OpenShopVm
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.jetbrains.anko.startActivity
import kotlin.text.Regex

class ShopInfoAct : ScopedActivity(), View.OnClickListener {

    /**
     * Created lazily on first use; both step1 and upload go through this same instance.
     */
    private val vm: OpenShopVm by lazy { ViewModelProvider(this).get(OpenShopVm::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_shop_info)

        findViewById<TextView>(R.id.subject).text = getString(R.string.shop_info)
        findViewById<FrameLayout>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<Button>(R.id.next).setOnClickListener(this)
        findViewById<ImageView>(R.id.thumb).setOnClickListener(this)
        findViewById<TextView>(R.id.upload1).setOnClickListener(this)
        findViewById<TextView>(R.id.upload2).setOnClickListener(this)

    }

    /**
     * The thumb and upload1 both fill the thumb image, while upload2 fills the background image.
     * The next button validates the form and then submits it.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.thumb) || v == findViewById<TextView>(R.id.upload1) || v == findViewById<TextView>(R.id.upload2)) {
            val image = if (v == findViewById<ImageView>(R.id.thumb) || v == findViewById<TextView>(R.id.upload1)) {
                findViewById<ImageView>(R.id.thumb)
            } else {
                findViewById<ImageView>(R.id.background)
            }
            takePhoto(image)
        } else if (v == findViewById<Button>(R.id.next)) {
            // A tag is set only after an upload succeeds, so null means that image has not been
            // uploaded yet.
            if (findViewById<ImageView>(R.id.thumb).tag == null) {
                Toast.makeText(this, "请上传店铺头像", Toast.LENGTH_SHORT).show()
                return
            }
            if (findViewById<ImageView>(R.id.background).tag == null) {
                Toast.makeText(this, "请上传店铺背景图", Toast.LENGTH_SHORT).show()
                return
            }
            if (findViewById<EditText>(R.id.store).text.isNullOrBlank()) {
                Toast.makeText(this, "请填写店铺名称", Toast.LENGTH_SHORT).show()
                return
            }
            if (findViewById<EditText>(R.id.introduce).text.isNullOrBlank()) {
                Toast.makeText(this, "请填写店铺介绍", Toast.LENGTH_SHORT).show()
                return
            }
            // Accepts exactly 11 digits starting with 1. For example, "13800000000" passes, but a
            // 10-digit "1380000000" fails. The wechat field is not checked and may be empty.
            if (!Regex("^1[0-9]{10}\$").matches(findViewById<EditText>(R.id.phone).text)) {
                Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show()
                return
            }

            // The casts rely on the tags holding the upload results written in takePhoto.
            val avatar = findViewById<ImageView>(R.id.thumb).tag as String
            val store = findViewById<EditText>(R.id.store).text.toString()
            val introduce = findViewById<EditText>(R.id.introduce).text.toString()
            val weixin = findViewById<EditText>(R.id.wechat).text.toString()
            val phone = findViewById<EditText>(R.id.phone).text.toString()
            val bg = findViewById<ImageView>(R.id.background).tag as String
            // The observer runs with the step1 result, whose id goes to ShopAuthAct under the key
            // "id". Calling finish afterwards keeps this form off the back stack.
            vm.step1(avatar, store, introduce, weixin, phone, bg).observe(this, ApiObserver {
                startActivity<ShopAuthAct>("id" to it.id)
                finish()
            })
        }
    }

    /**
     * Opens an image-only gallery limited to one compressed pick, uploads that image, and shows it
     * in v.
     */
    private fun takePhoto(v: ImageView) {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
            .maxSelectNum(1)
            .isCompress(true)
            .setPictureStyle(PictureUtil.getStyle(this))
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onCancel() {
                }

                override fun onResult(result: List<LocalMedia>) {
                    // Prefers the compressed file, then the real path, then androidQToPath.
                    val path = result[0]?.compressPath ?: result[0]?.realPath ?: result[0]?.androidQToPath
                    // If no path is available, nothing is uploaded and v is left unchanged.
                    path ?: return
                    val part = MultipartBody.Part.createFormData(
                        "file",
                        File(path).name,
                        File(path).asRequestBody("multipart/form-data".toMediaTypeOrNull())
                    )
                    // The upload result becomes both the tag checked on submit and the source
                    // Glide loads into v.
                    vm.upload(part, "head").observe(
                        this@ShopInfoAct,
                        ApiObserver {
                            // Only the thumb swaps its placeholder for the image. The background
                            // view's visibility is never changed here.
                            if (v == findViewById<ImageView>(R.id.thumb)) {
                                findViewById<ImageView>(R.id.thumb).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.upload1).visibility = View.GONE
                            }

                            v.tag = it

                            Glide.with(this@ShopInfoAct)
                                .load(it)
                                .centerCrop()
                                .into(v)
                        })
                }
            })
    }
}
