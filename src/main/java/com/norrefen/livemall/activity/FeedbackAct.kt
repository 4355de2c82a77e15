/*
 * Collects a feedback message, a category and up to four photos, and submits them through a view
 * model. The photo grid's adapter keeps a null entry as a trailing add slot. Tapping that slot
 * opens the gallery, the chosen files are uploaded as multipart parts, and each upload result is
 * inserted at the front. fixAdapter has to run after every insertion or removal to restore the add
 * slot and the count label.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.PhotoAdapter
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.FeedbackVm
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class FeedbackAct : ScopedActivity() {

    private val vm: FeedbackVm by lazy {
        ViewModelProvider(this).get(FeedbackVm::class.java)
    }
    /**
     * The list starts as the single null slot, and this lazy block wires all click handling once,
     * on first access.
     */
    private val adapter: PhotoAdapter by lazy {
        val photoAdapter = PhotoAdapter(R.layout.item_take_photo2)
        photoAdapter.setList(arrayListOf(null))
        photoAdapter.setOnItemClickListener { _, _, position ->
            if (position == photoAdapter.data.size - 1 && photoAdapter.data[position] == null) {
                // While the slot exists, the selection limit is 5 minus the list size: [null]
                // allows four picks, and two photos plus the slot allow two.
                PictureSelector.create(this@FeedbackAct)
                    .openGallery(PictureMimeType.ofAll())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(if (photoAdapter.data.contains(null)) 5 - photoAdapter.data.size else 0)
                    .isCompress(true)
                    .setPictureStyle(PictureUtil.getStyle(this))
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: List<LocalMedia>) {
                            val multipartBodyParts = arrayListOf<MultipartBody.Part>()
                            result.forEach {
                                // Takes the compressed file first, then the real path, then the
                                // Android Q path. A null or blank result leaves that item out of
                                // the upload.
                                val filePath = it.compressPath ?: it.realPath ?: it.androidQToPath

                                if (!filePath.isNullOrBlank()) {
                                    multipartBodyParts.add(
                                        MultipartBody.Part.createFormData(
                                        "files",
                                        File(filePath).name,
                                        File(filePath).asRequestBody(
                                            "multipart/form-data".toMediaTypeOrNull()
                                        )
                                    ))
                                }
                            }
                            // The loading mask appears after 100 ms. Any upload result, success or
                            // failure, cancels the pending show and dismisses the mask if it is showing.
                            val showMask = Runnable { loadingMask.show() }
                            val photoList = findViewById<RecyclerView>(R.id.feedback_photo)
                            photoList.postDelayed(showMask, 100)
                            val upload = vm.upload(multipartBodyParts)
                            // This first observer ignores the value and only removes the mask, and
                            // the ApiObserver below handles the response.
                            upload.observe(this@FeedbackAct) {
                                photoList.removeCallbacks(showMask)
                                if (loadingMask.isShowing) loadingMask.dismiss()
                            }
                            // Each successful result is inserted at index 0 so that the null slot
                            // stays last, and then fixAdapter recounts.
                            upload.observe(this@FeedbackAct, ApiObserver(
                                onResponse = {
                                    photoAdapter.addData(0, it)
                                    fixAdapter()
                                }))
                        }

                        override fun onCancel() {

                        }
                    })
            }
        }

        photoAdapter.addChildClickViewIds(R.id.delImg)
        // Removes the tapped photo. fixAdapter then puts the add slot back if the list had been
        // full.
        photoAdapter.setOnItemChildClickListener { adapter, _, position ->
            adapter.removeAt(position)
            fixAdapter()
        }

        photoAdapter
    }

    /**
     * Keeps at most four photos plus one add slot. Below five entries it appends the slot if it is
     * absent, and the label shows the entries minus one: [a, b, null] gives 2/4. At five entries
     * it drops the slot: adding a fourth photo to [a, b, c, null] leaves four photos and 4/4, and
     * deleting one then gives [a, b, c], which gets the slot back and shows 3/4.
     */
    fun fixAdapter() {
        if (adapter.data.size < 5) {
            if (!adapter.data.contains(null)) adapter.addData(null as String?)
            findViewById<TextView>(R.id.feedback_num).text = "${adapter.data.size - 1}/4"
        } else {
            adapter.remove(null as String?)
            findViewById<TextView>(R.id.feedback_num).text = "4/4"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_feedback)

        findViewById<TextView>(R.id.subject).text = "反馈"
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.feedback_photo).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.feedback_photo).adapter = adapter
        findViewById<EditText>(R.id.feedback_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Recomputes the counter from the full text after every edit, so 15 characters
                // show as 15/200.
                findViewById<TextView>(R.id.feedback_length).text = "${s.toString().length}/200"
            }
        })
        findViewById<Button>(R.id.feedback_submit).setOnClickListener {
            // Maps the checked category to 1–4. With no button checked, or any other id, type
            // becomes -1 and is still sent.
            val type = when (findViewById<RadioGroup>(R.id.feedback_type).checkedRadioButtonId) {
                R.id.feedback_performance -> 1
                R.id.feedback_function -> 2
                R.id.feedback_suggestion -> 3
                R.id.feedback_other -> 4
                else -> -1
            }
            // Photos are sent as the adapter's URL string. On a response the activity shows a
            // toast and closes.
            vm.feedback(findViewById<EditText>(R.id.feedback_input).text.toString(), adapter.getUrlString(), type)
                .observe(this, ApiObserver(onResponse = {
                    Toast.makeText(this@FeedbackAct, "提交成功", Toast.LENGTH_SHORT).show()
                    finish()
                }))
        }
    }
}
