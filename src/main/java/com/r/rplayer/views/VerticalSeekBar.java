/*
 * Reuses the horizontal seek bar with its axes swapped: measuring, sizing and drawing hand the
 * superclass transposed values, and touches are mapped by hand from y to progress.
 */
package com.r.rplayer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar drawn and touched vertically, 0 at the bottom and max at the top. The bar lays itself
 * out as a horizontal SeekBar with width and height swapped and is drawn rotated by -90 degrees,
 * so its left padding lies at the bottom.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Specs are swapped going in and the measured size swapped coming out, so the superclass
        // sizes its track along the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the rotation the bar would lie above the view; shifting by the height brings it
        // back so its start sits at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * Also moves the thumb, which the horizontal layout would otherwise leave in place.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * A touch at y sets the progress of that height on the track: the bottom end gives 0, the top
     * end max. Listeners get the change through onProgressChanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            // ACTION_DOWN falls through on purpose, so the first touch already sets progress.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The left and right paddings run along the vertical axis here. Example: height
                // 220 with paddings of 10 gives a track of 200; a touch at y 110 is 100 from the
                // bottom, a fraction of 0.5, so progress 50 of max 100.
                int track = getHeight() - getPaddingLeft() - getPaddingRight();
                if (track > 0) {
                    float fromBottom = getHeight() - getPaddingLeft() - event.getY();
                    setProgress(Math.round(Math.max(0, Math.min(1, fromBottom / track)) * getMax()));
                }
                break;
        }
        // While enabled every event is consumed, including ones not handled above such as
        // ACTION_CANCEL.
        return true;
    }
}
