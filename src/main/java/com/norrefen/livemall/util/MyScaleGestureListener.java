/*
 * Turns two-finger pinch gestures into zoom-in and zoom-out callbacks and keeps a running scale
 * value clamped between 0 and 1. onScale compares the current distance between the fingers with
 * the previous one and moves the scale by one thousandth per pixel of change. onScaleEnd saves the
 * clamped result as the base for the next gesture.
 */
package com.norrefen.livemall.util;

import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    private float scale;// 方法中计算得到的缩放值
    private float preScale = 1f;// 初始化缩放值
    private View view;
    public OnScaleListener onScaleListener;

    public MyScaleGestureListener(View view, OnScaleListener onScaleListener) {
        this.view = view;
        this.onScaleListener = onScaleListener;
    }

    public interface OnScaleListener {
        public void onZoomIn();

        public void onZoomOut();
    }

    /**
     * 缩放的时候调用,根据返回值判断接下来是否继续处理这个手势
     * 根据两指之间的距离缩放比preSpan大则放大，否则缩小
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        /*
         *preSpan:获取前一次检测到的缩放手势（两个点同时在上面滑动）的2个触摸点之间的距离
         *curSpan: 当前触摸事件中所生成中缩放手势的2个触摸点之间的距离
         */
        float preSpan = detector.getPreviousSpan();
        float curSpan = detector.getCurrentSpan();
        if (curSpan < preSpan) {
            // For example, with preScale 1, preSpan 300 and curSpan 250, the scale becomes 1 -
            // 50/1000 = 0.95. onZoomOut fires on every event in which the fingers move closer
            // together.
            scale = preScale - (preSpan - curSpan) / 1000;
            Log.d("scale->", "缩小-" + scale);
            onScaleListener.onZoomOut();
        } else {
            scale = preScale + (curSpan - preSpan) / 1000;
            Log.d("scale->", "放大-" + scale);
            // When the spans are equal, the else branch adds nothing, so with preScale at 1 the
            // scale stays exactly 1 and no zoom-in is reported.
            if (scale != 1f) {
                onScaleListener.onZoomIn();
            }
        }

        // 将缩放值限制在0到1之间
        if (scale <= 0) {
            scale = 0;
        } else if (scale >= 1) {
            scale = 1;
        }
        // Returning false tells the detector the event was not handled, so it keeps building up
        // movement. getPreviousSpan then stays at the last handled span, and each result measures
        // the total change from there.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the gesture so that onScale events follow.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The next pinch starts from the value clamped here, so the scale stays within 0 to 1 from
        // one gesture to the next.
        preScale = scale;
    }
}
