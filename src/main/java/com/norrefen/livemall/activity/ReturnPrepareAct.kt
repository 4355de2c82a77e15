/*
 * Collects an after-sale request for one order and hands it to ReturnSubmitAct. The screen shows
 * the order summary, lets the user pick a type and a cause from bottom popups, and accepts a typed
 * description and photos that are uploaded through ReturnVm. The chosen type and cause live in the
 * `type` and `cause` views' tags, and "next" reads them from there. The photo adapter's list ends
 * in a null "add" slot, which fixAdapter adds or removes after each change. When ReturnSubmitAct
 * reports success, this screen finishes too.
 */
package com.norrefen.livemall.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.CauseAdapter
import com.norrefen.livemall.adapter.PhotoAdapter
import com.norrefen.livemall.entity.Order
import com.norrefen.livemall.entity.ReturnInfo
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.ReturnVm
import kotlinx.android.synthetic.main.act_return_prepare.*
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.jetbrains.anko.startActivityForResult

class ReturnPrepareAct : ScopedActivity() {
    /**
     * Created on first use and scoped to this activity; the upload observer uses it.
     */
    val vm by lazy { ViewModelProvider(this).get(ReturnVm::class.java) }

    /**
     * The grid of uploaded photos, starting as a single null entry so the user first sees only the
     * add slot.
     */
    private val adapter by lazy {
        PhotoAdapter(R.layout.item_take_photo3).also { adapter ->
            adapter.setList(arrayListOf(null))
            // Only a tap on the trailing null slot opens the picker; taps on photos are ignored
            // here.
            adapter.setOnItemClickListener { a, _, position ->
                // the trailing null item is the "add photo" slot
                if (position == a.data.size - 1 && a.data[position] == null) {
                    // The pick limit is 4 minus the list size while a slot exists. For example,
                    // [a, null] has size 2, so 2 more may be picked; without a slot the limit is
                    // 0.
                    PictureSelector.create(this@ReturnPrepareAct)
                        .openGallery(PictureMimeType.ofAll())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(if (adapter.data.contains(null)) 4 - adapter.data.size else 0)
                        .isCompress(true)
                        .setPictureStyle(PictureUtil.getStyle(this@ReturnPrepareAct))
                        .forResult(object : OnResultCallbackListener<LocalMedia> {

                            // Builds one multipart "files" part per picked item, then sends them
                            // all in a single upload.
                            override fun onResult(result: MutableList<LocalMedia?>) {
                                val parts = arrayListOf<MultipartBody.Part>()
                                result.forEach {
                                    // Prefers the compressed file, then the real path, then the
                                    // Android Q copy; items with no usable path are skipped.
                                    val path = it?.compressPath ?: it?.realPath ?: it?.androidQToPath
                                    if (!path.isNullOrBlank()) {
                                        val file = File(path)
                                        parts.add(
                                            MultipartBody.Part.createFormData(
                                                "files", file.name,
                                                file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                                            )
                                        )
                                    }
                                }

                                // The loading mask is shown as the upload starts.
                                loadingMask.show()
                                // The mask is dismissed on error as well as on success, so a
                                // failed upload does not leave it up.
                                vm.upload(parts).observe(
                                    this@ReturnPrepareAct,
                                    ApiObserver(onError = { loadingMask.dismiss() }) {
                                        // Inserting at index 0 keeps the new result ahead of the
                                        // add slot, which fixAdapter then re-checks.
                                        adapter.addData(0, it)
                                        fixAdapter()
                                        if (loadingMask.isShowing) loadingMask.dismiss()
                                    }
                                )
                            }

                            override fun onCancel() {

                            }
                        })
                }
            }
            // The child view with this id removes its photo; after removal the add slot is
            // restored if needed.
            adapter.addChildClickViewIds(2131296612)
            adapter.setOnItemChildClickListener { a, _, position ->
                a.removeAt(position)
                fixAdapter()
            }
        }
    }

    /**
     * Labels offered in the cause popup; the chosen label itself becomes the request's cause.
     */
    internal val causes = listOf("不想要了", "卖家缺货", "拍错了/订单信息错误", "其他")

