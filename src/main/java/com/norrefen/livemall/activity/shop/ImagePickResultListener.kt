/*
 * Handles the single-image pick for the product's main picture: it takes the first chosen item,
 * uploads it as a multipart part and, once the server answers with a path, shows that path in the
 * image view and keeps it as the view's tag. A loading mask is scheduled on the thumb container
 * before the upload, and every exit path cancels or dismisses it.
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

class ImagePickResultListener(private val activity: ProductEditActivity2) : OnResultCallbackListener<LocalMedia> {
    /**
     * Nothing has been posted when the picker is cancelled, so there is no mask to undo.
     */
    override fun onCancel() {

    }

    override fun onResult(result: MutableList<LocalMedia?>) {
        // The mask appears 100 ms later, while the upload below starts at once. Every outcome
        // cancels the delayed show, so an answer within 100 ms leaves no mask behind.
        val thumb = activity.findViewById<ConstraintLayout>(R.id.thumb)
        val showMask = Runnable { activity.loadingMask.show() }
        thumb.postDelayed(showMask, 100)

        // Only the first item is used; the compressed file is preferred, then the real path, then
        // the Android Q copy.
        var path: String? = result[0]?.compressPath
        path = path ?: result[0]?.realPath
        path = path ?: result[0]?.androidQToPath
        path?.let {
            val file = File(it)
            val filePart = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("multipart/form-data".toMediaTypeOrNull()))
            activity.vm.upload(filePart, "good").observe(activity, ApiObserver(onError = {
                thumb.removeCallbacks(showMask)
                activity.loadingMask.dismiss()
            }, onResponse = { filepath ->
                activity.findViewById<ImageView>(R.id.image).tag = filepath
                Glide.with(activity).load(filepath).centerCrop().into(activity.findViewById<ImageView>(R.id.image))
                thumb.removeCallbacks(showMask)
                activity.loadingMask.dismiss()
            }))
        } ?: thumb.removeCallbacks(showMask)
    }
}
