/*
 * Screen for creating or editing a shop product. The "opt" intent extra picks the mode, and in
 * edit mode subscribe loads the product's detail through ProductVm and fills the form from it.
 * Product photos are held as URL strings in photoAdapter, with a "default" entry acting as the add
 * tile. Photos can be reordered by long-press drag, and each picked image is uploaded through
 * AppData.vm. On submit, onClick checks the fields in a fixed order, copies them into good, and
 * then calls addGood or updateGood. The warehouse preselection waits for two asynchronous loads,
 * which the match counter tracks.
 */
package com.norrefen.livemall.activity.shop

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norrefen.livemall.AppData
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.ListPopupAdapter
import com.norrefen.livemall.adapter.shop.CategoryAdapter
import com.norrefen.livemall.adapter.shop.CategoryAdapter3
import com.norrefen.livemall.adapter.shop.PhotoAdapter2
import com.norrefen.livemall.adapter.shop.WarehouseAdapter
import com.norrefen.livemall.entity.shop.Category
import com.norrefen.livemall.entity.shop.Good
import com.norrefen.livemall.entity.shop.ListData
import com.norrefen.livemall.entity.shop.Warehouse
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.util.StringUtil
import com.norrefen.livemall.viewmodel.shop.ProductVm
import com.norrefen.livemall.widget.GridItemDecoration
import com.norrefen.livemall.widget.swipe.SwipeAdapter
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener

import java.util.ArrayList
import java.util.Collections

import kotlinx.android.synthetic.main.activity_product_edit.*
import kotlinx.coroutines.launch

import org.jetbrains.anko.dip

class ProductEditActivity2 : BaseActivity(), View.OnClickListener {

