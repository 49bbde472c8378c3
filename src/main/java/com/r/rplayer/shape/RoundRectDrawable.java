/*
 * Draws a rounded rectangle filled with one color and, when stroke is enabled, outlined with a
 * second color. One Paint and one Path are reused for both passes, and the path is rebuilt through
 * RoundRectPath on each draw. The drawable's own alpha is multiplied into each color's alpha at
 * draw time, and bounds are copied into a RectF whenever they change.
 */
package com.r.rplayer.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.r.rplayer.util.RoundRectPath;

public class RoundRectDrawable extends Drawable {

    private RectF bounds;
    private Paint paint;
    private float radius;
    private int fillColor;
    /**
     * Starts fully opaque; setAlpha(0), as the lyric window uses to hide its background, makes
     * both fill and stroke invisible.
     */
    private int alpha = 255;
    private int strokeColor;
    private float strokeWidth;
    private boolean strokeEnabled;
    private Path path;

    /**
     * Kept as a field so that each draw fills it instead of allocating a new rectangle.
     */
    private RectF strokeRect = new RectF();

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        paint.setColor(fillColor);

        invalidateSelf();
    }

    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
        invalidateSelf();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidateSelf();
    }

    public RoundRectDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStyle(Paint.Style.FILL);

        radius = 0;
        bounds = new RectF();
        path = new Path();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int colorAlpha = Color.alpha(fillColor);
        int drawableAlpha = alpha;
        // Scales the color's alpha by the drawable alpha; a fill of 0x66000000 (alpha 102) at
        // drawable alpha 255 draws at 102, and at drawable alpha 0 draws at 0.
        int combinedAlpha = drawableAlpha * colorAlpha / 255;

        // Paint is shared with the stroke pass, so style, color and alpha are reset here before
        // filling.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        paint.setAlpha(combinedAlpha);

        RoundRectPath.createRoundRectPath(path, bounds, radius);

        canvas.drawPath(path, paint);

        if (strokeEnabled) {
            // The stroke is centered on the path, so insetting by half its width keeps the whole
            // stroke inside the bounds; a width of 2 insets each side by 1.
            strokeRect.set(bounds.left + strokeWidth / 2, bounds.top + strokeWidth / 2, bounds.right - strokeWidth / 2, bounds.bottom - strokeWidth / 2);
            RoundRectPath.createRoundRectPath(path, strokeRect, radius);

            paint.setColor(strokeColor);

            colorAlpha = Color.alpha(strokeColor);
            drawableAlpha = alpha;
            combinedAlpha = drawableAlpha * colorAlpha / 255;

            paint.setAlpha(combinedAlpha);
            // Switched to STROKE only after the fill, which is why draw sets FILL again at its
            // start.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);

            canvas.drawPath(path, paint);
        }

    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        // Copied into the float rectangle that draw reads, so a change in size takes effect on the
        // next draw.
        this.bounds.set(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
