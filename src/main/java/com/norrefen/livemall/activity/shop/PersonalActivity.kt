/*
 * Shows the merchant's verification details read-only and lets the merchant edit the shop name,
 * description and avatar. The merchant comes from the "merch" intent extra, and one onClick
 * handles every clickable view by comparing it with findViewById results. Picking an avatar
 * uploads the image at once and stores the returned URL on the merch. The name, description and
 * avatar reach the server only when confirm sends updateMerchInfo, after which the screen finishes
 * with RESULT_OK.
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
import androidx.lifecycle.ViewModelProvider
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Merch
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.shop.MerchVm
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class PersonalActivity : BaseActivity(), View.OnClickListener {
    private val vm by lazy { ViewModelProvider(this).get(MerchVm::class.java) }
    private val merch: Merch
        get() = intent.getSerializableExtra("merch") as Merch
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal)
        findViewById<TextView>(R.id.subject).text = getString(R.string.personal)
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        // merchinfo.state 0 reads "awaiting verification", 1 reads "verified", and any other value
        // reads "account banned".
        findViewById<TextView>(R.id.realname_).text = when(merch.merchinfo.state) {
            0 -> "待认证"
            1 -> "已认证"
            else -> "已封号"
        }
        findViewById<TextView>(R.id.timeout_).text = merch.limittime

        findViewById<TextView>(R.id.name_).text = merch.merchinfo.realname
        findViewById<TextView>(R.id.mobile_).text = merch.merchinfo.mobile
        findViewById<TextView>(R.id.idcard_).text = merch.merchinfo.idcard
        // Null image URLs are replaced by an empty string so that loadImage always receives a
        // non-null String.
        GlideEngine.createGlideEngine().loadImage(this, merch.merchinfo.idcard_front ?: "",
            findViewById(R.id.front))
        GlideEngine.createGlideEngine().loadImage(this, merch.merchinfo.idcard_back ?: "",
            findViewById(R.id.reverse))
        GlideEngine.createGlideEngine().loadImage(this, merch.merchinfo.idcard_hold ?: "",
            findViewById(R.id.hold))

        findViewById<EditText>(R.id.shop_name_).setText(merch.merchinfo.store_name)
        findViewById<EditText>(R.id.shop_brief_).setText(merch.merchinfo.description)
        GlideEngine.createGlideEngine().loadImage(this, merch.merchinfo.avatar ?: "",
            findViewById(R.id.image))

        findViewById<LinearLayout>(R.id.photo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.logo).setOnClickListener(this)
        findViewById<ImageView>(R.id.image).setOnClickListener(this)
        findViewById<Button>(R.id.confirm).setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        if (v == findViewById<LinearLayout>(R.id.photo)) {
            // Toggles the ID-card photo block: any state other than GONE, INVISIBLE included,
            // becomes GONE, and GONE becomes VISIBLE.
            findViewById<LinearLayout>(R.id.idcard_photo).visibility =
                if (findViewById<LinearLayout>(R.id.idcard_photo).visibility != View.GONE) View.GONE else View.VISIBLE
        } else if (v == findViewById<LinearLayout>(R.id.logo)) {
            // The same toggle for the avatar image, which is also the tap target for choosing a
            // new avatar.
            findViewById<ImageView>(R.id.image).visibility =
                if (findViewById<ImageView>(R.id.image).visibility != View.GONE) View.GONE else View.VISIBLE
        } else if (v == findViewById<ImageView>(R.id.image)) {
            // Opens the gallery for a single image with compression on, which is why the callback
            // reads the compressed file path.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .isCompress(true)
                .setPictureStyle(PictureUtil.getStyle(this))
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia?>) {
                        // Only the first pick is used; if it has no compressed path, nothing is
                        // uploaded.
                        result[0]?.compressPath?.let { path ->
                            val part = MultipartBody.Part.createFormData("file", File(path).name,
                                File(path).asRequestBody("multipart/form-data".toMediaTypeOrNull()))
                            // The file is sent as form field "file". The URL in the reply replaces
                            // the avatar on the merch and in the image view, but it is not saved
                            // to the merchant record until confirm.
                            vm.upload(part).observe(this@PersonalActivity, ApiObserver { url ->
                                merch.merchinfo.avatar = url
                                GlideEngine.createGlideEngine().loadImage(this@PersonalActivity,
                                    url, findViewById(R.id.image))
                            })
                        }
                    }

                    // Cancelling leaves the current avatar unchanged.
                    override fun onCancel() {
                    }
                })
        } else if (v == findViewById<Button>(R.id.confirm)) {
            // The current text of both fields overwrites the merch values before the update, even
            // if the text is unchanged.
            merch.merchinfo.store_name = findViewById<EditText>(R.id.shop_name_).text.toString()
            merch.merchinfo.description = findViewById<EditText>(R.id.shop_brief_).text.toString()
            vm.updateMerchInfo(merch).observe(this, ApiObserver {
                // The caller gets only RESULT_OK, with no intent data attached.
                setResult(RESULT_OK)
                finish()
            })
        }
    }
}
