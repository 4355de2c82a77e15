/*
 * Drives the product photo grid: tapping the add tile opens a multi-select gallery, uploads every
 * picked file in one request and appends the returned paths, while tapping any other child view
 * removes that entry. The lists keep the string "default" as the add-tile placeholder, and an
 * upload moves it back to the end. Both branches finish with fixAdapter, and the upload branch
 * shows a delayed loading mask that either outcome cancels and dismisses.
 */
package com.norrefen.livemall.activity.shop

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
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

class PhotoItemChildClickListener2(private val activity: ProductEditActivity2) : OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        when (view.id) {
            R.id.icon_add -> {
                PictureSelector.create(activity).
                openGallery(PictureMimeType.ofAll())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(if (activity.photoAdapter.data.contains("default")) {
                            7 - activity.photoAdapter.data.size
                        } else 0)
                        .isCompress(true)
                        .isEnableCrop(true)
                        .withAspectRatio(4, 3)
                        .setPictureStyle(PictureUtil.getStyle(activity))
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onCancel() {
                            }

                            override fun onResult(result: MutableList<LocalMedia>) {
                                var list = arrayListOf<MultipartBody.Part>()
                                for (item in result) {
                                    var path: String? = item?.compressPath
                                    path = path ?: item?.realPath
                                    path = path ?: item?.androidQToPath
                                    // Items whose fallback path is null or blank are skipped, and
                                    // each kept file goes out under the field name "files".
                                    if (!path.isNullOrBlank()) {
                                        val file = File(path)
                                        val filePart = MultipartBody.Part.createFormData("files", file.name, file.asRequestBody("multipart/form-data".toMediaTypeOrNull()))
                                        list.add(filePart)
                                    }
                                }
                                val photo2 = activity.findViewById<SwipeRecyclerView>(R.id.photo2)
                                val showMask = Runnable { activity.loadingMask.show() }
                                photo2.postDelayed(showMask, 100)
                                activity.vm.upload(list).observe(activity, ApiObserver(onError = {
                                    photo2.removeCallbacks(showMask)
                                    activity.loadingMask.dismiss()
                                }, onResponse = { filepath ->
                                    activity.mDataList.remove("default")
                                    activity.mDataList.addAll(filepath)
                                    activity.mDataList.add("default")
                                    activity.photoAdapter.setList(activity.mDataList)
                                    activity.fixAdapter()
                                    photo2.removeCallbacks(showMask)
                                    activity.loadingMask.dismiss()
                                }))
                            }

                        })
            }
            else -> {
                // The same index is removed from mDataList and from the adapter, so both must hold
                // the entries in the same order.
                activity.mDataList.removeAt(i)
                activity.photoAdapter.removeAt(i)
                activity.fixAdapter()
            }
        }
    }
}
