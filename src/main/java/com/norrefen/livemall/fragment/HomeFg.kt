/*
 * Drives the home screen: a pull-to-refresh, two-column staggered list of recommended items, with
 * a header that holds a banner, four category entries and a horizontal hot list. onViewCreated
 * builds the header and lists and wires the clicks. subscribe maps the HomeVm LiveData onto the
 * views, and the refresh layout's callbacks call back into vm.refresh and vm.loadMore. If
 * write-storage permission is granted and the server reports a different version, an APK is
 * downloaded and installed only when its package name and signatures match the running app. Bid
 * counts and prices changed in GoodAct are written back through onActivityResult, using the
 * position sent out with request code 1000.
 */
package com.norrefen.livemall.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.ldoublem.loadingviewlib.view.LVCircularRing
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norrefen.livemall.AppData
import com.norrefen.livemall.R
import com.norrefen.livemall.ScopedFragment
import com.norrefen.livemall.activity.ClassifyAct
import com.norrefen.livemall.activity.GoodAct
import com.norrefen.livemall.activity.LiveAct
import com.norrefen.livemall.activity.LiveCategoryAct
import com.norrefen.livemall.activity.LoginAct
import com.norrefen.livemall.activity.MerchCategoryAct
import com.norrefen.livemall.activity.SearchAct
import com.norrefen.livemall.activity.ShopAct
import com.norrefen.livemall.activity.VideoCategoryAct
import com.norrefen.livemall.adapter.HomeAdapter
import com.norrefen.livemall.adapter.HotAdapter
import com.norrefen.livemall.adapter.MyBannerAdapter
import com.norrefen.livemall.entity.Carousel
import com.norrefen.livemall.entity.Good
import com.norrefen.livemall.entity.Shop
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.CommonUtils
import com.norrefen.livemall.viewmodel.HomeVm
import com.norrefen.livemall.widget.GridItemDecoration
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * Serves as its own click listener for the four header entries; onClick tells them apart by view
 * identity.
 */
class HomeFg : ScopedFragment(), View.OnClickListener {

    private val homeAdapter = HomeAdapter()
    private val hotAdapter = HotAdapter()

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider(this), so
     * every listener and observer below shares one HomeVm.
     */
    val vm by lazy {
        ViewModelProvider(this).get(HomeVm::class.java)
    }

    /**
     * Looks the list up through view?, so a run that fires after the view is destroyed does
     * nothing.
     */
    private val itemDecorationRunnable = Runnable {
        view?.findViewById<RecyclerView>(R.id.list)?.invalidateItemDecorations()
    }

    /**
     * These header views come from head_home, not from the fragment layout, so
     * requireView().findViewById cannot reach them.
     */
    private lateinit var banner: Banner<Carousel, MyBannerAdapter>
    private lateinit var live: LinearLayout
    private lateinit var center: LinearLayout
    private lateinit var video: LinearLayout
    private lateinit var classify: LinearLayout

    /**
     * Container of the hot section; it is hidden whenever the hot list is empty.
     */
    private lateinit var ll2: LinearLayout

    private lateinit var hotList: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fg_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Opens the login screen; the mask containing it is shown in onResume only while no user
        // is stored.
        requireView().findViewById<Button>(R.id.login).setOnClickListener {
            requireContext().startActivity<LoginAct>()
        }

        //搜索
        requireView().findViewById<LinearLayout>(R.id.search).setOnClickListener {
            requireContext().startActivity<SearchAct>()
        }

        requireView().findViewById<EditText>(R.id.input).setOnClickListener {
            requireContext().startActivity<SearchAct>()
        }

        //添加banner
        val head = layoutInflater.inflate(R.layout.head_home, null)
        banner = head.findViewById(R.id.banner)
        live = head.findViewById(R.id.live)
        center = head.findViewById(R.id.center)
        video = head.findViewById(R.id.video)
        classify = head.findViewById(R.id.classify)

        ll2 = head.findViewById(R.id.ll2)

        hotList = head.findViewById(R.id.hot)

        live.setOnClickListener(this)
        center.setOnClickListener(this)
        video.setOnClickListener(this)
        classify.setOnClickListener(this)

