/*
 * Hosts two pages of group-buy goods, each page holding its own RecyclerView bound to one of two
 * shared LiveGoodJointAdapter instances. Callers fill buyingAdapter and completingAdapter and set
 * storename. convert attaches the right adapter and empty view to each page. It also routes buy
 * clicks from the first adapter to SubmitJointAct with a prepared Good.
 */
package com.norrefen.livemall.adapter

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.SubmitJointAct
import com.norrefen.livemall.entity.Good

import org.jetbrains.anko.startActivity

class JointAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_my_joint) {
    /**
     * Page order matches the two adapters: position 0 uses buyingAdapter, any other position uses
     * completingAdapter.
     */
    private val tab = listOf("合买中", "待完成")
    val buyingAdapter: LiveGoodJointAdapter = LiveGoodJointAdapter(LiveGoodJointAdapter.BUYING)
    val completingAdapter: LiveGoodJointAdapter = LiveGoodJointAdapter(LiveGoodJointAdapter.COMPLETING)
    var storename: String = ""

    init {
        setList(tab)
    }

    /**
     * The count is fixed at two so it always matches the two tabs and the two inner adapters.
     */
    override fun getItemCount(): Int {
        return 2
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val recyclerView = holder.getView<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            // The check keeps a rebound page from gaining another divider on every bind.
            if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                setDrawable(ContextCompat.getDrawable(context, R.drawable.ic_line_decoration)!!)
            })
            adapter = if (holder.adapterPosition == 0) buyingAdapter else completingAdapter
            (adapter as LiveGoodJointAdapter).run {
                setEmptyView(R.layout.layout_empty)
                isUseEmpty = true
                onAttachedToRecyclerView(this@apply)
            }
        }
        // Only buyingAdapter rows have a buy action.
        buyingAdapter.run {
            // The listener is set again each time either page binds, replacing the earlier one, so
            // its recyclerView is the one from the latest bind.
            addChildClickViewIds(R.id.buy)
            setOnItemChildClickListener { _, _, position ->
                val good = data[position] as Good
                // Before the good is passed on, the generic fields are filled from the joint ones:
                // quantity 1, price from chipped_price, image from thumb and name from goodname.
                good.buy_num = 1
                good.price = good.chipped_price
                good.img = good.thumb
                good.name = good.goodname
                // storename is empty unless a caller sets it before the click.
                good.storename = this@JointAdapter.storename
                recyclerView.context.startActivity<SubmitJointAct>("good" to good)
            }
        }
    }

}
