/*
 * Draws a row of rounded bars whose heights swing along a cosine wave, as a small playing
 * indicator. The constructors read the bar color and corner radius, then build the paint and a
 * frame task. onSizeChanged derives the margins, spacing and bar width from the view size. start
 * posts the frame task, which advances a phase, recomputes every height and reposts itself about
 * every 33 ms until stop removes it. onDraw only reads the heights, so before start all bars have
 * zero height.
 */
package com.r.rplayer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.r.rplayer.R;

public class PlayerAnimView extends View {

    /**
     * One height per bar, in pixels from 0 to maxBarHeight; the frame task writes it and onDraw
     * reads it.
     */
    private float[] barHeights;
    private Paint paint;
    private int barCount = 5;
    private float barSpacing;
    private float horizontalMargin;
    private float barWidth;
    private int viewWidth;
    private int viewHeight;
    private RectF barRect = new RectF();
    private int barColor;
    private float cornerRadius;
    private float phase;
    private float maxBarHeight;
    private boolean running;
    private Runnable frameRunnable;

    public PlayerAnimView(Context context) {
        this(context, null);
    }

    /**
     * Bars grow upward from the bottom edge: the bottom stays at maxBarHeight, the view height,
     * and the top rises as height grows.
     */
    private void drawBar(Canvas canvas, float left, float height) {
        barRect.left = left;
        barRect.top = maxBarHeight - height;
        barRect.right = barRect.left + barWidth;
        barRect.bottom = maxBarHeight;
        canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
    }

    private void initPaint() {
        running = false;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(barColor);
        barHeights = new float[barCount];

        frameRunnable = new Runnable() {
            @Override
            public void run() {
                //更新时间
                phase += 8f / 100f;
                // Resets the phase before it grows large; at 0.08 per frame this takes 125000
                // frames.
                if (phase > 10000f) {
                    phase = 0f;
                }
                float phaseOffset = phase;
                for (int i = 0; i < barHeights.length; i++) {
                    // Each bar lags the previous one by 0.5 radians, so the bars ripple, and abs
                    // keeps heights non-negative; at phase 0, bar 0 is full height and bar 1 is
                    // cos(0.5), about 0.88 of it.
                    barHeights[i] = (float) Math.abs(Math.cos(phaseOffset)) * maxBarHeight;
                    phaseOffset += 0.5f;
                }
                postInvalidate();
                // Reschedules itself roughly 30 times a second; only removeCallbacks in stop ends
                // the loop.
                postDelayed(frameRunnable, 33);
            }
        };
    }

    public void start() {
        // The running flag keeps a second copy of the loop from being posted, which would double
        // the frame rate.
        if (!running) {
            post(frameRunnable);
            running = true;
        }
    }

    public void stop() {
        if (running) {
            removeCallbacks(frameRunnable);
            running = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < barHeights.length; i++) {
            // Bar i starts after the left margin plus i widths and i spacings.
            float left = horizontalMargin + i * barWidth + i * barSpacing;
            drawBar(canvas, left, barHeights[i]);
        }
    }

    public PlayerAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayerAnimView);
        barColor = a.getColor(R.styleable.PlayerAnimView_barColor, Color.BLACK);
        cornerRadius = a.getFloat(R.styleable.PlayerAnimView_barRadius, 5f);
        a.recycle();
        initPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Spacing is 12% of the width and each margin is a twelfth of it; for w = 120 that gives
        // spacing 14.4, margin 10 and bar width (120 - 20 - 4 × 14.4) / 5 = 8.48.
        barSpacing = w * 0.12f;
        horizontalMargin = w / 12f;
        barWidth = (w - 2 * horizontalMargin - (barCount - 1) * barSpacing) / barCount;
        maxBarHeight = h;
    }
}