        // Starts hidden and becomes visible only once bannerList delivers a non-empty list.
        banner.visibility = View.GONE
        hotList.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        hotList.adapter = hotAdapter
        // Draws ic_horizontal_decoration between the horizontal hot items.
        hotList.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.HORIZONTAL
            ).apply {
                setDrawable(requireContext().getDrawable(R.drawable.ic_horizontal_decoration)!!)
            })

        homeAdapter.addHeaderView(head)

        // Items of type "share" open the live category screen as a joint live; any other type
        // opens LiveAct as an auction.
        hotAdapter.setOnItemClickListener { _, _, position ->
            val good = hotAdapter.data[position]
            if (good.type == "share") {
                requireContext().startActivity<LiveCategoryAct>(
                    "live_type" to "live_joint",
                    "live" to good
                )
            } else {
                requireContext().startActivity<LiveAct>(
                    "live_type" to "live_auction",
                    "live" to good
                )
            }
        }

        // Live items open LiveAct directly; other items open GoodAct for result 1000 and carry
        // their adapter position, which onActivityResult uses to find the item to update.
        homeAdapter.setOnItemClickListener { _, _, position ->
            val good = homeAdapter.data[position] as Good
            if (good.showtype == "live") {
                requireContext().startActivity<LiveAct>("live" to good)
            } else {
                //跳转到商品详情界面
                requireActivity().startActivityForResult<GoodAct>(
                    1000,
                    "good" to good,
                    "position" to position
                )
            }

        }

        requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Uses 8dp margins and an 8dp gap, converted to pixels with dip; isExistHead(true) is set
        // because a header view is added to homeAdapter.
        requireView().findViewById<RecyclerView>(R.id.list).addItemDecoration(
            GridItemDecoration.Builder(requireContext()).isExistHead(true)
                .margin(requireContext().dip(8), requireContext().dip(8))
                .size(requireContext().dip(8)).build()
        )

        requireView().findViewById<RecyclerView>(R.id.list).adapter = homeAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            vm.refresh()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            vm.loadMore()
        }
        // Load-more stays off until vm.hasMore emits, which turns it on or off.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)

        // Observers are registered first, then the first page is requested.
        subscribe()

        vm.refresh()

    }


    /**
     * Runs on every resume, so the mask follows login state after returning from LoginAct.
     */
    override fun onResume() {
        super.onResume()

        requireView().findViewById<LinearLayout>(R.id.mask).setVisibility(
            if (AppData.user == null) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )

    }

    override fun subscribe() {
        // The spinners are stopped only on false values; a true value leaves the refresh layout as
        // it is.
        vm.refreshing.observe(viewLifecycleOwner, Observer {
            if (!it) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            }
        })
        vm.moreLoading.observe(viewLifecycleOwner, Observer {
            if (!it) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        })
        vm.hasMore.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(it)
        })

        // The adapter, indicator and click listener are set up once, on the first non-empty list;
        // later lists only replace the data through setDatas. An empty list hides the banner.
        vm.bannerList.observe(viewLifecycleOwner, ApiObserver {
                banner.visibility = if (it.isEmpty()) {
                    View.GONE
                } else {
                    if (banner.adapter == null) {
                        banner.addBannerLifecycleObserver(this@HomeFg)
                            .setAdapter(MyBannerAdapter(it)).setIndicator(CircleIndicator(requireContext()))
                            .start()
                        banner.setOnBannerListener { data, _ ->
                            if (data is Carousel) {
                                // Only carousels with a non-blank merchid open a shop, built from
                                // that id parsed with toLong.
                                if (!data.merchid.isNullOrBlank()) {
                                    requireContext().startActivity<ShopAct>(
                                        "shop" to Shop(data.merchid!!.toLong())
                                    )
                                }
                            }
                        }
                    } else {
                        banner.setDatas(it)
                    }
                    View.VISIBLE
                }
            })

        vm.hotList.observe(viewLifecycleOwner, ApiObserver {
            hotAdapter.setList(it)

            if (it.size == 0) {
                ll2.visibility = View.GONE
            } else {
                ll2.visibility = View.VISIBLE
            }

        })

        vm.recommendPage.observe(viewLifecycleOwner, ApiObserver {
            // Pages other than the start page are appended; the start page replaces the whole
            // list.
            if (vm.page.value != vm.startPage) {
                homeAdapter.addData(it)
            } else {
                homeAdapter.setList(it)
            }
            // Cancelling the pending runnable before posting it again means several pages arriving
            // within 250 ms cause a single invalidateItemDecorations, 250 ms after the last one.
            if (requireView().findViewById<RecyclerView>(R.id.list).layoutManager is StaggeredGridLayoutManager) {
                requireView().findViewById<RecyclerView>(R.id.list)
                    .removeCallbacks(itemDecorationRunnable)

                requireView().findViewById<RecyclerView>(R.id.list)
                    .postDelayed(itemDecorationRunnable, 250)
            }
        })

        // Without write-storage permission the method returns here, so the version observer is
        // never registered and no update is offered.
        if (PermissionChecker.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PermissionChecker.PERMISSION_GRANTED
        ) {
            return
        }

        vm.version.observe(viewLifecycleOwner, ApiObserver {
            // Any difference between the installed version name and the server's version starts an
            // update; it does not check which one is newer.
            if (CommonUtils.getVersionName(requireContext()) != it.version) {
                // Not cancelable, so the user cannot dismiss it while the download runs; the
                // loading animation starts and stops with the dialog.
                val dialog = AlertDialog.Builder(
                    requireContext(),
                    R.style.AlertDialog_Translucent
                ).setCancelable(false).create()
                val progress = dialog.layoutInflater.inflate(R.layout.layout_update, null)
                val loading = progress.findViewById<LVCircularRing>(R.id.loading)
                dialog.setView(progress)
                dialog.setOnShowListener {
                    loading.startAnim()
                }
                dialog.setOnDismissListener {
                    loading.stopAnim()
                }
                dialog.show()
                // Launched in lifecycleScope; the download and copy run on Dispatchers.IO, while
                // dismissing the dialog and installing run back on the launching dispatcher.
                lifecycleScope.launch {
                    val path =
                        Environment.getExternalStorageDirectory().path + "/Download/" + requireContext().packageName + "/diyuxuan.apk"
                    val verified = withContext(Dispatchers.IO) {
                        try {

                            vm.downloadApk(it.url).run {
                                try {
                                    byteStream().use { inputStream ->
                                        val file = File(path)
                                        // Creates the missing download directory under the package
                                        // name before the file is opened.
                                        if (!file.parentFile.exists()) {
                                            file.parentFile.mkdirs()
                                        }
                                        if (!file.exists()) {
                                            file.createNewFile()
                                        }
                                        // FileOutputStream truncates an existing file, and the
                                        // 1024-byte loop copies until read returns -1, the end of
                                        // the stream.
                                        FileOutputStream(file).use { outputStream ->
                                            val bytes = ByteArray(1024)
                                            var len = inputStream.read(bytes)
                                            while (len != -1) {
                                                outputStream.write(bytes, 0, len)
                                                len = inputStream.read(bytes)
                                            }
                                            outputStream.flush()
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        isSignedUpdate(path)
                    }
                    dialog.dismiss()
                    // The APK is installed only after isSignedUpdate returned true.
                    if (verified) {
                        CommonUtils.installApk(requireContext(), path)
                    }
                }
            }
        })

    }

    /**
     * Returns true only if the archive at path parses, has this app's package name, and its set of
     * signature strings is non-empty and equal to the installed app's set. For example, archive
     * {A} against app {A} passes, while archive {A, B} against app {A} fails. Any exception,
     * including an unreadable file, gives false.
     */
    private fun isSignedUpdate(path: String): Boolean {
        return try {
            val pm = requireContext().packageManager
            val ownName = requireContext().packageName
            val archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES)
                ?: return false
            if (archive.packageName != ownName) return false
            val own = pm.getPackageInfo(ownName, PackageManager.GET_SIGNATURES)
            // Signatures are compared as sets of their char strings, so order and duplicates do
            // not affect the result.
            val archiveSigs = archive.signatures?.map { s -> s.toCharsString() }?.toSet()
            val ownSigs = own.signatures?.map { s -> s.toCharsString() }?.toSet()
            !archiveSigs.isNullOrEmpty() && archiveSigs == ownSigs
        } catch (e: Exception) {
            false
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            live -> {
                requireContext().startActivity<LiveCategoryAct>()
            }
            center -> {
                requireContext().startActivity<MerchCategoryAct>()
            }
            video -> {
                requireContext().startActivity<VideoCategoryAct>()
            }
            classify -> {
                requireContext().startActivity<ClassifyAct>()
            }
        }
    }

    /**
     * Acts only on request 1000 with RESULT_OK and mIsBuy true. Missing extras fall back to 0 for
     * the count and the position, and a null latePrice is stored unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data!!.getBooleanExtra("mIsBuy", false)) {
                // An index outside homeAdapter.data or an item that is not a Good throws here; the
                // exception is caught and printed, so no item is updated.
                try {
                    val addCount = data.getIntExtra("addCount", 0)
                    val latePrice = data.getStringExtra("latePrice")
                    val position = data.getIntExtra("position", 0)
                    val good = homeAdapter.data[position] as Good
                    good.bidsnum = addCount
                    good.goodprice = latePrice
                    // Refreshes the whole list rather than only the changed position.
                    homeAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
