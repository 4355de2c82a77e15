/*
 * Backs a screen where a shop owner creates or edits a product, either fixed-price (type 0) or
 * auction, including its photos, warehouses, shipping and price fields. onCreate builds the views,
 * builds the main popups eagerly and calls subscribe, which loads categories and warehouses and,
 * in edit mode, the product detail that fills the form. The detail and warehouse loads can finish
 * in either order, so each one bumps the shared counter match and calls setWarehouse, which only
 * acts once both have finished. On submit, onClick validates the form, copies every field into
 * good, and sends it through vm.addGood or vm.updateGood depending on the "opt" extra.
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
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.norrefen.livemall.AppData
import com.norrefen.livemall.BaseActivity
import com.norrefen.livemall.R
import com.norrefen.livemall.adapter.ListPopupAdapter
import com.norrefen.livemall.adapter.shop.CategoryAdapter
import com.norrefen.livemall.adapter.shop.CategoryAdapter3
import com.norrefen.livemall.adapter.shop.PhotoAdapter
import com.norrefen.livemall.adapter.shop.WarehouseAdapter
import com.norrefen.livemall.entity.shop.Good
import com.norrefen.livemall.entity.shop.Warehouse
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.util.PictureUtil
import com.norrefen.livemall.util.StringUtil
import com.norrefen.livemall.viewmodel.shop.ProductVm
import com.norrefen.livemall.widget.GridItemDecoration
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import kotlinx.coroutines.launch

import org.jetbrains.anko.dip

class ProductEditActivity : BaseActivity(), View.OnClickListener{

  lateinit var childTitle: TextView

  /**
   * Fetched through ViewModelProvider on first use, so the ViewModel is scoped to this activity
   * and created only when subscribe first touches it.
   */
  val vm by lazy {
    ViewModelProvider(this).get(ProductVm::class.java)
  }

  /**
   * Holds photo URLs plus one null entry, which stands for the add-photo cell; fixAdapter decides
   * whether that null entry is present.
   */
  val photoAdapter = PhotoAdapter()
  /**
   * Lists the warehouses chosen for this product on the page itself, while warehouseAdapter below
   * (built with true) backs the selection popup.
   */
  val warehouseAdapter2 = WarehouseAdapter(false)

  /**
   * subscribe reads its data by good.type as an index, so entry positions must line up with type
   * codes.
   */
  val typeAdapter = ListPopupAdapter()
  private val typeSelector by lazy { createTypeSelector(this) }
  val warehouseAdapter = WarehouseAdapter(true)
  /**
   * This same list instance becomes warehouseAdapter.selected and feeds warehouseAdapter2 in
   * setWarehouse, and the update callback reads its first element.
   */
  val selectList : ArrayList<Warehouse> = ArrayList()
  private val warehouseSelector by lazy { createWarehouseSelector(this) }
  private val materialAdapter = ListPopupAdapter()

  /**
   * Full-width popup with a divided vertical list bound to materialAdapter; focusable and
   * touchable outside, so a tap outside dismisses it.
   */
  private val materialSelector by lazy {
    PopupWindow(this).apply {
      width = ViewGroup.LayoutParams.MATCH_PARENT
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      setBackgroundDrawable(ColorDrawable(Color.WHITE))
      isOutsideTouchable = true
      isFocusable = true
      contentView = layoutInflater.inflate(R.layout.layout_open_select, null)
      val list = contentView.findViewById<RecyclerView>(R.id.list)
      list.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@ProductEditActivity)
      list.addItemDecoration(DividerItemDecoration(this@ProductEditActivity, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL))
      list.adapter = materialAdapter
    }
  }
  val categoryAdapter = CategoryAdapter()
  private val categorySelector by lazy { createCategorySelector(this) }
  val childCategoryAdapter = CategoryAdapter3()
  val childCategorySelector by lazy { createCategorySelector2(this) }
  val delayAdapter = ListPopupAdapter()
  private val delaySelector by lazy { createDelaySelector(this) }
  val stateAdapter = ListPopupAdapter()
  private val stateSelector by lazy { createStateSelector(this) }
  /**
   * Built on the first tap of either auction time field, not in onCreate.
   */
  private val pvTime by lazy {
    createPvTime(this)
  }

  /**
   * "add" creates on submit; any other value takes the update path, but only "edit" loads the
   * existing product in subscribe.
   */
  fun getOpt() = intent.getStringExtra("opt")
  /**
   * The return type is non-null, so this is only usable when the caller put a "product" parcelable
   * extra, which edit mode relies on.
   */
  private fun getProduct() : Good = intent.getParcelableExtra("product")
  /**
   * Starts as Good.tempGood and is replaced by the fetched detail in edit mode; submit writes into
   * whichever object this refers to at that moment.
   */
  var good : Good = Good.tempGood

  /**
   * Runs initPickerAction in lifecycleScope, so the work is cancelled if the activity is destroyed
   * before it finishes.
   */
  private fun initPicker(){
    lifecycleScope.launch{
      initPickerAction(this@ProductEditActivity)
    }
  }

  lateinit var pvOptions: OptionsPickerView<String>
  /**
   * Linked picker data in three levels: options2Items[i] holds the second-level entries under
   * first-level i, and options3Items[i][j] the third-level entries under those.
   */
  val options1Items = ArrayList<String>()
  val options2Items = ArrayList<List<String>>()
  val options3Items = ArrayList<List<List<String>>>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_product_edit)
    findViewById<TextView>(R.id.subject).text = if(getOpt()=="add") "新建产品" else "修改产品"
    findViewById<FrameLayout>(R.id.back).setOnClickListener(this)
    // Three-column photo grid with 16dp gaps between cells.
    findViewById<SwipeRecyclerView>(R.id.photo2).layoutManager= androidx.recyclerview.widget.GridLayoutManager(this@ProductEditActivity,3)
    findViewById<SwipeRecyclerView>(R.id.photo2).addItemDecoration(GridItemDecoration.Builder(this@ProductEditActivity).size(dip(16)).build())
    findViewById<SwipeRecyclerView>(R.id.photo2).adapter = photoAdapter
    // Seeds the grid with only the null add-photo entry, so an empty form still shows one cell to
    // tap.
    photoAdapter.addData(null)
    photoAdapter.addChildClickViewIds(R.id.delete, R.id.image, R.id.addphoto)
    photoAdapter.setOnItemChildClickListener(PhotoItemChildClickListener(this@ProductEditActivity))
    findViewById<RecyclerView>(R.id.warehouse).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@ProductEditActivity)

    val decoration = androidx.recyclerview.widget.DividerItemDecoration(this@ProductEditActivity, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL)
    decoration.setDrawable(getDrawable(R.drawable.ic_vertical_decoration))
    findViewById<RecyclerView>(R.id.warehouse).addItemDecoration(decoration)
    findViewById<RecyclerView>(R.id.warehouse).adapter = warehouseAdapter2
    // Reading these lazy properties builds their popups now; the delay, state, child-category and
    // time pickers stay unbuilt until first used.
    typeSelector
    warehouseSelector
    materialSelector
    categorySelector
    // Must follow the view setup above, because its callbacks write straight into these views and
    // adapters.
    subscribe()
    findViewById<TextView>(R.id.cancel).setOnClickListener(this)
    findViewById<TextView>(R.id.operate).setOnClickListener(this)
    findViewById<TextView>(R.id.type).setOnClickListener(this)

    findViewById<TextView>(R.id.category).setOnClickListener(this)
    findViewById<EditText>(R.id.material).setOnClickListener(this)
    findViewById<TextView>(R.id.add).setOnClickListener(this)
    findViewById<EditText>(R.id.starttime).setOnClickListener(this)
    findViewById<EditText>(R.id.endtime).setOnClickListener(this)
    findViewById<EditText>(R.id.origin).setOnClickListener(this)
    findViewById<ConstraintLayout>(R.id.thumb).setOnClickListener(this)
    findViewById<TextView>(R.id.statetext).setOnClickListener(this)
    // Checking the chipped box reveals the share-count row that submit then requires.
    findViewById<CheckBox>(R.id.chipped).setOnCheckedChangeListener { _, isChecked ->
      findViewById<LinearLayout>(R.id.chipped_num).visibility = if(isChecked) View.VISIBLE else View.GONE
    }
    // Inverted on purpose: free shipping hides the express-fee row, and unchecking shows it again.
    findViewById<CheckBox>(R.id.shipping).setOnCheckedChangeListener { _, isChecked ->
      findViewById<LinearLayout>(R.id.express).visibility = if(isChecked) View.GONE else View.VISIBLE
    }
    initPicker()
  }

  // Counts finished loads (product detail and warehouse list) before warehouses are matched
  @Volatile
  private var match = 0

  /**
   * Views are matched by identity against fresh findViewById lookups, so each branch fires only
   * for its exact view instance.
   */
  override fun onClick(v: View?) {
    when(v){
      findViewById<FrameLayout>(R.id.back),findViewById<TextView>(R.id.cancel) ->{
        finish()
      }
      // The checks run top to bottom and stop at the first failure with a toast, so nothing is
      // written into good unless every check passes.
      findViewById<TextView>(R.id.operate)->{
        if(findViewById<TextView>(R.id.type).text.isEmpty()){
          Toast.makeText(this,"请选择产品类型",Toast.LENGTH_SHORT).show()
          return
        }
        if(findViewById<TextView>(R.id.category).text.isEmpty()){
          Toast.makeText(this,"请选择产品分类",Toast.LENGTH_SHORT).show()
          return
        }
        if(findViewById<EditText>(R.id.material).text.isEmpty()){
          Toast.makeText(this,"请填写产品材质",Toast.LENGTH_SHORT).show()
          return
        }
        // Material text is rejected whenever StringUtil.HasDigit returns true for it.
        if(StringUtil.HasDigit(findViewById<EditText>(R.id.material).text.toString())){
          Toast.makeText(this,"产品材质不能包含数字",Toast.LENGTH_SHORT).show()
          return
        }

        if(findViewById<EditText>(R.id.origin).text.isBlank()){
          Toast.makeText(this,"请填写产品产地",Toast.LENGTH_SHORT).show()
          return
        }
        if(StringUtil.HasDigit(findViewById<EditText>(R.id.origin).text.toString())){
          Toast.makeText(this,"产品产地不能包含数字",Toast.LENGTH_SHORT).show()
          return
        }
        if(findViewById<EditText>(R.id.specification).text.isBlank()){
          Toast.makeText(this,"请填写产品规格",Toast.LENGTH_SHORT).show()
          return
        }
        if(findViewById<EditText>(R.id.name).text.isBlank()){
          Toast.makeText(this,"请填写产品标题",Toast.LENGTH_SHORT).show()
          return
        }
        if(findViewById<EditText>(R.id.description).text.isBlank()){
          Toast.makeText(this,"请填写产品描述",Toast.LENGTH_SHORT).show()
          return
        }
        // The thumbnail counts as uploaded only through the image view's tag, which holds its URL
        // once the picker result or the detail load has set it.
        if(findViewById<ImageView>(R.id.image).tag==null){
          Toast.makeText(this,"请上传产品缩略图",Toast.LENGTH_SHORT).show()
          return
        }
        // filterNotNull drops the add-photo placeholder, so at least one real photo URL is needed.
        if(photoAdapter.data.filterNotNull().isEmpty()){
          Toast.makeText(this,"请上传产品图片",Toast.LENGTH_SHORT).show()
          return
        }
        if(findViewById<EditText>(R.id.stock).text.isBlank()){
          Toast.makeText(this,"请填写产品库存",Toast.LENGTH_SHORT).show()
          return
        }
        if(warehouseAdapter2.data.isEmpty()){
          Toast.makeText(this@ProductEditActivity,"请选择产品库",Toast.LENGTH_SHORT).show()
          return
        }
        // The express fee is required only when free shipping is unchecked.
        if(!findViewById<CheckBox>(R.id.shipping).isChecked){
          if(findViewById<EditText>(R.id.expressprice).text.isBlank()){
            Toast.makeText(this@ProductEditActivity,"请填写邮费",Toast.LENGTH_SHORT).show()
            return
          }

        }
        // good.type picks which price block is checked here and saved below: 0 uses price and
        // market price, any other value uses the auction fields.
        if(good.type==0){
          if(findViewById<EditText>(R.id.price).text.isBlank()){
            Toast.makeText(this@ProductEditActivity,"请填写产品价格",Toast.LENGTH_SHORT).show()
            return
          }
          if(findViewById<EditText>(R.id.marketprice).text.isBlank()){
            Toast.makeText(this@ProductEditActivity,"请填写市场估价",Toast.LENGTH_SHORT).show()
            return
          }
          if(findViewById<CheckBox>(R.id.chipped).isChecked){
            if(findViewById<EditText>(R.id.num).text.isBlank()){
              Toast.makeText(this@ProductEditActivity,"请填写合买份数",Toast.LENGTH_SHORT).show()
              return
            }
          }
        }else{
          if(findViewById<EditText>(R.id.startprice).text.isBlank()){
            Toast.makeText(this@ProductEditActivity,"请填写产品底价",Toast.LENGTH_SHORT).show()
            return
          }
          if(findViewById<EditText>(R.id.marketprice2).text.isBlank()){
            Toast.makeText(this@ProductEditActivity,"请填写市场估价",Toast.LENGTH_SHORT).show()
            return
          }
          if(findViewById<EditText>(R.id.stepprice).text.isBlank()){
            Toast.makeText(this@ProductEditActivity,"请填写产品加价幅度",Toast.LENGTH_SHORT).show()
            return
          }
          if(findViewById<EditText>(R.id.starttime).text.isBlank()){
            Toast.makeText(this@ProductEditActivity,"请选择竞拍起始时间",Toast.LENGTH_SHORT).show()
            return
          }
          if(findViewById<EditText>(R.id.endtime).text.isBlank()){
            Toast.makeText(this@ProductEditActivity,"请选择竞拍结束时间",Toast.LENGTH_SHORT).show()
            return
          }
        }
          // The !! throws if no user is stored in AppData when submitting.
          good.mer_id = AppData.user!!.myShopId
          good.place = findViewById<EditText>(R.id.origin).text.toString()
          good.spec = findViewById<EditText>(R.id.specification).text.toString()
          good.material = findViewById<EditText>(R.id.material).text.toString()
          good.weight = findViewById<EditText>(R.id.weight).text.toString()
          good.title = findViewById<EditText>(R.id.name).text.toString()
          good.description = findViewById<EditText>(R.id.description).text.toString()
          good.thumb = findViewById<ImageView>(R.id.image).tag.toString()
          good.thumbs = photoAdapter.getUrlString()
          // Blank was rejected above; toInt() parses what remains, e.g. "120" becomes 120.
          good.stock = findViewById<EditText>(R.id.stock).text.toString().toInt()
          good.warehouse = warehouseAdapter2.getDataString()
          good.freeshipping = if(findViewById<CheckBox>(R.id.shipping).isChecked) 1 else 0
          // With free shipping the fee is stored as an empty string, not the text left in the
          // field.
          good.expressprice = if(findViewById<CheckBox>(R.id.shipping).isChecked) "" else findViewById<EditText>(R.id.expressprice).text.toString()

          if (good.type==0){
            good.productprice = findViewById<EditText>(R.id.price).text.toString()
            good.marketprice = findViewById<EditText>(R.id.marketprice).text.toString()
            good.startprice = ""
            good.stepprice = ""
            good.auction_start_time = ""
            good.auction_end_time = ""
            // Chipped flags are strings: "1" when enabled, otherwise empty, and the chipped price
            // reuses the normal price field.
            good.ischipped = if(findViewById<CheckBox>(R.id.chipped).isChecked) "1" else ""
            good.chipped_price= if(findViewById<CheckBox>(R.id.chipped).isChecked) findViewById<EditText>(R.id.price).text.toString() else ""
            good.chipped_num=if(findViewById<CheckBox>(R.id.chipped).isChecked) findViewById<EditText>(R.id.num).text.toString() else ""
          }else{
            // For auctions the product price is the start price, and the delay is always stored as
            // "300".
            good.productprice = findViewById<EditText>(R.id.startprice).text.toString()
            good.marketprice = findViewById<EditText>(R.id.marketprice2).text.toString()
            good.startprice = findViewById<EditText>(R.id.startprice).text.toString()
            good.stepprice = findViewById<EditText>(R.id.stepprice).text.toString()
            good.auction_start_time = findViewById<EditText>(R.id.starttime).text.toString()
            good.auction_end_time = findViewById<EditText>(R.id.endtime).text.toString()
            good.delaytime = "300"
          }
          // Add just closes on success; update also returns the edited good to the caller as
          // RESULT_OK with the "product" extra.
          if (getOpt()=="add"){
            vm.addGood(good).observe(this@ProductEditActivity, ApiObserver{
              finish()
            })
          }else{
            vm.updateGood(good).observe(this@ProductEditActivity, ApiObserver{
              // The warehouse label returned to the caller is the name of the first selected
              // warehouse only.
              good.warehouse_str = selectList[0].name
              setResult(Activity.RESULT_OK,Intent().apply {
                putExtra("product",good)
              })
              finish()
            })
          }
      }
      findViewById<TextView>(R.id.type)->{
        // Each popup branch first hides the soft keyboard, then shows its selector against the
        // bottom of the window.
        hideSoft()
        isDimmed(true)
        typeSelector.showAtLocation(findViewById<TextView>(R.id.type),Gravity.BOTTOM,0,0)
      }
      findViewById<TextView>(R.id.category)->{
        hideSoft()
        isDimmed(true)
        categorySelector.showAtLocation(findViewById<TextView>(R.id.category),Gravity.BOTTOM,0,0)
      }
      findViewById<TextView>(R.id.add)->{
        hideSoft()
        isDimmed(true)
        warehouseSelector.showAtLocation(findViewById<TextView>(R.id.add),Gravity.BOTTOM,0,0)
      }
      findViewById<TextView>(R.id.statetext)->{
        hideSoft()
        isDimmed(true)
        stateSelector.showAtLocation(findViewById<TextView>(R.id.statetext),Gravity.BOTTOM,0,0)
      }
      // Both time fields share one picker; passing the tapped view to show lets the picker know
      // which field it was opened for.
      findViewById<EditText>(R.id.starttime),findViewById<EditText>(R.id.endtime)->{
        hideSoft()
        pvTime.show(v)
      }
      findViewById<ConstraintLayout>(R.id.thumb)->{
        // Picks a single image, compressed and cropped to 1:1, and hands it to
        // PictureResultCallback.
        PictureSelector.create(this@ProductEditActivity)
          .openGallery(PictureMimeType.ofImage())
          .imageEngine(GlideEngine.createGlideEngine())
          .maxSelectNum(1)
          .isCompress(true)
          .isEnableCrop(true)
          .withAspectRatio(1,1)
          .setPictureStyle(PictureUtil.getStyle(this@ProductEditActivity))
          .forResult(PictureResultCallback(this@ProductEditActivity))
      }
    }
  }

  /**
   * Keeps one add-photo slot while the grid has fewer than 7 entries, placeholder included. For
   * example, 5 photos plus the slot is 6 entries, so the slot stays; 6 photos plus the slot is 7
   * entries, so it is removed.
   */
  fun fixAdapter(){
    if(photoAdapter.data.size<7){
      if(!photoAdapter.data.contains(null)){
        photoAdapter.addData(null)
      }
    }else{
      photoAdapter.remove(null)
    }
  }
  /**
   * Always shows the submit button and loads categories and warehouses; the product detail is
   * loaded only in edit mode.
   */
  override fun subscribe() {
    findViewById<TextView>(R.id.operate).visibility = View.VISIBLE
    findViewById<TextView>(R.id.operate).text = "提交"
    if(getOpt()=="edit"){
      findViewById<TextView>(R.id.sn).visibility = View.VISIBLE
      findViewById<View>(R.id.line3).visibility = View.VISIBLE
      findViewById<TextView>(R.id.tv6).visibility = View.VISIBLE
      // The server detail replaces good, but warehouse_str and catename are copied from the
      // product passed in the intent, not taken from the detail.
      vm.getGoodDetail(getProduct().id).observe(this@ProductEditActivity, ApiObserver{
          good = it
          good.warehouse_str = getProduct().warehouse_str
          good.catename = getProduct().catename
          // typeAdapter must already hold at least good.type + 1 entries here, or the index lookup
          // throws.
          findViewById<TextView>(R.id.type).text = typeAdapter.data[good.type].toString()
          findViewById<TextView>(R.id.statelabel).visibility = View.VISIBLE
          findViewById<TextView>(R.id.statetext).visibility = View.VISIBLE
          findViewById<TextView>(R.id.category).text = good.catename
          findViewById<EditText>(R.id.marketprice).setText(good.marketprice)
          findViewById<EditText>(R.id.marketprice2).setText(good.marketprice)
          findViewById<EditText>(R.id.origin).setText(good.place)
          findViewById<EditText>(R.id.specification).setText(good.spec)
          findViewById<EditText>(R.id.material).setText(good.material)
          findViewById<EditText>(R.id.weight).setText(good.weight)
          findViewById<EditText>(R.id.name).setText(good.title)
          findViewById<EditText>(R.id.description).setText(good.description)
          // The URL goes into the tag because validation and submit read the thumbnail from there,
          // not from the loaded drawable.
          findViewById<ImageView>(R.id.image).tag = good.thumb
          Glide.with(this@ProductEditActivity).load(good.thumb).centerCrop().into(findViewById<ImageView>(R.id.image))
          if(!good.thumbs.isNullOrBlank()){
            // Comma-separated URLs are inserted ahead of the placeholder, e.g. "a.jpg,b.jpg" gives
            // [a.jpg, b.jpg, null]; fixAdapter then trims or keeps the slot.
            photoAdapter.addData(0,good.thumbs!!.split(","))
            fixAdapter()
          }
          findViewById<TextView>(R.id.sn).text = good.sn
          findViewById<EditText>(R.id.stock).setText(good.stock.toString())
          findViewById<EditText>(R.id.price).setText(good.productprice ?: "")
          findViewById<EditText>(R.id.startprice).setText(good.startprice ?: "")
          findViewById<EditText>(R.id.stepprice).setText(good.stepprice ?: "")
          findViewById<EditText>(R.id.starttime).setText(good.auction_start_time_str ?: "")
          findViewById<EditText>(R.id.endtime).setText(good.auction_end_time_str ?: "")
          // State 0 is shown as off-shelf, and every other value as on-shelf.
          findViewById<TextView>(R.id.statetext).text = if(good.state==0) "下架" else "上架"
          findViewById<CheckBox>(R.id.shipping).isChecked = good.freeshipping==1
          findViewById<EditText>(R.id.expressprice).setText(good.expressprice)
          findViewById<CheckBox>(R.id.chipped).isChecked = good.ischipped=="1"
          findViewById<EditText>(R.id.num).setText(good.chipped_num )
          // Type 0 shows only the normal block and type 1 only the auction block; any other value
          // hides both.
          findViewById<LinearLayout>(R.id.normal).visibility = if(good.type==0) View.VISIBLE else View.GONE
          findViewById<LinearLayout>(R.id.special).visibility = if(good.type==1) View.VISIBLE else View.GONE
          // First of the two completions that setWarehouse waits for.
          match++
          setWarehouse()
      })
    }
    // Categories load in both modes and are independent of the warehouse matching.
    vm.getCategory().observe(this@ProductEditActivity, ApiObserver{
      categoryAdapter.setList(it.list)
    })
    // Second completion counted by match; in add mode this is the only one, so match stays at 1
    // there.
    vm.getWarehouse().observe(this@ProductEditActivity, ApiObserver{
      warehouseAdapter.setList(it.list)
      match++
      setWarehouse()
    })
  }

  /**
   * Acts only once both loads have finished, whichever ends last. Each id in good.warehouse is
   * matched against the loaded list in id order, e.g. "7,3" against warehouses 3, 5, 7 selects 7
   * then 3. toInt() throws on any piece that is not a number, such as an empty one.
   */
  private fun setWarehouse(){
    if(match>=2){
      if(good.warehouse != null){
        val warehouseIds = good.warehouse!!.split(",")
        for(wid in warehouseIds){
          for(w in warehouseAdapter.data){
            if(wid.toInt() == w.id) selectList.add(w)
          }
        }
      }
      // The popup adapter and the page list get the same selectList, so the popup starts with the
      // product's warehouses already marked.
      warehouseAdapter.selected = selectList
      warehouseAdapter2.setList(selectList)
    }
  }
}
