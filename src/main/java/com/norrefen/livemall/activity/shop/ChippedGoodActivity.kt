/*
 * Runs a form for publishing an item with a name, one uploaded image, a material, a share count, a
 * total price and start and end times. Material and share count come from bottom popups, and the
 * times come from one shared picker. Editing the total or picking a count refills the average
 * field through calAvg. View tags carry the upload response and the picked dates until the release
 * tap checks them and calls vm.addGood. onCreate wires the listeners and then calls subscribe,
 * which fills the material popup from vm.meterial.
 */
package com.norrefen.livemall.activity.shop

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.ListPopupAdapter
import com.norrefen.livemall.entity.shop.Material
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.viewmodel.shop.ChippedVm
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ChippedGoodActivity: BaseActivity(), View.OnClickListener {

    /**
     * Scoped to this activity through ViewModelProvider, so the same ChippedVm backs both the
     * material list and the upload and submit calls.
     */
    private val vm by lazy {
        ViewModelProvider(this)[ChippedVm::class.java]
    }
    /**
     * Filled by subscribe from vm.meterial. The popup's click handler reads its rows back as
     * Material.
     */
    val materialAdapter = ListPopupAdapter()
    /**
     * Built on first tap. Being focusable and outside-touchable, it closes on a tap outside as
     * well as on a pick.
     */
    private val materialSelector by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true
            contentView = layoutInflater.inflate(R.layout.layout_open_select, null)
            contentView.findViewById<RecyclerView>(R.id.recycler).apply {
                layoutManager = LinearLayoutManager(this@ChippedGoodActivity)
                addItemDecoration(DividerItemDecoration(this@ChippedGoodActivity, DividerItemDecoration.VERTICAL))
                adapter = materialAdapter
            }
            // Only the picked row's name is kept, in the material field, and that text is what
            // addGood sends.
            materialAdapter.setOnItemClickListener { _, _, pos ->
                val item = materialAdapter.data[pos] as Material
                findViewById<EditText>(R.id.material).setText(item.name)
                dismiss()
            }
            // Clears the dimming that onClick turns on before showing. It runs on every dismiss,
            // whether from a pick or an outside tap.
            setOnDismissListener {
                isDimmed(false)
            }
        }
    }

    val numAdapter = ListPopupAdapter()
    /**
     * Height is half the screen, so a 1920 px tall display gives a 960 px popup.
     */
    private val numSelector by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = (resources.displayMetrics.heightPixels * 0.5).toInt()
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true
            contentView = layoutInflater.inflate(R.layout.layout_open_select, null)
            contentView.findViewById<RecyclerView>(R.id.recycler).apply {
                layoutManager = LinearLayoutManager(this@ChippedGoodActivity)
                addItemDecoration(DividerItemDecoration(this@ChippedGoodActivity, DividerItemDecoration.VERTICAL))
                adapter = numAdapter
            }
            // The list offers the strings "1" to "20". The adapter is filled once, when the popup
            // is first built.
            numAdapter.setList((1..20).map {
                "$it"
            })
            numAdapter.setOnItemClickListener { _, _, pos ->
                val item = numAdapter.data[pos] as String
                findViewById<EditText>(R.id.number).setText(item)
                // Recalculates only when a total is present, because calAvg reads the total. With
                // a blank total, the average is left as it was.
                val total = findViewById<EditText>(R.id.total)
                if (!total.text.isBlank()) {
                    calAvg()
                }
                dismiss()
            }
            setOnDismissListener {
                isDimmed(false)
            }
        }
    }

    /**
     * One picker serves both time fields. onClick passes the tapped view to show(v), and it comes
     * back as v to choose which field gets the formatted date.
     */
    private val pvTime by lazy {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            if (v == findViewById<TextView>(R.id.start)) {
                findViewById<TextView>(R.id.start).text = format.format(date)
            } else {
                findViewById<TextView>(R.id.end).text = format.format(date)
            }
            // The Date goes in the view's tag, and the release checks test that tag rather than
            // the text to know a time was picked.
            v.tag = date
        }).setType(booleanArrayOf(true, true, true, true, true, true)).build()
    }
    /**
     * HALF_EVEN sends ties to the even digit, so 0.125 formats as "0.12", not "0.13".
     */
    private val df = DecimalFormat("0.00").apply {
        roundingMode = RoundingMode.HALF_EVEN
    }

    /**
     * Fills the average field from total and number. With one share it shows total * 1.05, so 100
     * gives "105.00"; otherwise total / number, so 100 over 4 gives "25.00" and 10 over 3 gives
     * "3.33". A total that does not parse as a number, such as a lone ".", clears the average.
     */
    private fun calAvg() {
        val total = findViewById<EditText>(R.id.total).text.toString().toFloatOrNull() ?: run { findViewById<TextView>(R.id.average).text = ""; return }
        // toInt assumes the number field is filled. Both callers reach this only after the count
        // is set or checked as non-blank.
        if (findViewById<EditText>(R.id.number).text.toString().toInt() == 1) {
            // The total is a Float and 1.05 a Double, so the product is a Double before
            // formatting.
            val avg = total * 1.05
            findViewById<TextView>(R.id.average).text = df.format(avg)
        } else {
            val avg = findViewById<EditText>(R.id.number).text.toString().toInt()
            findViewById<TextView>(R.id.average).text = df.format(total / avg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_release_joint)
        findViewById<TextView>(R.id.subject).text = "\u53d1\u5e03\u5408\u4e70\u5546\u54c1"
        findViewById<FrameLayout>(R.id.back).setOnClickListener(this)
        findViewById<ImageView>(R.id.image).setOnClickListener(this)
        findViewById<EditText>(R.id.material).setOnClickListener(this)
        findViewById<EditText>(R.id.number).setOnClickListener(this)
        findViewById<TextView>(R.id.start).setOnClickListener(this)
        findViewById<TextView>(R.id.end).setOnClickListener(this)
        findViewById<TextView>(R.id.release).setOnClickListener(this)
        // Only the total is watched. Count changes reach calAvg through the number popup's click
        // handler, and a blank field on either side clears the average.
        findViewById<EditText>(R.id.total).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                if (findViewById<EditText>(R.id.number).text.isBlank() || findViewById<EditText>(R.id.total).text.isBlank()) {
                    findViewById<TextView>(R.id.average).text = ""
                } else {
                    calAvg()
                }
            }
        })
        subscribe()
    }

    override fun subscribe() {
        // On a response, the material popup's rows are replaced with it.list.
        vm.meterial.observe(this, ApiObserver {
            materialAdapter.setList(it.list)
        })
    }

    override fun onClick(v: View?) {
        // The clicked view is matched against each view looked up by id. Start and end share one
        // branch.
        when(v) {
            findViewById<FrameLayout>(R.id.back) -> {
                finish()
            }
            findViewById<ImageView>(R.id.image) -> {
                // Opens the gallery for a single compressed image.
                PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).imageEngine(GlideEngine.createGlideEngine()).maxSelectNum(1).isCompress(true).setPictureStyle(PictureUtil.getStyle(this)).forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>) {
                        // Prefers the compressed file, then realPath, then androidQToPath. A blank
                        // path uploads nothing.
                        val path = result[0]?.compressPath ?: (result[0]?.realPath ?: result[0]?.androidQToPath)
                        if (!path.isNullOrBlank()) {
                            // The loading mask is posted 100 ms late, so a quick reply clears the
                            // callback before it shows. Both the error and response handlers
                            // remove it and dismiss the mask.
                            val showMask = Runnable { loadingMask.show() }
                            findViewById<ImageView>(R.id.image).postDelayed(showMask, 100)

                            val file = File(path)
                            val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                            val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                            // On success, the response is stored in the image view's tag, and the
                            // release step sends it as img, so a failed upload leaves the tag
                            // unchanged.
                            vm.upload(part, "good").observe(this@ChippedGoodActivity, ApiObserver(onError = {
                                findViewById<ImageView>(R.id.image).removeCallbacks(showMask)
                                loadingMask.dismiss()
                            }, onResponse = {
                                findViewById<ImageView>(R.id.image).tag = it
                                GlideEngine.createGlideEngine().loadImage(this@ChippedGoodActivity, path, findViewById(R.id.image))
                                findViewById<ImageView>(R.id.image).removeCallbacks(showMask)
                                loadingMask.dismiss()
                            }))

                        }
                    }

                    // Cancelling leaves the image and its tag as they were.
                    override fun onCancel() {}

                })
            }
            findViewById<EditText>(R.id.material) -> {
                hideSoft()
                // Dims before showing. The popup's dismiss listener undoes it.
                isDimmed(true)
                materialSelector.showAtLocation(findViewById<EditText>(R.id.material), Gravity.BOTTOM, 0, 0)
            }
            findViewById<EditText>(R.id.number) -> {
                hideSoft()
                isDimmed(true)
                numSelector.showAtLocation(findViewById<EditText>(R.id.number), Gravity.BOTTOM, 0, 0)
            }
            findViewById<TextView>(R.id.start), findViewById<TextView>(R.id.end) -> {
                hideSoft()
                // The view is passed so the picker's callback knows which field to fill.
                pvTime.show(v)
            }
            findViewById<TextView>(R.id.release) -> {
                hideSoft()
                // The checks run in order and stop at the first missing field with a toast. Image
                // and times are judged by their tags, not by visible text.
                if (findViewById<EditText>(R.id.name).text.isBlank()) {
                    Toast.makeText(this, "\u8BF7\u8F93\u5165\u5546\u54C1\u540D\u79F0", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<ImageView>(R.id.image).tag == null) {
                    Toast.makeText(this, "\u8BF7\u4E0A\u4F20\u5546\u54C1\u56FE\u7247", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.material).text.isBlank()) {
                    Toast.makeText(this, "\u8BF7\u9009\u62E9\u5546\u54C1\u6750\u8D28", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.number).text.isBlank()) {
                    Toast.makeText(this, "\u8BF7\u9009\u62E9\u5408\u4E70\u4EFD\u6570", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<EditText>(R.id.total).text.isBlank()) {
                    Toast.makeText(this, "\u8BF7\u8F93\u5165\u5408\u4E70\u603B\u4EF7", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<TextView>(R.id.start).tag == null) {
                    Toast.makeText(this, "\u8BF7\u9009\u62E9\u5408\u4E70\u5F00\u59CB\u65F6\u95F4", Toast.LENGTH_SHORT).show()
                    return
                }
                if (findViewById<TextView>(R.id.end).tag == null) {
                    Toast.makeText(this, "\u8BF7\u9009\u62E9\u5408\u4E70\u7ED3\u675F\u65F6\u95F4", Toast.LENGTH_SHORT).show()
                    return
                }

                // The per-share price is sent as the displayed average text. The times are sent as
                // the formatted strings shown in their fields, not as the Date tags.
                vm.addGood(
                    name = findViewById<EditText>(R.id.name).text.toString(),
                    material = findViewById<EditText>(R.id.material).text.toString(),
                    chipped_num = findViewById<EditText>(R.id.number).text.toString(),
                    price = findViewById<EditText>(R.id.total).text.toString(),
                    chipped_price = findViewById<TextView>(R.id.average).text.toString(),
                    auction_start_time = findViewById<TextView>(R.id.start).text.toString(),
                    auction_end_time = findViewById<TextView>(R.id.end).text.toString(),
                    img = findViewById<ImageView>(R.id.image).tag.toString()
                ).observe(this, ApiObserver {
                    // On a successful response the activity shows a toast and closes.
                    Toast.makeText(this, "\u53D1\u5E03\u6210\u529F\uFF01", Toast.LENGTH_SHORT).show()
                    finish()
                })
            }
        }
    }
}
