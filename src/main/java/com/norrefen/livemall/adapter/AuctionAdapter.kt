/*
 * Binds bid history entries to rows, showing a round avatar, a nickname, the price, the status and
 * the time.
 */
package com.norrefen.livemall.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.Auction

//竞拍历史
class AuctionAdapter: BaseQuickAdapter<Auction, BaseViewHolder>(R.layout.item_good_auction) {
    override fun convert(holder: BaseViewHolder, item: Auction) {
        Glide.with(context)
            .load(item.avatar)
            .placeholder(R.mipmap.ic_avatar_placeholder)
            .circleCrop()
            .into(holder.getView<ImageView>(R.id.icon))
        // An 11-character nickname is masked to its first three and last four characters, e.g.
        // 13812345678 becomes 138****5678; any other length, or null, is shown unchanged.
        item.nickname.let {
            if (it?.length==11){
                holder.getView<TextView>(R.id.nickname).text="${it.substring(0,3)}****${it.substring(it.length-4)}"
            }else {
                holder.getView<TextView>(R.id.nickname).text = it
            }
        }
        holder.getView<TextView>(R.id.monVal).text="￥${item.price}"
        // Status "1" selects the price and status views, so their selectors can mark the leading
        // bid.
        holder.getView<TextView>(R.id.monVal).isSelected=item.status=="1"
        holder.getView<TextView>(R.id.status).isSelected=item.status=="1"
        // Any status other than "1" or "2", including null, is shown as 出局.
        holder.getView<TextView>(R.id.status).text=when(item.status){
            "1"->"领先"
            "2"->"中拍"
            else->"出局"
        }
        holder.getView<TextView>(R.id.time).text = item.createtime
    }
}
