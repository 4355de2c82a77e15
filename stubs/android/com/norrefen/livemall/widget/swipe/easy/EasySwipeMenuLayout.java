// Stand-in for the vendored EasySwipeMenuLayout library; not the real library. The first child is
// the content, the other children are menus laid out to its right; a left swipe opens them, a right
// swipe or resetStatus() closes the open one.
package com.norrefen.livemall.widget.swipe.easy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class EasySwipeMenuLayout extends FrameLayout {
    private static EasySwipeMenuLayout open;
    private final int touchSlop;
    private float downX;
    private int downScroll;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    /**
     * No attributes are read, so child order alone picks the content and the menus, and a release
     * snaps without animation. The real layout names its parts by contentView, leftMenuView and
     * rightMenuView attributes, supports a left menu and scrolls smoothly.
     */
    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Closes the menu that is open, if any. */
    public static void resetStatus() {
        if (open != null) open.scrollTo(0, 0);
        open = null;
    }

    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) width += getChildAt(i).getMeasuredWidth();
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = i == 0 ? right - left : child.getMeasuredWidth();
            child.layout(x, 0, x + width, bottom - top);
            x += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downScroll = getScrollX();
            if (open != null && open != this) resetStatus();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int max = menuWidth();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(Math.max(0, Math.min(max, (int) (downScroll + downX - ev.getX()))), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean opened = getScrollX() > max / 2;
                scrollTo(opened ? max : 0, 0);
                open = opened ? this : open == this ? null : open;
                return true;
            default:
                return true;
        }
    }
}
