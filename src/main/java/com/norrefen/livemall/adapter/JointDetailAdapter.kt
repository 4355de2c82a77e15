/*
 * Renders one row per LotInfo: a stage title picked from the numeric type, the creation time, and
 * a horizontal strip of media shown by a nested JointDetailImgAdapter. The strip gets the optional
 * video URL first, then the comma-split image URLs, and canPlay tells the child to put a play icon
 * on position 0. Tapping that first entry opens VideoPlayerActivity with the video URL and the row
 * title, which is read back from the strip's view tag.
 */
package com.norrefen.livemall.adapter

import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.activity.shop.VideoPlayerActivity
import com.norrefen.livemall.entity.LotInfo
import com.norrefen.livemall.entity.shop.Video
import org.jetbrains.anko.startActivity

class JointDetailAdapter :
    BaseQuickAdapter<LotInfo, BaseViewHolder>(R.layout.item_joint_detail) {

    override fun convert(holder: BaseViewHolder, item: LotInfo) {
        // Type 4 and any code not listed here show "unknown".
        holder.getView<TextView>(R.id.title).text = when (item.type) {
            1->"原料展示"
            2->"开料结果"
            3->"毛坯结果"
            5->"成品结果"
            else->"unknown"
        }
        holder.getView<TextView>(cn.jzvd.R.id.time).text = item.createtime
        holder.getView<RecyclerView>(R.id.imgs).apply imgs@{
            // Stores the title on the RecyclerView so the click listener below can read it later
            // as the video name.
            tag = holder.getView<TextView>(R.id.title).text.toString()
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            // Row views are recycled, so without this count check every bind would stack one more
            // divider on the same RecyclerView.
            if (itemDecorationCount == 0) addItemDecoration(
                DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL).apply {
                    setDrawable(context.getDrawable(R.drawable.ic_horizontal_decoration)!!)
                }
            )
            // A fresh child adapter is built on every bind, so a recycled strip never keeps media
            // from the previous item.
            val adapter = JointDetailImgAdapter().apply {
                if (!item.videos.isNullOrBlank()) {
                    canPlay = true
                    addData(item.videos!!)
                } else canPlay = false
                // With a video and imgs "a.jpg,b.jpg" the strip holds three entries, with the
                // video at index 0 and the images after it.
                if (!item.imgs.isNullOrBlank()) addData(item.imgs!!.split(","))
                // when a video is set it is the first entry and opens the player
                setOnItemClickListener { _, _, position ->
                    if (!item.videos.isNullOrBlank() && position==0) this@imgs.context.startActivity<VideoPlayerActivity>(
                        "video" to Video(video = data[position],
                            name = this@imgs.tag.toString())
                    )
                }
            }
            this.adapter = adapter
        }
    }

}
