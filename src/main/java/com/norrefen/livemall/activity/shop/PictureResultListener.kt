/*
 * Uploads the first picture chosen in the picture selector and shows it in the live activity's
 * thumbnail. A local path is picked from the media entry and wrapped as a multipart "file" part,
 * then passed to activity.vm.upload with "good". When the upload succeeds, the returned value is
 * stored in activity.thumb's tag and loaded into that view through GlideEngine.
 */
package com.norrefen.livemall.activity.shop

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Des 图片选择回调
 */
class PictureResultListener(val activity: LiveActivity) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: MutableList<LocalMedia>) {
        // Only the first item is read, so the result must hold at least one entry. The compressed
        // path is preferred, then realPath, then androidQToPath, and if all three are null nothing
        // is uploaded.
        var file =
            (result[0]?.compressPath ?: result[0]?.realPath) ?: result[0]
                ?.androidQToPath

        if (file != null) {
            var requestBody = File(file).asRequestBody("multipart/form-data".toMediaTypeOrNull())

            var part =
                MultipartBody.Part.createFormData("file", File(file).name, requestBody)

            //上传图片
            activity.vm.upload(part, "good").observe(activity, ApiObserver(onResponse = {
                activity.thumb.tag = it
                GlideEngine.createGlideEngine()
                    .loadImage(activity, it, activity.thumb)
            }))
        }
    }

    /**
     * Cancelling the selector changes nothing.
     */
    override fun onCancel() {
    }
}
