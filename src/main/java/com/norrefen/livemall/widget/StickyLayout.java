/*
 * Implements the collapse by scrolling this layout itself: onMeasure gives the children maxScroll
 * more height than the layout shows, scrollTo keeps the offset between 0 and maxScroll, and
 * onNestedPreScroll moves that offset before a nested-scrolling child gets the drag.
 */
package com.norrefen.livemall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;

/**
 * A vertical container whose child 0 is a header that scrolls away, all but its last
 * headerRetainHeight pixels, before the list below it scrolls; scrolling back down shows it again
 * once the list is at its top. The children after the header fill the height left under the
 * retained part.
 */
public class StickyLayout extends LinearLayout implements NestedScrollingParent2 {
    private int headerRetainHeight;

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public int getHeaderRetainHeight() {
        return headerRetainHeight;
    }

    public void setHeaderRetainHeight(int headerRetainHeight) {
        this.headerRetainHeight = headerRetainHeight;
        requestLayout();
    }

    private int maxScroll() {
        // E.g. a 600 px header retaining 100 gives 500; retaining more than the header's height
        // gives 0, which turns collapsing off.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getMeasuredHeight() - headerRetainHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The second pass re-measures the children as if the layout were taller by maxScroll, e.g.
        // 1000 + 500 = 1500, then reports 1000, so the extra part is reached only by scrolling; an
        // unspecified height keeps the first pass.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || maxScroll() == 0) return;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxScroll(), MeasureSpec.EXACTLY));
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, maxScroll())));
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Upward drags (dy > 0) collapse first; downward drags expand only once the child is at
        // its top. consumed[1] is the clamped distance, e.g. scrollY 480, max 500, dy 50 consumes
        // 20 and leaves 30 to the child; type is not checked, so flings act like touch.
        boolean hide = dy > 0 && getScrollY() < maxScroll();
        boolean show = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hide || show) {
            int before = getScrollY();
            scrollBy(0, dy);
            consumed[1] = getScrollY() - before;
        }
    }
}
