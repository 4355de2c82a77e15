/*
 * A screen that shows the signed-in user's profile from AppData.user and lets them edit it:
 * avatar, nickname, gender, address, payment security, password and logout. Avatar and gender
 * changes are written into AppData.user first, then update() sends the whole user through
 * UserVm.editInfo and redraws the rows in the callback passed to ApiObserver. Nickname and phone
 * edits come back through onActivityResult. mResultCode records whether anything changed, and both
 * back paths hand it to the caller through setResult.
 */
package com.norrefen.livemall.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.IMUtil
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.UserVm
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.io.File

class UserInfoAct : ScopedActivity(), View.OnClickListener {
    /**
     * Starts at 0, the same value as Activity.RESULT_CANCELED. It becomes RESULT_OK after an edit
     * round-trip or an OK result from a child screen, so the caller can tell whether to reload the
     * profile.
     */
    private var mResultCode = 0
    private val vm by lazy {
        ViewModelProvider(this).get(UserVm::class.java)
    }

    /**
     * Built on first use. This is the only place that assigns man, female and known. The when in
     * onClick tries the layout rows first, so it reaches those three branches only for clicks from
     * the popup, after they exist.
     */
    private val sexPopup by lazy {
        PopupWindow(this).apply {
            setBackgroundDrawable(ColorDrawable(0))
            isOutsideTouchable = true
            isFocusable = true
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            val view = layoutInflater.inflate(R.layout.layout_sex, null)
            man = view.findViewById(R.id.man)
            female = view.findViewById(R.id.female)
            known = view.findViewById(R.id.known)
            man.setOnClickListener(this@UserInfoAct)
            female.setOnClickListener(this@UserInfoAct)
            known.setOnClickListener(this@UserInfoAct)
            contentView = view
            // restore the activity's brightness once the picker is closed
            setOnDismissListener {
                val params = window.attributes
                params.alpha = 1f
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.attributes = params
            }
        }
    }
    /**
     * These are lateinit because the popup's lazy initializer assigns them, not onCreate.
     */
    lateinit var man: TextView
    lateinit var female: TextView
    lateinit var known: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_userinfo)
        findViewById<TextView>(R.id.subject).text = getString(R.string.user_info)
        findViewById<FrameLayout>(R.id.back).setOnClickListener(object :
            View.OnClickListener {
            // Reports mResultCode the same way onBackPressed does, so both ways out tell the
            // caller whether data changed.
            override fun onClick(p0: View?) {
                setResult(mResultCode)
                finish()
            }
        })
        findViewById<LinearLayout>(R.id.avatar).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.nickname).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.sex).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.address).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.safe).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.password).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.logout).setOnClickListener(this)
        AppData.user?.let { user ->
            Glide.with(this)
                .load(user.avatar)
                .placeholder(R.mipmap.ic_avatar_placeholder)
                .circleCrop()
                .into(findViewById<ImageView>(R.id.avatar_))
            findViewById<TextView>(R.id.nickname_).text = user.nickname
            // A gender of "1" shows the first label. Any other non-blank value, such as "2", shows
            // the second. A null or blank gender shows nothing. update() repeats this mapping.
            findViewById<TextView>(R.id.sex_).text = if (user.gender.isNullOrBlank()) "" else if (
                user.gender == "1"
            ) "男" else "女"
            findViewById<TextView>(R.id.phone_).text = user.mobile
        }
    }

    /**
     * The address is filled here rather than in onCreate so that it refreshes after returning from
     * AddressAct.
     */
    override fun onResume() {
        super.onResume()
        AppData.user?.let { user ->
            if (user.myAddress?.isNotEmpty() == true) {
                // Falls back to the first entry. The loop then keeps the last entry marked
                // default. For example, with [A, B(default), C(default)] the row shows C, and with
                // no default it shows A.
                var userAddress = user.myAddress!![0]
                for (myAddress in user.myAddress!!) {
                    if (myAddress.is_default == true)
                        userAddress = myAddress
                }
                findViewById<TextView>(R.id.address_).text = userAddress.province +
                        userAddress.city + userAddress.district + userAddress.address_info
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<LinearLayout>(R.id.avatar) -> {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .isCompress(true)
                    .setPictureStyle(PictureUtil.getStyle(this))
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia?>) {
                            // The selector allows only one pick, so index 0 is used. It prefers
                            // the compressed file, then the real path, then androidQToPath. If all
                            // three are null, nothing is uploaded.
                            val path =
                                result[0]?.run { compressPath ?: realPath ?: androidQToPath }
                            path?.let {
                                // The form field is named "file" and carries the file's own name.
                                val body = MultipartBody.Part.createFormData(
                                    "file", File(it).name,
                                    File(it).asRequestBody("multipart/form-data".toMediaTypeOrNull())
                                )
                                // The server returns the stored image path. It is written to both
                                // avatar and headimg before update() pushes the whole profile.
                                vm.upload(body).observe(
                                    this@UserInfoAct,
                                    ApiObserver<String> { path ->
                                        AppData.user?.avatar = path
                                        AppData.user?.headimg = path
                                        update()
                                    })
                            }
                        }

                        override fun onCancel() {
                        }

                    })
            }
            findViewById<LinearLayout>(R.id.nickname) -> {
                // Request code 1000 marks the nickname editor, and onActivityResult keys on it.
                startActivityForResult<NicknameAct>(1000, "type" to "nickname")
            }
            findViewById<LinearLayout>(R.id.sex) -> {
                // Dims the activity to half alpha while the gender picker is open. The popup's
                // dismiss listener restores alpha 1.
                val params = window.attributes
                params.alpha = 0.5f
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.attributes = params
                sexPopup.showAtLocation(findViewById<LinearLayout>(R.id.sex), Gravity.BOTTOM, 0, 0)
            }
            findViewById<LinearLayout>(R.id.address) -> {
                startActivity<AddressAct>()
            }
            findViewById<LinearLayout>(R.id.safe) -> {
                startActivity<PaySafeAct>()
            }
            findViewById<LinearLayout>(R.id.password) -> {
                startActivity<PasswordAct>()
            }
            findViewById<LinearLayout>(R.id.logout) -> {
                // Logout signs out of IM, removes the saved "user" entry from the "setting"
                // preferences and clears AppData.user. It then returns to MainAct's home
                // destination and closes this screen.
                IMUtil.logout(this)
                getSharedPreferences("setting", Context.MODE_PRIVATE).edit().remove("user").apply()
                AppData.user = null
                startActivity<MainAct>(MainAct.DEST to MainAct.HOME)
                finish()
            }
            man -> {
                // This changes the shared user object before the request is sent, so the new
                // gender is already stored locally whatever the server replies.
                AppData.user?.gender = "1"
                update()
                sexPopup.dismiss()
            }
            female -> {
                AppData.user?.gender = "2"
                update()
                sexPopup.dismiss()
            }
            // This only closes the picker and leaves gender unchanged.
            known -> {
                sexPopup.dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only results with RESULT_OK are handled. Code 1000 refreshes the nickname, and any
            // other request code refreshes the phone row. Both re-read AppData.user, which the
            // child screen is expected to have updated.
            if (requestCode == 1000)
                findViewById<TextView>(R.id.nickname_).text = AppData.user?.nickname
            else
                findViewById<TextView>(R.id.phone_).text = AppData.user?.mobile
            mResultCode = Activity.RESULT_OK
        }
    }

    /**
     * Sends the current AppData.user in full through editInfo. The callback redraws the avatar,
     * nickname, gender and phone rows and sets mResultCode to RESULT_OK. If no user is signed in,
     * nothing is sent.
     */
    private fun update() {
        AppData.user?.let { user ->
            vm.editInfo(user).observe(this, ApiObserver {
                Glide.with(this@UserInfoAct)
                    .load(user.avatar)
                    .placeholder(R.mipmap.ic_avatar_placeholder)
                    .circleCrop()
                    .into(findViewById<ImageView>(R.id.avatar_))
                findViewById<TextView>(R.id.nickname_).text = user.nickname
                findViewById<TextView>(R.id.sex_).text =
                    if (user.gender.isNullOrBlank()) "" else if (
                        user.gender == "1"
                    ) "男" else "女"
                findViewById<TextView>(R.id.phone_).text = user.mobile
                mResultCode = Activity.RESULT_OK
            })
        }
    }

    override fun onBackPressed() {
        setResult(mResultCode)
        super.onBackPressed()
    }
}
