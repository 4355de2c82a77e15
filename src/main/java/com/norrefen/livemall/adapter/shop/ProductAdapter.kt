/*
 * Fills an item_product row from a Good: thumbnail through GlideEngine, title, serial code, price
 * with a yuan sign, and labelled lines for origin, spec, material, stock, sales and warehouse.
 * DraggableModule lets rows be reordered by dragging through the base adapter.
 */
package com.norrefen.livemall.adapter.shop

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norrefen.livemall.R
import com.norrefen.livemall.entity.shop.Good
import com.norrefen.livemall.util.GlideEngine

class ProductAdapter() : BaseQuickAdapter<Good, BaseViewHolder>(R.layout.item_product),DraggableModule{
    override fun convert(holder: BaseViewHolder, item: Good) {
        // A null thumb is passed on as an empty string rather than null, so the loader always
        // receives a string.
        GlideEngine.createGlideEngine().loadImage(context, item.thumb ?: "", holder.getView(R.id.img))
        holder.getView<TextView>(R.id.title).text = item.title
        holder.getView<TextView>(R.id.code).text = item.sn
        holder.getView<TextView>(R.id.price).text = "￥${item.productprice}"
        holder.getView<TextView>(R.id.place).text = "产地：${item.place}"
        holder.getView<TextView>(R.id.spec).text = "规格：${item.spec}"
        holder.getView<TextView>(R.id.material).text = "材质：${item.material}"
        holder.getView<TextView>(R.id.stock).text = "库存：${item.stock}"
        holder.getView<TextView>(R.id.sale_num).text = "销量：${item.sale_num}"
        holder.getView<TextView>(R.id.type).text = "产品库：${item.warehouse_str}"
    }
}
