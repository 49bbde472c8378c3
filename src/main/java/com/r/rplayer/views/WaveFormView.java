/*
 * Renders audio byte samples as columns of square blocks on a surface, where each column's block
 * count follows a smoothed magnitude. setWaveData stores the latest byte array and sizes a
 * matching magnitude array. surfaceChanged works out the drawing bounds and how many columns and
 * rows of blocks fit. start and stop request and cancel drawing through the base surface class.
 * Each drawContent folds the stored bytes into the magnitudes, and the columns sample them evenly,
 * while update clears both arrays so nothing is drawn until new data arrives.
 */
package com.r.rplayer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.r.rplayer.R;

public class WaveFormView extends BaseSurfaceView {

    private Paint paint;
    private int barColor;
    /**
     * Rows, columns, sampleStep and rowRatio stay -1 until surfaceChanged or setWaveData sets
     * them.
     */
    private int rows = -1;
    private byte[] waveData;
    private int columns = -1;
    private float blockWidth;
    private float blockGap;
    private int viewWidth;
    private int viewHeight;
    private float[] magnitudes;
    private float sampleStep = -1;
    private RectF bounds;
    /**
     * Rows per unit of magnitude, mapping magnitudes of up to 127 onto the available rows.
     */
    private float rowRatio = -1;
    private RectF blockRect;


    public WaveFormView(Context context) {
        this(context, null);
    }

    /**
     * Linear interpolation: t = 0 returns a and t = 1 returns b.
     */
    private static float lerp(float a, float b, float t) {
        return (1 - t) * a + t * b;
    }


    private void drawColumn(Canvas canvas, int rows, float startX) {
        for (int i = 0; i < rows; i++) {
            blockRect.left = startX;
            blockRect.right = startX + blockWidth;
            // Block i sits i steps of width plus gap above the bottom of the bounds, so rows grow
            // upward.
            blockRect.bottom = bounds.bottom - i * blockWidth - i * blockGap;
            blockRect.top = blockRect.bottom - blockWidth;
            paint.setColor(barColor);
            canvas.drawRect(blockRect, paint);
        }
    }

    private void updateMagnitudes() {
        if (magnitudes == null || waveData == null)
            return;
        // After setWaveData with non-null data, both arrays have the same length, so index i is
        // valid in each.
        for (int i = 0; i < magnitudes.length; i++) {
            byte abs = (byte) Math.abs(waveData[i]);
            // Math.abs(-128) overflows back to a negative byte
            if (abs < 0)
                abs = Byte.MAX_VALUE;

            // A sample of 0 gives magnitude 127, and ±127 or -128 gives 0.
            byte magnitude = (byte) (Byte.MAX_VALUE - abs);
            // Moves 15% of the way toward the new value each frame; from 0 toward 127 it reaches
            // 19.05, then about 35.2.
            magnitudes[i] = lerp(magnitudes[i], magnitude, 0.15f);
        }
    }

    @Override
    protected void setupSurface() {
        super.setupSurface();
        paint = new Paint();
        paint.setColor(barColor);
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        bounds = new RectF();
        blockRect = new RectF();
        setEnableHardWare(false);
    }

    @Override
    public void update() {
        super.update();
        waveData = null;
        magnitudes = null;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        updateMagnitudes();
        if (magnitudes != null) {
            for (int i = 0; i < columns; i++) {
                float startX = bounds.left + i * blockWidth + i * blockGap;
                // Clamps the index so rounding never reads past the last sample; with 1024 samples
                // and 40 columns the step is 1023/40 = 25.575, and column 39 reads index 997.
                int index = Math.min((int) (sampleStep * i), magnitudes.length - 1);
                float magnitude = magnitudes[index];
                // The block count is rowRatio × magnitude, truncated; with 20 rows, a magnitude of
                // 127 gives (int) 19.84 = 19 blocks.
                drawColumn(canvas, (int) (rowRatio * magnitude), startX);
            }
        }
    }

    public void start() {
        requestDraw();
    }

    public void stop() {
        cancelDraw();
    }

    public void setWaveData(byte[] waveData) {
        // Reallocating when the length changes resets every smoothed magnitude to 0.
        if (magnitudes == null || (waveData != null && magnitudes.length != waveData.length)) {
            magnitudes = new float[waveData.length];
            // sampleStep is recomputed when the array is reallocated and again in surfaceChanged,
            // so data that comes before the columns are known gets a step once they are.
            sampleStep = (float) (magnitudes.length - 1) / columns;
        }

        this.waveData = waveData;
    }

    public WaveFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveFormView);
        barColor = a.getColor(R.styleable.WaveFormView_barColor, Color.WHITE);
        // Block width is in pixels, 10 by default, and the gap is always half of it.
        blockWidth = a.getDimensionPixelOffset(R.styleable.WaveFormView_blockWidth, 10);
        blockGap = blockWidth / 2;
        a.recycle();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        viewHeight = height;
        viewWidth = width;
        // Bounds are inset on each side by the padding plus two gaps.
        bounds.top = getPaddingTop() + 2 * blockGap;
        bounds.left = getPaddingStart() + 2 * blockGap;
        bounds.bottom = viewHeight - getPaddingBottom() - 2 * blockGap;
        bounds.right = viewWidth - getPaddingEnd() - 2 * blockGap;
        // n blocks need n·w + (n-1)·g pixels, so adding one gap before dividing by w + g gives the
        // count that fits; a width of 290 with w = 10 and g = 5 gives 295/15 = 19 columns.
        columns = (int) ((bounds.width() + blockGap) / (blockGap + blockWidth));
        rows = (int) ((bounds.height() + blockGap) / (blockGap + blockWidth));
        if (magnitudes != null)
            sampleStep = (float) (magnitudes.length - 1) / columns;
        // Dividing by 128 maps the largest magnitude, 127, to just under the full number of rows.
        rowRatio = rows / 128f;
        Log.d("WaveFormView", "surfaceChanged: columns: " + columns);
        Log.d("WaveFormView", "surfaceChanged: rows: " + rows);
        Log.d("WaveFormView", "surfaceChanged: ratioH: " + rowRatio);
        Log.d("WaveFormView", "surfaceChanged: blockW: " + blockWidth);
        Log.d("WaveFormView", "surfaceChanged: interValW: " + blockGap);
        Log.d("WaveFormView", "surfaceChanged: drawRecF: " + bounds.toShortString());
    }


}
