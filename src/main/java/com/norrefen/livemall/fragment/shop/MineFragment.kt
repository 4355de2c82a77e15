/*
 * Shows a merchant's own profile page and sends each tap to another screen. onViewCreated makes
 * the fragment the click listener for every entry row, and onResume starts observing vm.merchInfo.
 * merchObserver fills the labels, shows or hides rows from the merchant's flags, and stores the
 * Merch object as the root view's tag. onClick reads that tag back, so taps do nothing until the
 * first Merch has arrived. Taps on live and release first make a checkLive request and act on the
 * status code it returns.
 */
package com.norrefen.livemall.fragment.shop

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.norrefen.livemall.AppData
import com.norrefen.livemall.BaseFragment
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.AssetAct
import com.norrefen.livemall.activity.shop.AdminListActivity
import com.norrefen.livemall.activity.shop.AuctionActivity
import com.norrefen.livemall.activity.shop.ChippedGoodActivity
import com.norrefen.livemall.activity.shop.ChippedOrderActivity
import com.norrefen.livemall.activity.shop.CouponActivity
import com.norrefen.livemall.activity.shop.LiveApplyActivity
import com.norrefen.livemall.activity.shop.LiveHomeActivity
import com.norrefen.livemall.activity.shop.OrderActivity
import com.norrefen.livemall.activity.shop.PersonalActivity
import com.norrefen.livemall.activity.shop.ProductApplyActivity
import com.norrefen.livemall.activity.shop.ProductHomeActivity
import com.norrefen.livemall.activity.shop.ReportActivity
import com.norrefen.livemall.activity.shop.SettingActivity
import com.norrefen.livemall.activity.shop.VideoListActivity
import com.norrefen.livemall.entity.shop.Merch
import com.norrefen.livemall.entity.shop.Status
import com.norrefen.livemall.net.ApiObserver
import com.norrefen.livemall.util.GlideEngine
import com.norrefen.livemall.viewmodel.shop.MerchVm

import org.jetbrains.anko.startActivity

class MineFragment : BaseFragment(), View.OnClickListener {
    /**
     * Created lazily on first access and scoped to this fragment through ViewModelProvider(this),
     * so merchInfo comes from the same MerchVm for as long as the fragment lives.
     */
    private val vm by lazy { ViewModelProvider(this).get(MerchVm::class.java) }

