// Stand-in for the BigImageViewPager library's ImagePreview chain, which the app names
// activity.ImagePreviewActivity; not the real library: start() opens the transferee stand-in.
package com.norrefen.livemall.activity;

import android.content.Context;

import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.vansz.universalimageloader.UniversalImageLoader;

import java.util.List;

public class ImagePreviewActivity {
    private static final ImagePreviewActivity INSTANCE = new ImagePreviewActivity();
    private Context context;
    private int index;
    private List<String> imageList;

    public static ImagePreviewActivity getInstance() {
        return INSTANCE;
    }

    public ImagePreviewActivity setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreviewActivity setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreviewActivity setImageList(List<String> imageList) {
        this.imageList = imageList;
        return this;
    }

    /** There is no download button. */
    public ImagePreviewActivity setShowDownButton(boolean show) {
        return this;
    }

    public void start() {
        // Unlike the real chain, which starts its own activity, this shows a dialog, so the
        // context set here must be an activity.
        Transferee.getDefault(context).apply(TransferConfig.build()
                .setImageLoader(UniversalImageLoader.with(context.getApplicationContext()))
                .setSourceUrlList(imageList)
                .setNowThumbnailIndex(index)
                .create()).show();
    }
}
