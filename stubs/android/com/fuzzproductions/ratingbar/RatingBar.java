// Stand-in for fuzzproductions' RatingBar; not the real library: five stars drawn as text, a tap
// sets the rating to the tapped star and tells the listener.
package com.fuzzproductions.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingBar extends View {
    public interface OnRatingBarChangeListener {
        void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int MAX = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;
    private boolean selectTapped = true;
    private OnRatingBarChangeListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        // Attributes go only to View: the stub reads no star count, star drawables, size or
        // starting rating from the layout, which the real bar takes from its XML attributes.
        super(context, attrs);
        paint.setColor(Color.parseColor("#FFB400"));
        paint.setTextSize(24 * getResources().getDisplayMetrics().density);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float rating, boolean fromUser) {
        this.rating = Math.max(0, Math.min(MAX, rating));
        invalidate();
        if (listener != null) listener.onRatingChanged(this, this.rating, fromUser);
    }

    /** When false, a tap does not change the rating. */
    public void setShouldSelectTheTappedRating(boolean select) {
        selectTapped = select;
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (paint.getTextSize() * 1.2f);
        setMeasuredDimension(resolveSize(star * MAX, widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) MAX;
        for (int i = 0; i < MAX; i++) {
            canvas.drawText(i < Math.round(rating) ? "\u2605" : "\u2606", i * step, paint.getTextSize(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP && selectTapped && getWidth() > 0) {
            setRating((int) (event.getX() * MAX / getWidth()) + 1, true);
            performClick();
        }
        return true;
    }
}
