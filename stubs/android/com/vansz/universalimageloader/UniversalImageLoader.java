// Stand-in for transferee's UniversalImageLoader; not the real library: loads through Glide.
package com.vansz.universalimageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hitomi.tilibrary.loader.ImageLoader;

public class UniversalImageLoader implements ImageLoader {
    private final Context context;

    private UniversalImageLoader(Context context) {
        this.context = context;
    }

    public static UniversalImageLoader with(Context context) {
        return new UniversalImageLoader(context);
    }

    @Override
    public void loadSource(String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