    /**
     * Built once on first show and reused; a pick writes the label to `cause` and closes the
     * popup.
     */
    private val causePopup by lazy {
        PopupWindow(this@ReturnPrepareAct).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true

            val popupView = layoutInflater.inflate(R.layout.layout_return, null)
            popupView.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
            popupView.findViewById<RecyclerView>(R.id.recycler).apply {
                layoutManager = LinearLayoutManager(this@ReturnPrepareAct)
                val adapter = CauseAdapter()
                adapter.setList(causes)
                adapter.setOnItemClickListener { _, _, position ->
                    cause.text = adapter.data[position] + " >"
                    // The tag keeps the bare label without the " >" suffix, and "next" reads it
                    // back with toString.
                    cause.tag = adapter.data[position]
                    dismiss()
                }
                this.adapter = adapter
            }
            // Every way of closing, including an outside touch, clears the dim that the click
            // handler set.
            setOnDismissListener { isDimmed(false) }
            contentView = popupView
        }
    }

    /**
     * The type popup shares its layout with the cause popup but stores a number instead of a
     * label.
     */
    internal val types = listOf("仅退款", "退货退款")
    private val typePopup by lazy {
        PopupWindow(this@ReturnPrepareAct).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true

            val popupView = layoutInflater.inflate(R.layout.layout_return, null)
            popupView.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
            popupView.findViewById<TextView>(R.id.des).text = "选择售后类型"
            popupView.findViewById<RecyclerView>(R.id.recycler).apply {
                layoutManager = LinearLayoutManager(this@ReturnPrepareAct)
                val adapter = CauseAdapter()
                adapter.setList(types)
                adapter.setOnItemClickListener { _, _, position ->
                    type.text = adapter.data[position] + " >"
                    // The type code is 1-based: the first entry gives 1 and the second gives 2.
                    type.tag = position + 1
                    dismiss()
                }
                this.adapter = adapter
            }
            setOnDismissListener { isDimmed(false) }
            contentView = popupView
        }
    }

    /**
     * The activity must be started with an Order extra under "order"; the cast fails if it is
     * absent.
     */
    private val order by lazy { intent.getParcelableExtra<Order>("order") as Order }

    /**
     * Keeps the add slot only while the list has fewer than 4 entries. [a, b, null] (size 3) keeps
     * its slot, [a, b, c, null] (size 4) loses it, and removing one of three photos brings it
     * back.
     */
    fun fixAdapter() {
        if (adapter.data.size < 4) {
            if (!adapter.data.contains(null)) adapter.addData(null)
        } else adapter.remove(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_return_prepare)

        subject.text = getString(R.string.apply_return)
        back.setOnClickListener { finish() }

        // The screen is dimmed before the popup shows, and the popup's dismiss listener undoes it.
        cause.setOnClickListener {
            isDimmed(true)
            causePopup.showAtLocation(cause, Gravity.BOTTOM, 0, 0)
        }

        type.setOnClickListener {
            isDimmed(true)
            typePopup.showAtLocation(type, Gravity.BOTTOM, 0, 0)
        }

        next.setOnClickListener {
            // Both checks rely on the tags staying null until a popup pick, or the status preset
            // below, sets them.
            if (type.tag == null) {
                Toast.makeText(this, "请选择售后类型", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (cause.tag == null) {
                Toast.makeText(this, "请选择退货原因", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Request code 1000 is matched in onActivityResult; photo URLs come from the adapter
            // as one string.
            startActivityForResult<ReturnSubmitAct>(1000,
                Pair(
                    "info", ReturnInfo(
                        order, type.tag as Int, cause.tag.toString(), input.text.toString(),
                        adapter.getUrlString()
                    )
                )
            )
        }

        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current character count against 200; the limit itself is not enforced
                // here.
                len.text = "${s.toString().length}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        photo.layoutManager = GridLayoutManager(this, 3)
        photo.adapter = adapter

        Glide.with(this).load(order.thumb)
            .placeholder(R.mipmap.ic_good_default)
            .centerCrop().into(image)

        name.text = order.goodname
        description.text = "尺寸：${order.spec}"
        price.text = "￥${order.goodprice}"
        num.text = "x${order.goodnum}"

        // For status 1 the type is fixed to the first entry with tag 1, and its click listener is
        // removed so the popup cannot change it.
        if (order.status == 1) {
            type.text = "仅退款 >"
            type.tag = 1
            type.setOnClickListener(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes this screen as well once the submit screen returns RESULT_OK for request 1000.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) finish()
    }
}
