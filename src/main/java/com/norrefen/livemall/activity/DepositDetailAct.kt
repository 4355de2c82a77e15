/*
 * Shows a deposit-refund request screen and submits it through DepositListVm. The item's
 * thumbnail, name and paid amount come from intent extras. The user enters a reason and can attach
 * photos in a three-column grid, where a trailing null entry acts as the "add" tile. Picked images
 * are uploaded right away, and each response is inserted at the front of the grid. fixAdapter
 * keeps the add tile present or absent after every insert or delete. On submit, the reason must be
 * non-blank, and the request variant depends on whether the adapter yields a URL string.
 */
package com.norrefen.livemall.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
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
import com.norrefen.livemall.viewmodel.DepositListVm
import com.norrefen.livemall.viewmodel.DepositListVmFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

class DepositDetailAct : ScopedActivity() {

    /**
     * Created lazily on first access, after the activity exists, through a factory that receives a
     * fixed argument.
     */
    private val vm: DepositListVm by lazy {
        ViewModelProvider(
            this,
            DepositListVmFactory(3)
        ).get(DepositListVm::class.java)
    }

    /**
     * Read once from the launching intent; it may be null and is passed to the view model
     * unchecked.
     */
    private val falsify_id by lazy {
        intent.getStringExtra("falsify_id")
    }

    private val falsify by lazy {
        intent.getStringExtra("falsify")
    }

    /**
     * Forced non-null when loaded in onCreate, so the launching intent must supply this extra.
     */
    private val thumb: String? by lazy {
        intent.getStringExtra("thumb")
    }

    private val goodName: String? by lazy {
        intent.getStringExtra("goodName")
    }
    private val adapter: PhotoAdapter by lazy {
        PhotoAdapter(R.layout.item_take_photo3).apply {
            // Starts with a single null entry, which the item layout shows as the empty "add
            // photo" tile.
            setList(arrayListOf(null))

            setOnItemClickListener { _, _, position ->
                // Only the trailing empty slot opens the picker
                if (position == this.data.size - 1 && this.data[position] == null) {
                    // The picker's max count leaves room for the slot. With two photos plus the
                    // null tile, size is 3, so 4 - 3 allows one more pick. Without a null tile, 0
                    // is passed.
                    PictureSelector.create(this@DepositDetailAct)
                        .openGallery(PictureMimeType.ofAll())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(if (this.data.contains(null)) 4 - this.data.size else 0)
                        .isCompress(true)
                        .setPictureStyle(PictureUtil.getStyle(this@DepositDetailAct))
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onCancel() {
                            }

                            override fun onResult(result: MutableList<LocalMedia>) {

                                val body = arrayListOf<MultipartBody.Part>()
                                result.forEach {
                                    // Prefers the compressed file, then the real path, then the
                                    // Android Q copy. Entries whose path is blank are skipped
                                    // rather than uploaded.
                                    val path = it?.compressPath ?: it?.realPath ?: it?.androidQToPath
                                    if (!path.isNullOrBlank()) {
                                        val partBody = MultipartBody.Part.createFormData(
                                            "files",
                                            File(path).name,
                                            File(path).asRequestBody("multipart/form-data".toMediaTypeOrNull())
                                        )
                                        body.add(partBody)
                                    }

                                }
                                // The mask is delayed 100 ms so fast uploads never flash it. Both
                                // callbacks remove the pending runnable first, so the mask cannot
                                // appear after the upload has already finished.
                                val showMask = Runnable {
                                    loadingMask.show()
                                }
                                findViewById<RecyclerView>(R.id.photo).postDelayed(showMask, 100)
                                // Inserting the uploaded result at index 0 keeps the add tile
                                // last, and fixAdapter then drops the tile if the list reached
                                // four entries.
                                vm.upload(body).observe(
                                    this@DepositDetailAct, ApiObserver(
                                        onError = {
                                            findViewById<RecyclerView>(R.id.photo).removeCallbacks(showMask)
                                            if (loadingMask.isShowing) loadingMask.dismiss()
                                        },
                                        onResponse = {
                                            findViewById<RecyclerView>(R.id.photo).removeCallbacks(showMask)
                                            this@apply.addData(0, it)
                                            fixAdapter()

                                            if (loadingMask.isShowing) loadingMask.dismiss()
                                        }
                                    )
                                )
                            }

                        })
                }
            }

            //监听删除事件
            addChildClickViewIds(R.id.delete)
            // After a removal, fixAdapter restores the add tile if it had been dropped at the cap.
            setOnItemChildClickListener { _, _, position ->
                //移除子项
                removeAt(position)
                fixAdapter()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_deposit_detail)
        findViewById<TextView>(R.id.subject).text = "申请退回保证金"
        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }
        // The placeholder covers the time while the image loads, and centerCrop fills the square
        // image view.
        Glide.with(this).load(thumb!!).placeholder(R.mipmap.ic_good_default).centerCrop()
            .into(findViewById<ImageView>(R.id.image))
        findViewById<TextView>(R.id.tv_deposit_description).text = "已缴纳保证金${falsify}元"
        findViewById<TextView>(R.id.tv_deposit_name).text = goodName
        findViewById<RecyclerView>(R.id.photo).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.photo).adapter = adapter
        // The reason is re-read from the field at click time. A blank reason only shows a toast,
        // and nothing is sent.
        findViewById<Button>(R.id.next).setOnClickListener {
            if (findViewById<EditText>(R.id.tv_deposit_input).text.toString().isBlank()) {
                Toast.makeText(this, "请输入退款原因", Toast.LENGTH_SHORT).show()
            } else {
                // A non-null URL string from the adapter selects the variant that includes photos.
                // Otherwise the request carries only the id, the amount and the reason.
                if (adapter.getUrlString() != null) {
                    vm.falsifyRefundNew1(
                        falsify_id,
                        falsify,
                        adapter.getUrlString(),
                        findViewById<EditText>(R.id.tv_deposit_input).text.toString()
                    )
                        .observe(this, Observer {
                            System.out.println("falsifyDetail->" + it.toString())
                            // The server message is toasted only when present. The screen closes
                            // on any emitted result, whatever the message.
                            if (it.msg != null) {
                                Toast.makeText(this, it.msg!!, Toast.LENGTH_SHORT).show()
                            }
                            finish()
                        })
                } else {
                    vm.falsifyRefundNew2(
                        falsify_id,
                        falsify,
                        findViewById<EditText>(R.id.tv_deposit_input).text.toString()
                    )
                        .observe(this, Observer {
                            System.out.println("falsifyDetail->" + it.toString())
                            if (it.msg != null) {
                                Toast.makeText(this, it.msg!!, Toast.LENGTH_SHORT).show()
                            }
                            finish()
                        })
                }
            }

        }

    }

    /**
     * Keeps at most four entries with the add tile last. For example, [a, b, c, null] has size 4,
     * so the null is removed, leaving [a, b, c]. Deleting b gives size 2 with no null, so a null
     * is appended.
     */
    fun fixAdapter() {
        if (adapter.data.size < 4) {
            if (adapter.data.contains(null).not()) {
                adapter.addData(null)
            }
        } else {
            adapter.remove(null)
        }
    }

    /**
     * Only delegates to the superclass; the view model and observers are bound to this activity's
     * lifecycle.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
