/*
 * Shows a review form for one order, with three rating bars, a text field and a photo grid that
 * ends in an add-photo slot. Photos picked from the gallery are uploaded right away through the
 * view model. The returned items go to the front of the adapter, and fixAdapter then restores or
 * drops the slot. Publishing sends the text, the adapter's getUrlString result and the score bar's
 * rating through vm.evaluate, and closes the screen on success.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.fuzzproductions.ratingbar.RatingBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.PhotoAdapter
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.EvaluateVm
import com.norrefen.livemall.viewmodel.EvaluateVmFactory
import com.norrefen.livemall.widget.GridItemDecoration
import kotlinx.android.synthetic.main.act_evaluate.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.jetbrains.anko.dip
import java.io.File

class EvaluateAct : ScopedActivity(), RatingBar.OnRatingBarChangeListener {

    /**
     * Labels for whole ratings 1 to 5; onRatingChanged reads index rating minus one, so a rating
     * of 3 shows desc[2].
     */
    private val desc = arrayOf("非常差", "差", "一般", "好", "非常好")
    /**
     * Read again from the intent on every access rather than stored.
     */
    private val order: Order
        get() = intent.getParcelableExtra("order")

    /**
     * Starts with a single null entry, which is the add-photo slot.
     */
    val adapter by lazy {
        PhotoAdapter(R.layout.item_take_photo).apply {
            setList(arrayListOf(null))
            // The gallery opens only when the tapped item is the trailing null slot. The limit
            // counts the slot too: with 3 photos plus the slot (size 4), 10 - 4 = 6 more may be
            // picked.
            setOnItemClickListener { _, _, position ->
                if (position == data.size - 1 && data[position] == null) PictureSelector.create(this@EvaluateAct)
                    .openGallery(PictureMimeType.ofAll())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(if (data.contains(null)) 10 - data.size else 0)
                    .isCompress(true)
                    .setPictureStyle(PictureUtil.getStyle(this@EvaluateAct))
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onCancel() {}

                        override fun onResult(result: MutableList<LocalMedia>) {
                            val uploads = arrayListOf<MultipartBody.Part>()
                            for (media in result) {
                                // Uses the compressed path first, then the real path, then the
                                // Android Q copy; blank paths are skipped.
                                val path = media?.compressPath ?: media?.realPath ?: media?.androidQToPath
                                if (path.isNullOrBlank().not()) {
                                    val file = File(path!!)
                                    val filename = file.name
                                    val request = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                                    // Every file becomes a form part named "files" that carries
                                    // its own file name.
                                    val upload = MultipartBody.Part.createFormData("files", filename, request)
                                    uploads.add(upload)
                                }
                            }
                            // The mask appears only if the upload takes longer than 100 ms. Both
                            // callbacks cancel the pending runnable and dismiss the mask only if
                            // it is showing, so a fast reply never flashes it.
                            val showMask = Runnable { loadingMask.show() }
                            takephoto.postDelayed(showMask, 100)
                            // The results are inserted at position 0, so the slot stays last.
                            // fixAdapter then drops it once the list reaches 10, for example 3
                            // photos, 6 new and the slot.
                            vm.upload(uploads).observe(this@EvaluateAct, ApiObserver(onError = {
                                takephoto.removeCallbacks(showMask)
                                if (loadingMask.isShowing) loadingMask.dismiss()
                            }, onResponse = {
                                takephoto.removeCallbacks(showMask)
                                addData(0, it)
                                fixAdapter()
                                if (loadingMask.isShowing) loadingMask.dismiss()
                            }))
                        }

                    })
            }

            // Tapping the thumb child view removes that entry, and fixAdapter puts the slot back
            // if it had been dropped.
            addChildClickViewIds(R.id.thumb)
            setOnItemChildClickListener { adapter, _, position ->
                adapter.removeAt(position)
                fixAdapter()
            }
        }
    }

    /**
     * Created on first use with the order id passed to the factory.
     */
    val vm by lazy { ViewModelProvider(this, EvaluateVmFactory(order.id)).get(EvaluateVm::class.java) }

    // A trailing null entry is the add-photo slot; it is kept until the list is full
    @Suppress("UNCHECKED_CAST")
    fun fixAdapter() {
        // With 9 photos and the slot the size is 10, so the null is removed. Deleting one of 9
        // photos leaves 8 with no null, so the slot is appended again.
        if (adapter.data.size < 10) {
            if (adapter.data.contains(null).not()) adapter.addData(null as String?)
        } else adapter.remove(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_evaluate)

        subject.text = getString(R.string.comment)
        operate.text = "发布"
        operate.visibility = View.VISIBLE

        back.setOnClickListener { finish() }
        operate.setOnClickListener {
            // The score is truncated before it is sent, so 4.0 becomes "4".
            vm.evaluate(input.text.toString(), adapter.getUrlString(), score.rating.toInt().toString()).observe(this, ApiObserver(onResponse = {
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show()
                finish()
            }))
        }
        // Lays the photos out in three columns with 4dp gaps.
        takephoto.layoutManager = GridLayoutManager(this, 3)
        takephoto.addItemDecoration(GridItemDecoration.Builder(this).size(dip(4)).build())
        takephoto.adapter = adapter

        score.setShouldSelectTheTappedRating(true)
        // All three bars report to this activity's onRatingChanged.
        score.setOnRatingBarChangeListener(this)
        manner.setOnRatingBarChangeListener(this)
        logistics.setOnRatingBarChangeListener(this)

        Glide.with(this).load(order.thumb).placeholder(R.mipmap.ic_good_default).centerCrop().into(thumb)
        name.text = order.goodname
        description.text = "尺寸：${order.spec}"
        description2.visibility = View.INVISIBLE
    }

    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        // Any bar that is neither score nor manner takes the logistics branch. A rating of 0 hides
        // the label; otherwise 2.5 truncates to 2 and shows desc[1].
        if (ratingBar == score) if (rating == 0F) score_description.visibility = View.GONE else {
            score_description.visibility = View.VISIBLE
            score_description.text = desc[rating.toInt() - 1]
        } else if (ratingBar == manner) if (rating == 0F) manner_description.visibility = View.GONE else {
            manner_description.visibility = View.VISIBLE
            manner_description.text = desc[rating.toInt() - 1]
        } else if (rating == 0F) logistics_description.visibility = View.GONE else {
            logistics_description.visibility = View.VISIBLE
            logistics_description.text = desc[rating.toInt() - 1]
        }
    }

}
