/*
 * Handles taps on child views of the product photo list. A tap on the add button opens the gallery
 * with cropping and compression. It uploads the chosen images through activity.vm and inserts the
 * returned strings into photoAdapter. A tap on any other child view removes that row. Both paths
 * call activity.fixAdapter afterwards, and both work directly on the activity's adapter and
 * loading mask.
 */
package com.norrefen.livemall.activity.shop

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.R
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class PhotoItemChildClickListener(private val activity: ProductEditActivity) : OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.addphoto -> {
                // If the list holds a null entry, the limit is 7 minus the list size; for example,
                // 3 photos plus the null entry give 7 - 4 = 3. With no null entry the limit is 0.
                PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()).imageEngine(GlideEngine.createGlideEngine()).maxSelectNum(if (activity.photoAdapter.data.contains(null)) 7 - activity.photoAdapter.data.size else 0).isCompress(true).isEnableCrop(true).withAspectRatio(4, 3)
                        .setPictureStyle(PictureUtil.getStyle(activity)).forResult(object : OnResultCallbackListener<LocalMedia> {

                            override fun onResult(result: MutableList<LocalMedia>) {
                                val array: ArrayList<MultipartBody.Part> = arrayListOf()
                                result.forEach {
                                    // A null item gives a null path; otherwise it takes
                                    // compressPath, then realPath, then androidQToPath, whichever
                                    // is first non-null.
                                    val path = it?.let {
                                        return@let it.compressPath
                                                ?: (it.realPath ?: it.androidQToPath)
                                    }
                                    // Null or blank paths are skipped, so the upload may carry
                                    // fewer parts than the user picked, or none.
                                    if (path != null && path.isNotBlank()) {
                                        val file = File(path)
                                        // Every file goes into the same form field, "files", so
                                        // they all travel in one multipart request.
                                        array.add(MultipartBody.Part.createFormData("files", file.name,
                                            file.asRequestBody("multipart/form-data".toMediaTypeOrNull())))
                                    }
                                }

                                val photo2 = activity.findViewById<SwipeRecyclerView>(R.id.photo2)
                                val showMask = Runnable { activity.loadingMask.show() }
                                // The mask appears only if the upload is still running after 100
                                // ms. Both callbacks cancel the pending runnable and dismiss the
                                // mask, so a fast reply shows no flicker.
                                photo2.postDelayed(showMask, 100)
                                activity.vm.upload(array).observe(activity, ApiObserver(onError = {
                                    photo2.removeCallbacks(showMask)
                                    activity.loadingMask.dismiss()
                                }, onResponse = {
                                    activity.photoAdapter.addData(activity.photoAdapter.data.size - 1, it as Collection<String?>)
                                    activity.fixAdapter()
                                    photo2.removeCallbacks(showMask)
                                    activity.loadingMask.dismiss()
                                }))
                            }

                            override fun onCancel() {

                            }
                        })
            }
            else -> {
                // Any child view other than addphoto removes the row at position.
                activity.photoAdapter.removeAt(position)
                activity.fixAdapter()
            }
        }
    }
}