    private var mAdapter: SwipeAdapter? = null
    val vm by lazy {
        ViewModelProvider(this).get(ProductVm::class.java)
    }
    lateinit var childTitle: TextView
    /**
     * Read from the intent on every access. "add" gives the new-product title and submits through
     * addGood. "edit" also triggers the detail load in subscribe. Any value other than "add"
     * submits through updateGood.
     */
    val opt: String?
        get() = intent.getStringExtra("opt")
    /**
     * Read from the intent on every access. In edit mode it must be present, because subscribe
     * dereferences it with !!.
     */
    private val product: Good?
        get() = intent.getParcelableExtra("product")
    var mDataList = ArrayList<String>()
    /**
     * Holds uploaded image URLs plus the string "default", which marks the add-photo tile. The
     * submit check and fixAdapter both look for that exact string.
     */
    val photoAdapter = PhotoAdapter2()
    /**
     * Shows the chosen warehouses in the on-screen list. It receives selectList in setWarehouse.
     */
    val warehouseAdapter2 = WarehouseAdapter(false)
    val typeAdapter = ListPopupAdapter()
    private val typeSelector by lazy {
        createTypeSelector(this)
    }
    /**
     * Backs the warehouse selector popup. It is filled with every warehouse returned by
     * getWarehouse in subscribe.
     */
    val warehouseAdapter = WarehouseAdapter(true)
    /**
     * Warehouses matched from good.warehouse ids. setWarehouse shares this list with both
     * warehouse adapters, and the update callback reads its first element's name.
     */
    val selectList = arrayListOf<Warehouse>()
    private val warehouseSelector by lazy {
        createWarehouseSelector(this)
    }
    private val materialAdapter = ListPopupAdapter()
    /**
     * Popup with a divided vertical list bound to materialAdapter. It is outside-touchable and
     * focusable, so a tap outside dismisses it. onCreate forces it to be built early.
     */
    private val materialSelector by lazy {
        PopupWindow(this).apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            isOutsideTouchable = true
            isFocusable = true
            contentView = layoutInflater.inflate(R.layout.layout_open_select, null).run {
                findViewById<RecyclerView>(R.id.rv).run {
                    layoutManager = LinearLayoutManager(this@ProductEditActivity2)
                    addItemDecoration(
                        DividerItemDecoration(
                            this@ProductEditActivity2,
                            DividerItemDecoration.VERTICAL
                        )
                    )
                    adapter = materialAdapter
                }
                this
            }
        }
    }
    val categoryAdapter = CategoryAdapter()
    private val categorySelector by lazy {
        createCategorySelector(this)
    }
    val childCategoryAdapter = CategoryAdapter3()
    val childCategorySelector by lazy {
        createCategorySelector2(this)
    }

    val delayAdapter = ListPopupAdapter()
    private val delaySelector by lazy {
        createDelaySelector(this)
    }
    val stateAdapter = ListPopupAdapter()
    private val stateSelector by lazy {
        createStateSelector(this)
    }
    /**
     * Counts finished asynchronous loads. Both the detail response and the warehouse-list response
     * increment it, and setWarehouse only acts once it reaches 2. That way the preselection runs
     * after whichever of the two arrives last.
     */
    @Volatile
    private var match = 0
    /**
     * The three option lists are shaped for a three-level linked picker: options2Items[i] lists
     * the second level under options1Items[i], and options3Items[i][j] lists the third level under
     * that.
     */
    lateinit var pvOptions: OptionsPickerView<String>
    val options1Items = ArrayList<String>()
    val options2Items = ArrayList<List<String>>()
    val options3Items = ArrayList<List<List<String>>>()
    /**
     * Built lazily, the first time a start or end time field is tapped.
     */
    private val pvTime: TimePickerView by lazy {
        createPvTime(this)
    }

    /**
     * Keeps the add tile only while the list is short. The size count includes the tile itself.
     * For example, with 6 photos plus the tile the size is 7, so the tile is removed. With 4
     * photos and no tile the size is 4, so the tile is appended at the end.
     */
    fun fixAdapter() {
        if (photoAdapter.data.size < 7) {
            if (!photoAdapter.data.contains("default")) {
                photoAdapter.addData("default")
            }
        } else {
            photoAdapter.remove("default")
        }
    }

    /**
     * Needs both the warehouse list and the product detail, so it does nothing until match reaches
     * 2. It splits good.warehouse on commas and converts each id to Int. A non-numeric id throws
     * NumberFormatException. For example, "3,7" adds the loaded warehouses whose ids are 3 and 7.
     * A null warehouse string adds nothing, but the (possibly empty) list is still handed to both
     * adapters.
     */
    private fun setWarehouse() {
        if (match >= 2) {
            good.warehouse?.split(",")?.forEach { warehouseID ->
                warehouseAdapter.data.forEach {
                    if (warehouseID.toInt() == it.id) {
                        selectList.add(it)
                    }
                }
            }
            warehouseAdapter.selected = selectList
            warehouseAdapter2.setList(selectList)
        }
    }

    /**
     * The order matters here. Lists and adapters are set up first, then the lazy popups are
     * forced, subscribe starts the network loads, click listeners are wired, and finally the
     * picker data is loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_edit)
        mAdapter = SwipeAdapter(this)
        mAdapter!!.notifyDataSetChanged(mDataList)
        subject.text = if (opt == "add") "新建产品" else "修改产品"
        back.setOnClickListener(this)
        photo2.layoutManager=GridLayoutManager(this,3)
        photo2.addItemDecoration(
            GridItemDecoration.Builder(this)
                .size(dip(16))
                .build()
        )
        photo2.adapter = photoAdapter
        // The placeholder is added first, so an empty product starts with just the add tile.
        photoAdapter.addData("default")
        photoAdapter.addChildClickViewIds(R.id.thumb2, R.id.delete)
        // The delete button removes the photo at its position, and fixAdapter then restores the
        // add tile if needed. Tapping a thumbnail (including the tile) opens the gallery for a
        // single compressed image, cropped to a 1:1 square.
        photoAdapter.setOnItemChildClickListener { adapter, view, position ->
            if(view.id==R.id.delete){
                photoAdapter.removeAt(position)
            }
            fixAdapter()
            if(view.id==R.id.thumb2){
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .isCompress(true)
                    .isEnableCrop(true)
                    .withAspectRatio(1,1)
                    .setPictureStyle(PictureUtil.getStyle(this))
                    .forResult(object:OnResultCallbackListener<LocalMedia>{
                        override fun onResult(result: MutableList<LocalMedia>?) {
                            // Each picked image is uploaded on its own. The position captured at
                            // tap time is reused for the insert once the upload responds.
                            result?.forEach { localMedia ->
                                AppData.vm!!.upload(this@ProductEditActivity2,localMedia.realPath)
                                    .observe(this@ProductEditActivity2, ApiObserver {
                                        // The uploaded URL is inserted at the tapped position.
                                        // Tapping the placeholder therefore puts the new photo in
                                        // front of it and shifts the placeholder right. fixAdapter
                                        // then runs after this insert.
                                        photoAdapter.addData(position, it)
                                        fixAdapter()
                                    })
                            }
                        }

                        override fun onCancel() {
                        }

                    })
            }
        }
        // Long-press drag reorders photos. onItemMove keeps photoAdapter.data in step with the
        // visual order, so getUrlString on submit follows the dragged order.
        photo2.setLongPressDragEnabled(true)
        photo2.setOnItemMoveListener(object :OnItemMoveListener{
            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {

            }

            override fun onItemMove(
                srcHolder: RecyclerView.ViewHolder?,
                targetHolder: RecyclerView.ViewHolder?
            ): Boolean {
                // A move between holders of different view types is refused, and the list stays as
                // it was.
                if (srcHolder!!.itemViewType != targetHolder!!.itemViewType) {
                    return false
                } else {
                    try {
                        // Adapter positions include any header rows, so the header count is
                        // subtracted to get indexes into photoAdapter.data.
                        val fromPosition: Int = srcHolder.getAdapterPosition()-photo2.headerCount
                        val toPosition: Int = targetHolder.getAdapterPosition()-photo2.headerCount
                        println("fromPosition->$fromPosition--toPosition->$toPosition")
                        // Repeated neighbour swaps shift the items between the two positions by
                        // one place. For example, moving from 1 to 3 swaps (1,2) and then (2,3).
                        // The item ends at index 3, and the old items at 2 and 3 move down to 1
                        // and 2.
                        if (fromPosition < toPosition) {
                            // 向后拖动，逐个与后一项交换
                            for (i in fromPosition until toPosition) {
                                Collections.swap(photoAdapter.data, i, i + 1)
                            }
                        } else {
                            // 向前拖动，逐个与前一项交换
                            for (i in fromPosition downTo toPosition + 1) {
                                Collections.swap(photoAdapter.data, i, i - 1)
                            }
                        }
                        // A single move notification matches the shifted data, so the list
                        // animates one item rather than rebinding everything.
                        photoAdapter.notifyItemMoved(fromPosition, toPosition)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                // Returns true even when the swap threw and was caught.
                return true
                }
            }

        })
        warehouse.layoutManager=LinearLayoutManager(this)
        warehouse.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            ).apply {
                setDrawable(getDrawable(R.drawable.ic_vertical_decoration)!!)
            }
        )
        warehouse.adapter=warehouseAdapter2
        // These bare references force the lazy popups to be built now, which inflates their
        // layouts and attaches their adapters. The delay, state and child-category selectors stay
        // lazy until first use.
        typeSelector
        warehouseSelector
        materialSelector
        categorySelector
        subscribe()
        cancel.setOnClickListener(this)
        operate.setOnClickListener(this)
        type.setOnClickListener(this)
        category.setOnClickListener(this)
        material.setOnClickListener(this)
        add.setOnClickListener(this)
        starttime.setOnClickListener(this)
        endtime.setOnClickListener(this)
        origin.setOnClickListener(this)
        thumb.setOnClickListener(this)
        statetext.setOnClickListener(this)
        // Checking the joint-purchase switch reveals the share-count input, which submit then
        // requires for non-auction products.
        chipped.setOnCheckedChangeListener{ buttonView, isChecked ->
            chipped_num.visibility = if(isChecked) View.VISIBLE else View.GONE
        }
        shipping.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // A checked switch means free shipping, so the postage input is hidden. Submit
                // then sends an empty expressprice.
                express.visibility = if(!isChecked) View.VISIBLE else View.GONE
            }

        })
        initPicker()
    }

    /**
     * Runs initPickerData in lifecycleScope, so the work is cancelled if the activity is
     * destroyed.
     */
    private fun initPicker() {
        lifecycleScope.launch {
            initPickerData(this@ProductEditActivity2)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            back, cancel -> finish()
            operate -> {
                // Checks run in a fixed order. The first failing field shows a toast and returns,
                // so nothing is changed on good and nothing is sent.
                if (type.text.isEmpty()) {
                    Toast.makeText(this, "请选择产品类型", Toast.LENGTH_SHORT).show()
                    return
                }
                if (category.text.isEmpty()) {
                    Toast.makeText(this, "请选择产品分类", Toast.LENGTH_SHORT).show()
                    return
                }
                if (material.text.isEmpty()) {
                    Toast.makeText(this, "请填写产品材质", Toast.LENGTH_SHORT).show()
                    return
                }
                // Material and origin are rejected when StringUtil.HasDigit reports a digit in
                // them.
                if(StringUtil.HasDigit(material.text.toString())){
                    Toast.makeText(this, "产品材质不能包含数字", Toast.LENGTH_SHORT).show()
                    return
                }
                if (origin.text.isBlank()) {
                    Toast.makeText(this, "请填写产品产地", Toast.LENGTH_SHORT).show()
                    return
                }
                if(StringUtil.HasDigit(origin.text.toString())){
                    Toast.makeText(this, "产品产地不能包含数字", Toast.LENGTH_SHORT).show()
                    return
                }
                if (specification.text.isBlank()) {
                    Toast.makeText(this, "请填写产品规格", Toast.LENGTH_SHORT).show()
                    return
                }
                if (name.text.isBlank()) {
                    Toast.makeText(this, "请填写产品标题", Toast.LENGTH_SHORT).show()
                    return
                }
                if (description.text.isBlank()) {
                    Toast.makeText(this, "请填写产品描述", Toast.LENGTH_SHORT).show()
                    return
                }
                // image.tag holds the thumbnail URL. It is set after a thumbnail upload or from
                // the loaded detail, and null means no thumbnail yet.
                if (image.tag == null) {
                    Toast.makeText(this, "请上传产品缩略图", Toast.LENGTH_SHORT).show()
                    return
                }
                // all() is also true on an empty list, so both "only the add tile" and "no entries
                // at all" count as having no photos.
                if (photoAdapter.data.all { it == "default" }) {
                    Toast.makeText(this, "请上传产品图片", Toast.LENGTH_SHORT).show()
                    return
                }
                if(stock.text.isBlank()){
                    Toast.makeText(this, "请填写产品库存", Toast.LENGTH_SHORT).show()
                    return
                }
                if(warehouseAdapter2.data.isEmpty()){
                    Toast.makeText(this, "请选择产品库", Toast.LENGTH_SHORT).show()
                    return
                }
                if(!shipping.isChecked&&expressprice.text.isBlank()){
                    Toast.makeText(this, "请填写邮费", Toast.LENGTH_SHORT).show()
                    return
                }
                // good.type 0 takes the fixed-price branch. Any other value requires the auction
                // fields instead.
                if(good.type != 0){
                    if(startprice.text.isBlank()){
                        Toast.makeText(this, "请填写产品底价", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if(marketprice2.text.isBlank()){
                        Toast.makeText(this, "请填写市场估价", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if(stepprice.text.isBlank()){
                        Toast.makeText(this, "请填写产品加价幅度", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if(starttime.text.isBlank()){
                        Toast.makeText(this, "请选择竞拍起始时间", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if(endtime.text.isBlank()){
                        Toast.makeText(this, "请选择竞拍结束时间", Toast.LENGTH_SHORT).show()
                        return
                    }
                }else{
                    if(price.text.isBlank()){
                        Toast.makeText(this, "请填写产品价格", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if(marketprice.text.isBlank()){
                        Toast.makeText(this, "请填写市场估价", Toast.LENGTH_SHORT).show()
                        return
                    }
                    if(chipped.isChecked){
                        if(num.text.isBlank()){
                            Toast.makeText(this, "请填写合买份数", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                }
                // AppData.user must be non-null here. The stock text must parse as an Int,
                // otherwise toInt throws.
                good.mer_id=AppData.user!!.myShopId
                good.place=origin.text.toString()
                good.spec=specification.text.toString()
                good.material=material.text.toString()
                good.weight=weight.text.toString()
                good.title=name.text.toString()
                good.description=description.text.toString()
                good.thumb=image.tag.toString()
                good.thumbs=photoAdapter.getUrlString()
                good.stock=stock.text.toString().toInt()
                good.warehouse=warehouseAdapter2.getDataString()
                good.freeshipping=if(shipping.isChecked) 1 else 0
                good.expressprice=if(!shipping.isChecked) expressprice.text.toString() else ""
                // For fixed-price products the auction fields are cleared to empty strings. The
                // joint-purchase fields are "1", the price and the share count when the switch is
                // checked, and empty strings otherwise.
                if(good.type == 0){
                    good.productprice=price.text.toString()
                    good.marketprice=marketprice.text.toString()

                    //不是拍卖   下面字段没有
                    good.startprice=""
                    good.stepprice=""
                    good.auction_start_time=""
                    good.auction_end_time=""

                    //是否合买
                    good.ischipped = if(chipped.isChecked) "1" else ""
                    good.chipped_price=if(chipped.isChecked) price.text.toString() else ""
                    good.chipped_num=if(chipped.isChecked) num.text.toString() else ""
                }else{
                    // For auctions, productprice reuses the starting price, and delaytime is
                    // always sent as "300".
                    good.productprice=startprice.text.toString()
                    good.marketprice=marketprice2.text.toString()
                    good.startprice=startprice.text.toString()
                    good.stepprice=stepprice.text.toString()
                    good.auction_start_time=starttime.text.toString()
                    good.auction_end_time=endtime.text.toString()
                    good.delaytime = "300"
                }
                // When adding, the screen simply closes after success. When updating,
                // warehouse_str is set to the first selected warehouse's name, and good is
                // returned as the "product" extra with RESULT_OK.
                if(opt=="add") {
                    vm.addGood(good).observe(this, ApiObserver {
                            finish()
                    })
                }else{
                    vm.updateGood(good).observe(this, ApiObserver {
                        good.warehouse_str=selectList[0].name
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("product",good)
                        })
                        finish()
                    })
                }
            }
            // Each selector hides the keyboard, dims the window and shows its popup anchored to
            // the bottom of the screen.
            type -> {
                hideSoft()
                isDimmed(true)
                typeSelector.showAtLocation(type, Gravity.BOTTOM, 0, 0)
            }
            category -> {
                hideSoft()
                isDimmed(true)
                categorySelector.showAtLocation(category, Gravity.BOTTOM, 0, 0)
            }
            add -> {
                hideSoft()
                isDimmed(true)
                warehouseSelector.showAtLocation(add, Gravity.BOTTOM, 0, 0)
            }
            statetext -> {
                hideSoft()
                isDimmed(true)
                stateSelector.showAtLocation(statetext, Gravity.BOTTOM, 0, 0)
            }
            starttime,endtime->{
                hideSoft()
                // The tapped view is passed to show, so the picker's selection callback can tell
                // whether the start or the end field asked.
                pvTime.show(v)

            }
            // The thumbnail upload stores the returned URL in image.tag, which the submit check
            // reads, and shows it center-cropped.
            thumb->{
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .isCompress(true)
                    .isEnableCrop(true)
                    .withAspectRatio(1,1)
                    .setPictureStyle(PictureUtil.getStyle(this))
                    .forResult(object:OnResultCallbackListener<LocalMedia>{
                        override fun onResult(result: MutableList<LocalMedia>?) {
                            result?.forEach { localMedia ->
                                AppData.vm!!.upload(this@ProductEditActivity2,localMedia.realPath)
                                    .observe(this@ProductEditActivity2, ApiObserver {
                                        image.tag=it
                                        Glide.with(this@ProductEditActivity2)
                                            .load(it)
                                            .centerCrop()
                                            .into(image)
                                    })
                            }
                        }

                        override fun onCancel() {
                        }
                    })
            }
        }
    }

    /**
     * Starts as Good.tempGood. In edit mode the detail response replaces it, and submit writes
     * every form value into whichever object it holds.
     */
    var good: Good = Good.tempGood
    /**
     * Always shows the submit button and loads categories and warehouses. Only in "edit" mode does
     * it also load the product detail.
     */
    override fun subscribe() {
        operate.visibility = View.VISIBLE
        operate.text = "提交"
        if(opt=="edit"){
            sn.visibility=View.VISIBLE
            line3.visibility=View.VISIBLE
            tv6.visibility=View.VISIBLE
            vm.getGoodDetail(product!!.id).observe(this, ApiObserver<Good> {
                good = it
                // warehouse_str and catename come from the product passed in the intent, not from
                // the detail response.
                good.warehouse_str = product!!.warehouse_str
                good.catename = product!!.catename
                // good.type is used as an index into typeAdapter.data, so that list must already
                // hold an entry at that index when the response arrives.
                type.text = typeAdapter.data[good.type].toString()
                statelabel.visibility=View.VISIBLE
                statetext.visibility=View.VISIBLE
                category.text = good.catename
                origin.setText(good.place)
                specification.setText(good.spec)
                material.setText(good.material)
                weight.setText(good.weight)
                name.setText(good.title)
                description.setText(good.description)
                image.tag=good.thumb
                Glide.with(this)
                    .load(good.thumb)
                    .centerCrop()
                    .into(image)
                good.thumbs?.let {
                    if(it.isNotBlank()){
                        // The stored comma-separated URLs go in at index 0, ahead of the add tile,
                        // and fixAdapter then applies the size limit.
                        photoAdapter.addData(0,it.split(","))
                        fixAdapter()
                    }
                }
                sn.text = good.sn
                stock.setText(good.stock.toString())
                price.setText(good.productprice ?:"")
                marketprice.setText(good.marketprice ?: "")
                marketprice2.setText(good.marketprice ?: "")
                startprice.setText(good.startprice ?: "")
                stepprice.setText(good.stepprice ?: "")
                starttime.setText(good.auction_start_time_str ?: "")
                endtime.setText(good.auction_end_time_str ?: "")
                // State 0 shows the off-shelf label, and any other state shows the on-shelf label.
                statetext.text=if(good.state==0) "下架" else "上架"
                shipping.isChecked=good.freeshipping==1
                expressprice.setText(good.expressprice)
                chipped.isChecked=good.ischipped=="1"
                num.setText(good.chipped_num)

                // Type 0 shows the fixed-price section and type 1 the auction section. Any other
                // value hides both.
                normal.visibility=if(good.type==0) View.VISIBLE else View.GONE
                special.visibility=if(good.type==1) View.VISIBLE else View.GONE
                // The detail response counts as one of the two loads setWarehouse waits for.
                match++
                setWarehouse()
            })
        }
        vm.getCategory().observe(this, ApiObserver<ListData<Category>> {
            // Fills the category selector's list. It does not touch the category text already
            // shown in edit mode.
            categoryAdapter.setList(it.list)
        })
        vm.getWarehouse().observe(this, ApiObserver<ListData<Warehouse>> {
            // The warehouse list is the second load. If the detail already arrived (or in add mode
            // never will), setWarehouse runs only once match reaches 2.
            warehouseAdapter.setList(it.list)
            match++
            setWarehouse()
        })
    }
}