    override fun getLayoutRes(): Int{
        return R.layout.fragment_mine
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every row gets the same listener, including rows that merchObserver may hide later.
        // onClick tells them apart by comparing the clicked view with a fresh findViewById lookup.
        requireView().findViewById<Button>(R.id.edit).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.setting).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.shopcard).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.order).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.paying).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.delivering).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.receiving).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.service).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.chart).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.asset).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.auction).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.product).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.coupon).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.live).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.video).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.joint).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.release).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.admin).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume with the same observer instance and viewLifecycleOwner. Updates
        // stop once the view is destroyed, and the latest Merch is delivered again when the
        // observer becomes active.
        vm.merchInfo.observe(viewLifecycleOwner, merchObserver)
    }

    override fun onClick(v: View?) {
        // The tag is written only by merchObserver. Before the first delivery, or if the tag holds
        // anything that is not a Merch, the safe cast gives null and the click is dropped.
        val merch = (getView()?.tag) as? Merch?
        if (merch == null)
            return

        // Each branch matches by comparing v with the view that findViewById returns for that id.
        // A view that is not listed falls through and does nothing.
        when (v) {
            requireView().findViewById<Button>(R.id.edit) ->
                requireActivity().startActivity<PersonalActivity>("merch" to merch)
            requireView().findViewById<Button>(R.id.setting) ->
                requireActivity().startActivity<SettingActivity>("merch" to merch)
            requireView().findViewById<TextView>(R.id.shopcard) -> {
                //我的店铺名片
            }
            // All five order rows open the same OrderActivity. Only the CATEGORY extra changes,
            // and it picks which list is shown.
            requireView().findViewById<LinearLayout>(R.id.order) ->
                requireContext().startActivity<OrderActivity>(OrderActivity.CATEGORY to OrderActivity.ALL)
            requireView().findViewById<LinearLayout>(R.id.paying) ->
                requireContext().startActivity<OrderActivity>(OrderActivity.CATEGORY to OrderActivity.PAYING)
            requireView().findViewById<LinearLayout>(R.id.delivering) ->
                requireContext().startActivity<OrderActivity>(OrderActivity.CATEGORY to OrderActivity.DELIVERING)
            requireView().findViewById<LinearLayout>(R.id.receiving) ->
                requireContext().startActivity<OrderActivity>(OrderActivity.CATEGORY to OrderActivity.RECEIVING)
            requireView().findViewById<LinearLayout>(R.id.service) ->
                requireContext().startActivity<OrderActivity>(OrderActivity.CATEGORY to OrderActivity.SERVICE)
            requireView().findViewById<LinearLayout>(R.id.chart) ->
                requireContext().startActivity<ReportActivity>()
            requireView().findViewById<LinearLayout>(R.id.asset) -> {
                // Opens the asset screen only for the store owner. If AppData.user is null, the
                // right side is null, so the screen still opens when member_id is also null.
                if (merch.merchinfo.member_id != AppData.user?.userid)
                    return;

                requireContext().startActivity<AssetAct>("credit" to requireView().findViewById<TextView>(R.id.asset_).tag)
            }
            requireView().findViewById<LinearLayout>(R.id.auction) ->
                requireContext().startActivity<AuctionActivity>()
            requireView().findViewById<LinearLayout>(R.id.product) -> {
                // An isopen of 0 leads to the apply screen. Any other value, such as 1, opens the
                // product home.
                if (merch.merchinfo.isopen == 0)
                    requireContext().startActivity<ProductApplyActivity>()
                else
                    requireContext().startActivity<ProductHomeActivity>()
            }
            requireView().findViewById<LinearLayout>(R.id.coupon) ->
                requireContext().startActivity<CouponActivity>()
            // Live and release share one request. The result handler checks v again to choose the
            // destination.
            requireView().findViewById<LinearLayout>(R.id.live),
            requireView().findViewById<LinearLayout>(R.id.release) -> {
                // Observed with the fragment itself as owner, not viewLifecycleOwner, so this
                // observer follows the fragment's lifecycle rather than the view's.
                vm.checkLive().observe(this, ApiObserver<Status> {
                    // Status 1 opens the apply screen. Status 2 and 4 only show a toast (under
                    // review, banned). Status 3 navigates. Any other value shows the "unavailable"
                    // toast.
                    when (it.status) {
                        1 -> requireContext().startActivity<LiveApplyActivity>()
                        2 -> Toast.makeText(requireContext(), "直播间正在审核中...", Toast.LENGTH_SHORT).show()
                        3 -> {
                            // Writes liveid into the shared user object before either screen
                            // opens.
                            AppData.user?.myLiveId = it.liveid
                            if (v == requireView().findViewById<LinearLayout>(R.id.live)) {
                                // livetype is 1 whenever the joint row is visible, and
                                // merchObserver forces that row visible when ischipped is 1.
                                // Otherwise livetype is 0.
                                requireContext().startActivity<LiveHomeActivity>("livetype" to
                                        if (requireView().findViewById<LinearLayout>(R.id.joint).visibility == View.VISIBLE) 1
                                        else 0)
                            } else {
                                requireContext().startActivity<ChippedGoodActivity>()
                            }
                        }
                        4 -> Toast.makeText(requireContext(), "直播间已封禁", Toast.LENGTH_SHORT).show()
                        else -> Toast.makeText(requireContext(), "该商户无法使用直播功能", Toast.LENGTH_SHORT).show()
                    }
                })
            }
            requireView().findViewById<LinearLayout>(R.id.video) ->
                requireContext().startActivity<VideoListActivity>()
            requireView().findViewById<LinearLayout>(R.id.joint) ->
                requireContext().startActivity<ChippedOrderActivity>()
            requireView().findViewById<LinearLayout>(R.id.admin) ->
                requireContext().startActivity<AdminListActivity>()
        }
    }

    /**
     * Sets the tag first, so onClick can use this Merch as soon as it is delivered, even while the
     * views below are still being filled.
     */
    private val merchObserver = ApiObserver<Merch> {
        view?.tag = it
        // A null avatar becomes an empty string, so the image loader always gets a non-null path.
        GlideEngine.createGlideEngine().loadImage(requireContext(), it.merchinfo.avatar ?: "", requireView().findViewById<ImageView>(R.id.avatar))
        requireView().findViewById<TextView>(R.id.level).text = "${it.merchinfo.levelid}"
        requireView().findViewById<TextView>(R.id.name).text = it.merchinfo.store_name
        requireView().findViewById<TextView>(R.id.description).text = "积分${it.merchinfo.score}   粉丝${it.merchinfo.focusnum}"
        // Null counts display as 0. For example, credit = null shows "0元 >", and goodsnum = 3
        // shows "竞拍中3单 >".
        requireView().findViewById<TextView>(R.id.asset_).text = "${(it.credit ?: 0)}元 >"
        requireView().findViewById<TextView>(R.id.asset_).tag = it.credit
        requireView().findViewById<TextView>(R.id.auction_).text = "竞拍中${(it.goodsnum ?: 0)}单 >"
        requireView().findViewById<TextView>(R.id.joint_).text = "合买中${(it.shareorders ?: 0)}单 >"

        //直播
        requireView().findViewById<LinearLayout>(R.id.live).visibility = if (it.merchinfo.islive == 1) View.VISIBLE else View.GONE
        // The live row and its divider appear together only when islive is exactly 1. Any other
        // value sets both to GONE.
        requireView().findViewById<View>(R.id.line).visibility = if (it.merchinfo.islive == 1) View.VISIBLE else View.GONE

        // Only the ischipped == 1 case changes these rows. There is no else branch, so a later
        // Merch with another value leaves them as the earlier call set them.
        if (it.merchinfo.ischipped == 1) {
            requireView().findViewById<LinearLayout>(R.id.auction).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.product).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.coupon).visibility = View.GONE
            requireView().findViewById<View>(R.id.line2).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.video).visibility = View.GONE

            requireView().findViewById<LinearLayout>(R.id.joint).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.release).visibility = View.VISIBLE
            // The admin entry is visible only when the logged-in user owns this store, using the
            // same member_id check as the asset tap.
            requireView().findViewById<LinearLayout>(R.id.admin).visibility =
                if (it.merchinfo.member_id == AppData.user?.userid) View.VISIBLE else View.GONE
        }

        (AppData.user)?.myShop = it.merchinfo
    }
}
