/*
 * Collects a merchant's shop certification details and documents, submits them, and then offers
 * deposit amounts. Three selector popups fill the store type, ownership and main category fields.
 * Each selector's list is fetched once from the view model, and the chosen entity is kept in the
 * field's tag. Picked images are uploaded right away, and the upload result is kept in each image
 * view's tag. The "next" button reads all these tags back for validation and the step2 request. A
 * successful submission opens a deposit popup whose amounts depend on the selected store type.
 */
package com.norrefen.livemall.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedActivity
import com.norrefen.livemall.adapter.ListPopupAdapter
import com.norrefen.livemall.entity.Business
import com.norrefen.livemall.entity.Category
import com.norrefen.livemall.entity.Sellcate
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.OpenShopVm

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Handles every tappable view of the form through one onClick. The only exception is the back
 * area, which finishes directly.
 */
class ShopAuthAct : ScopedActivity(), View.OnClickListener {

    /**
     * Created on first use. ViewModelProvider keeps one OpenShopVm per activity scope, so every
     * call below talks to the same instance across configuration changes.
     */
    private val vm by lazy { ViewModelProvider(this).get(OpenShopVm::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_shop_auth)
        // Sets the shared header title and binds every selectable field, image slot and the
        // agreement link to this activity's onClick.
        findViewById<TextView>(R.id.subject).text = getString(R.string.shop_auth)
        findViewById<FrameLayout>(R.id.back).setOnClickListener { finish() }
        findViewById<Button>(R.id.next).setOnClickListener(this)
        findViewById<TextView>(R.id.shoptype).setOnClickListener(this)
        findViewById<TextView>(R.id.shopown).setOnClickListener(this)
        findViewById<TextView>(R.id.shopmain).setOnClickListener(this)
        findViewById<ImageView>(R.id.sfz1).setOnClickListener(this)
        findViewById<ImageView>(R.id.sfz2).setOnClickListener(this)
        findViewById<ImageView>(R.id.sfz3).setOnClickListener(this)
        findViewById<ImageView>(R.id.yy1).setOnClickListener(this)
        findViewById<ImageView>(R.id.yy2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Each branch looks the candidate view up again and compares by identity. Only the first
        // matching branch runs, and a view with no branch is ignored.
        if (v==findViewById<TextView>(R.id.tv_agreement)){
            startActivity(intentFor<CommWebAct>().putExtra("url","http://shop.example:8989/Server_Settlement_certificate.html").putExtra("title","示例商城认证增值服务协议"))
        }else if (v == findViewById<ImageView>(R.id.sfz1)
            || v == findViewById<ImageView>(R.id.sfz2)
            || v == findViewById<ImageView>(R.id.sfz3)
            || v == findViewById<ImageView>(R.id.yy1)
            || v == findViewById<ImageView>(R.id.yy2)
        ) {
            // All five image slots share one picker and upload flow. The slot is passed along so
            // the upload result can be written back into its tag and preview.
            takePhoto((v as ImageView))
        } else if (v == findViewById<TextView>(R.id.shoptype)) {
            // A focusable popup means its list has already been loaded
            if (!categoryPopup.isFocusable) {
                // The flag is set only inside the response callback. Until a response arrives, the
                // popup still counts as not loaded, and each tap in that window observes a fresh
                // request.
                vm.getMerchCategory().observe(
                    this@ShopAuthAct,
                    ApiObserver(onResponse = {
                        categoryPopup.isFocusable = true
                        categoryPopup.contentView.findViewById<RecyclerView>(R.id.recycler).run {
                            // The recycler is set up once per popup. Later taps take the else
                            // branch and reuse this adapter without fetching again.
                            layoutManager = LinearLayoutManager(this@ShopAuthAct)
                            addItemDecoration(
                                DividerItemDecoration(
                                    this@ShopAuthAct,
                                    LinearLayoutManager.VERTICAL
                                )
                            )
                            // The adapter reads `it.list` from the first response. The click
                            // listener indexes the same list by position, so the item shown and
                            // the entity stored stay aligned.
                            adapter = ListPopupAdapter().also { adapter ->
                                adapter.setList(it.list)
                                adapter.setOnItemClickListener { _, _, pos ->
                                    this@ShopAuthAct.findViewById<TextView>(R.id.shoptype).run {
                                        // The visible text gets a trailing " >" marker. For
                                        // example, a category named A shows "A >". The Category
                                        // object itself goes into the tag, which "next" later
                                        // casts and reads the id from.
                                        text = "${it.list[pos].name} >"
                                        tag = it.list[pos]
                                    }
                                    categoryPopup.dismiss()
                                }
                            }
                        }
                        isDimmed(true)
                        categoryPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0)
                    })
                )
            } else {
                // On the cached path the popup is shown at once, with the same isDimmed(true) call
                // as on first load. The dismiss listener pairs it with isDimmed(false).
                isDimmed(true)
                categoryPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0)
            }
        } else if (v == findViewById<TextView>(R.id.shopown)) {
            if (!businessPopup.isFocusable) {
                // Same load-once pattern as the store type popup. Here the list holds Business
                // entities, and a choice also switches which document section is visible.
                vm.getMerchBuiness().observe(
                    this,
                    ApiObserver(onResponse = {
                        businessPopup.isFocusable=true
                        businessPopup.contentView.findViewById<RecyclerView>(R.id.recycler).run {
                            layoutManager = LinearLayoutManager(this@ShopAuthAct)
                            addItemDecoration(
                                DividerItemDecoration(
                                    this@ShopAuthAct,
                                    LinearLayoutManager.VERTICAL
                                )
                            )
                            adapter = ListPopupAdapter().also {adapter ->
                                adapter.setList(it.list)
                                adapter.setOnItemClickListener { _, _, pos ->
                                    this@ShopAuthAct.findViewById<TextView>(R.id.shopown).run {
                                        // The tag receives the Business entity, which "next" casts
                                        // to pick the set of required documents.
                                        text = "${it.list[pos].name} >"
                                        tag = it.list[pos]
                                    }
                                    // Only the two exact names toggle the personal and company
                                    // sections. Any other name leaves both sections as they were.
                                    when (it.list[pos].name) {
                                        "公司" -> {
                                            this@ShopAuthAct.findViewById<LinearLayout>(R.id.personal).visibility =
                                                View.GONE
                                            this@ShopAuthAct.findViewById<LinearLayout>(R.id.company).visibility =
                                                View.VISIBLE
                                        }
                                        "个人" -> {
                                            this@ShopAuthAct.findViewById<LinearLayout>(R.id.personal).visibility =
                                                View.VISIBLE
                                            this@ShopAuthAct.findViewById<LinearLayout>(R.id.company).visibility =
                                                View.GONE
                                        }
                                    }
                                    businessPopup.dismiss()
                                }
                            }
                        }
                        isDimmed(true)
                        businessPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0)
                    })
                )
            }else {
                isDimmed(true)
                businessPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0)
            }
        } else if (v == findViewById<TextView>(R.id.shopmain)) {
            if (!sellcatePopup.isFocusable) {
                // Same load-once pattern for the main category, filled with Sellcate entities.
                vm.getMerchSellcate().observe(
                    this,
                    ApiObserver(onResponse = {
                        sellcatePopup.isFocusable=true
                        sellcatePopup.contentView.findViewById<RecyclerView>(R.id.recycler).run {
                            layoutManager = LinearLayoutManager(this@ShopAuthAct)
                            addItemDecoration(
                                DividerItemDecoration(
                                    this@ShopAuthAct,
                                    LinearLayoutManager.VERTICAL
                                )
                            )
                            adapter = ListPopupAdapter().also {adapter ->
                                adapter.setList(it.list)
                                adapter.setOnItemClickListener { _, _, pos ->
                                    this@ShopAuthAct.findViewById<TextView>(R.id.shopmain).run {
                                        text = "${it.list[pos].name} >"
                                        // The stored Sellcate supplies sellid in the step2 call.
                                        tag = it.list[pos]
                                    }
                                    sellcatePopup.dismiss()
                                }
                            }
                        }
                        isDimmed(true)
                        sellcatePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0)
                    })
                )
            }else{
                isDimmed(true)
                sellcatePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0)
            }
        } else if (v == findViewById<Button>(R.id.next)) {
            // Checks run in a fixed order, and the first failing one shows its toast and stops the
            // submit. Selections come first, then name and ID number, then documents for the
            // chosen ownership, and last the agreement box.
            if (findViewById<TextView>(R.id.shoptype).tag == null) {
                Toast.makeText(this, "请选择店铺类型", Toast.LENGTH_SHORT).show()
                return
            }
            if (findViewById<TextView>(R.id.shopown).tag == null) {
                Toast.makeText(this, "请选择经营主体", Toast.LENGTH_SHORT).show()
                return
            }
            if (findViewById<TextView>(R.id.shopmain).tag == null) {
                Toast.makeText(this, "请选择主营类目", Toast.LENGTH_SHORT).show()
                return
            }
            // A null or whitespace-only entry counts as missing. The text is sent as typed,
            // without trimming.
            if (findViewById<EditText>(R.id.name).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show()
                return
            }
            if (findViewById<EditText>(R.id.idcard).text.isNullOrBlank()) {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show()
                return
            }
            // The cast holds because the shopown tag was checked for null above, and only Business
            // objects are written into it. If the name matches neither branch, no image is
            // required.
            when ((findViewById<TextView>(R.id.shopown).tag as Business).name) {
                "公司" -> {
                    if (findViewById<ImageView>(R.id.yy1).tag == null) {
                        Toast.makeText(this, "请上传营业执照", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (findViewById<ImageView>(R.id.yy2).tag == null) {
                        Toast.makeText(this, "请上传银行开户许可证", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                "个人" -> {
                    if (findViewById<ImageView>(R.id.sfz1).tag == null) {
                        Toast.makeText(this, "请上传身份证人像面", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (findViewById<ImageView>(R.id.sfz2).tag == null) {
                        Toast.makeText(this, "请上传身份证国徽面", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (findViewById<ImageView>(R.id.sfz3).tag == null) {
                        Toast.makeText(this, "请上传手持身份证照", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
            }
            // The agreement is checked only after every other field, so its toast shows only when
            // all else is filled.
            if (!findViewById<CheckBox>(R.id.cb_agreement).isChecked){
                Toast.makeText(this, "请先同意协议", Toast.LENGTH_SHORT).show()
                return
            }
            // Each image argument is its tag's toString, or an empty string when no upload was
            // made. A company submission therefore sends empty strings for the three sfz slots,
            // and a personal one for yy1 and yy2.
            vm.step2(
                id = id,
                categoryid = (findViewById<TextView>(R.id.shoptype).tag as Category).id.toString(),
                businessid = (findViewById<TextView>(R.id.shopown).tag as Business).id.toString(),
                sellid = (findViewById<TextView>(R.id.shopmain).tag as Sellcate).id.toString(),
                realname = findViewById<EditText>(R.id.name).text.toString(),
                idcard = findViewById<EditText>(R.id.idcard).text.toString(),
                idcard_front = findViewById<ImageView>(R.id.sfz1).tag?.toString() ?: "",
                idcard_back = findViewById<ImageView>(R.id.sfz2).tag?.toString() ?: "",
                idcard_hold = findViewById<ImageView>(R.id.sfz3).tag?.toString() ?: "",
                business_license = findViewById<ImageView>(R.id.yy1).tag?.toString() ?: "",
                bank_account = findViewById<ImageView>(R.id.yy2).tag?.toString() ?: ""
            ).observe(
                this,
                ApiObserver(
                    onResponse = {
                        isDimmed(true)
                        refreshBondList()
                        bondPopup.showAtLocation(findViewById<Button>(R.id.next), Gravity.BOTTOM, 0, 0)
                    }
                )
            )
        }
    }

    /**
     * Opens the gallery for a single image with compression enabled, then uploads the picked file.
     * Cancelling does nothing, and the slot keeps its previous tag and picture.
     */
    private fun takePhoto(v: ImageView) {
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine()).maxSelectNum(1).isCompress(true)
            .setPictureStyle(
                PictureUtil.getStyle(this)
            )
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onCancel() {}

                override fun onResult(result: MutableList<LocalMedia?>) {
                    // Prefers the compressed file, then the real path, then the Android Q copy
                    // path. If all three are null, nothing is uploaded and the slot stays
                    // unchanged.
                    val compressPath =
                        result[0]?.compressPath ?: result[0]?.realPath ?: result[0]?.androidQToPath
                    if (compressPath != null) {
                        // The file is sent as a multipart part under the form field "file", using
                        // its own file name.
                        val part = MultipartBody.Part.createFormData(
                            "file",
                            File(compressPath).name,
                            File(compressPath).asRequestBody("multipart/form-data".toMediaTypeOrNull())
                        )
                        // The upload result becomes both the slot's tag and the Glide load source.
                        // The later step2 call sends that same value's toString as the document
                        // reference.
                        vm.upload(part).observe(
                            this@ShopAuthAct,
                            ApiObserver(onResponse = {
                                v.tag = it
                                Glide.with(this@ShopAuthAct).load(it).centerCrop().into(v)
                            })
                        )
                    }
                }
            })
    }

    /**
     * Read from the launching intent on every access, and null if the extra was absent. It is
     * forwarded to step2 and to BondAct.
     */
    private val id get() = intent.getStringExtra("id")

    /**
     * Inflated on first use. PopupWindow starts non-focusable here, so onClick can treat
     * focusability as its "list already loaded" marker.
     */
    private val businessPopup by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            contentView = layoutInflater.inflate(R.layout.layout_open_select, null)
            setOnDismissListener {
                isDimmed(false)
            }

        }
    }

    /**
     * Built like the business popup and on the same layout, but with its own recycler, filled by
     * the store type branch.
     */
    private val categoryPopup by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            contentView = layoutInflater.inflate(R.layout.layout_open_select, null)
            setOnDismissListener {
                isDimmed(false)
            }
        }
    }

    /**
     * A third copy of the same setup for the main category list.
     */
    private val sellcatePopup by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            contentView = layoutInflater.inflate(R.layout.layout_open_select, null)
            setOnDismissListener {
                isDimmed(false)
            }
        }
    }

    /**
     * Created eagerly so refreshBondList can replace its data before the popup is first built. The
     * popup binds this same instance.
     */
    private val bondAdapter = ListPopupAdapter()
    /**
     * Unlike the three selectors, this popup is made focusable and fully wired when first created.
     * Its content comes only from refreshBondList, not from a request.
     */
    private val bondPopup by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable=true
            contentView = layoutInflater.inflate(R.layout.layout_open_select, null)
            contentView.findViewById<TextView>(R.id.title).run {
                visibility = View.VISIBLE
                text = "请缴纳保证金"
            }
            contentView.findViewById<RecyclerView>(R.id.recycler).run {
                layoutManager = LinearLayoutManager(this@ShopAuthAct)
                addItemDecoration(
                    DividerItemDecoration(
                        this@ShopAuthAct,
                        LinearLayoutManager.VERTICAL
                    )
                )
                adapter = bondAdapter

                // Passes the tapped amount string and the intent id to BondAct. It then closes the
                // popup, firing its dismiss listener, and finishes this screen.
                bondAdapter.setOnItemClickListener { _, _, pos ->
                    startActivity<BondAct>(
                        "bond" to bondAdapter.data[pos],
                        "id" to this@ShopAuthAct.id
                    )
                    dismiss()
                    finish()
                }
            }
            setOnDismissListener {
                isDimmed(false)
            }
        }
    }

    // Called each time before the deposit popup is shown, so the amounts follow the store type
    // selected at that moment. The cast holds because the popup is only shown after "next" has
    // checked that the type tag is set.
    private fun refreshBondList() {
        // Maps the category id to deposit amounts. For example, id 3 offers "10000", "20000" and
        // "50000", while an id such as 7 falls to the else list of four amounts.
        when ((findViewById<TextView>(R.id.shoptype).tag as Category).id) {
            1 -> bondAdapter.setList(
                arrayListOf(
                    "5000",
                )
            )
            2 -> bondAdapter.setList(
                arrayListOf(
                    "10000",
                )
            )
            3 -> bondAdapter.setList(
                arrayListOf(
                    "10000",
                    "20000",
                    "50000"
                )
            )
            else -> bondAdapter.setList(
                arrayListOf(
                    "20000",
                    "50000",
                    "100000",
                    "200000"
                )
            )
        }
    }
}
