// Stand-in for transferee's Transferee; not the real library: a full-screen dialog showing one
// image of the list at a time with an "n/N" counter; a fling pages, a tap closes.
package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class Transferee {
    private final Context context;
    private TransferConfig config;
    private Dialog dialog;
    private ImageView image;
    private TextView counter;
    private int index;

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        if (config == null || config.sourceUrlList == null || config.sourceUrlList.isEmpty()) return;
        dismiss();
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        counter = new TextView(context);
        counter.setTextColor(Color.WHITE);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        root.addView(image, new FrameLayout.LayoutParams(-1, -1));
        root.addView(counter, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Only tap and fling are handled here; the real viewer also lets the user pinch to zoom
        // the image.
        GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                dismiss();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                showIndex(index + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
        root.setOnTouchListener((v, event) -> gestures.onTouchEvent(event));
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        showIndex(config.nowThumbnailIndex);
        dialog.show();
    }

    private void showIndex(int i) {
        int count = config.sourceUrlList.size();
        index = Math.max(0, Math.min(count - 1, i));
        counter.setText((index + 1) + "/" + count);
        if (config.imageLoader != null) config.imageLoader.loadSource(config.sourceUrlList.get(index), image);
    }

    private void dismiss() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    public void destroy() {
        dismiss();
    }
}
