/*
 * Uploads the single image picked for the product thumbnail and shows it in R.id.image. A loading
 * mask is scheduled on the thumb layout 100 ms ahead, so it appears only for slow uploads. Every
 * finishing branch cancels that pending runnable.
 */
package com.norrefen.livemall.activity.shop

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.R
import com.norrefen.livemall.net.ApiObserver
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class PhotoSelectResultListener(private val activity: ProductEditActivity) : OnResultCallbackListener<LocalMedia> {

    override fun onCancel() {

    }

    override fun onResult(result: MutableList<LocalMedia>) {
        val thumb = activity.findViewById<ConstraintLayout>(R.id.thumb)
        val showMask = Runnable { activity.loadingMask.show() }
        thumb.postDelayed(showMask, 100)
        // Only the first selected item is read; its path prefers compressPath, then realPath, then
        // androidQToPath.
        val path = result[0]?.let {
            return@let it.compressPath ?: (it.realPath ?: it.androidQToPath)
        }
        if (path != null) {
            val file = File(path)
            val part = MultipartBody.Part.createFormData("file", file.name,
                file.asRequestBody("multipart/form-data".toMediaTypeOrNull()))
            // The response value is stored as the ImageView's tag before Glide loads it, so later
            // code can read it back from the view.
            activity.vm.upload(part, "good").observe(activity, ApiObserver(onError = {
                thumb.removeCallbacks(showMask)
                activity.loadingMask.dismiss()
            }, onResponse = {
                activity.findViewById<ImageView>(R.id.image).tag = it
                Glide.with(activity).load(it).centerCrop().into(activity.findViewById<ImageView>(R.id.image))
                thumb.removeCallbacks(showMask)
                activity.loadingMask.dismiss()
            }))
        } else {
            // With no path nothing is uploaded, so only the pending mask runnable needs
            // cancelling.
            thumb.removeCallbacks(showMask)
        }
    }
}
