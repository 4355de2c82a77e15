/*
 * Shows a list of Goods as rows that each hold one image. Glide loads the image from the item's
 * getGoodimg value, center-cropped, with ic_good_default shown while it loads. Rows are inflated
 * from item_goods, and the ImageView is kept in a ViewHolder stored as the row's tag.
 */
package com.norrefen.livemall.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.norrefen.livemall.R;
import com.norrefen.livemall.entity.Goods;

import java.util.ArrayList;
import java.util.List;

class MyBaseAdapter extends BaseAdapter {

    Context ctx;
    private List<Goods> goodsList;

    MyBaseAdapter(Context ctx, ArrayList<Goods> goodsList){
        this.ctx = ctx;
        this.goodsList = goodsList;
    }
    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its ImageView is stored once. A recycled row gets the holder
        // back from its tag. Either way, Glide's into() on that view replaces any earlier request
        // for the recycled row.
        if(convertView == null){
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_goods, null);
            holder = new ViewHolder();
            // The id comes from the cn.jzvd R class, so item_goods must contain a view with that
            // id.
            holder.imageView = (ImageView) convertView.findViewById(cn.jzvd.R.id.image);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        ((RequestBuilder) ((RequestBuilder) Glide.with(ctx).load(goodsList.get(position).getGoodimg())
                .placeholder(R.mipmap.ic_good_default)).centerCrop()).into(holder.imageView);
        return convertView;
    }

    class ViewHolder {
        TextView mTexTView;
        ImageView imageView;
    }
}
