package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in (MaterialScrollBar is served by no registry): the bubble a {@link TouchScrollBar} shows
 * beside its thumb while touched. It is a Drawable that the bar puts in its parent's overlay, so it
 * may draw over the list outside the bar's own bounds.
 */
public abstract class Indicator extends Drawable {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float size;
    private String label;

    Indicator(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        size = 56 * density;
        fill.setColor(0xFF1976D2);
        text.setColor(0xFFFFFFFF);
        text.setTextSize(26 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** The label of the row at position, or null when the adapter gives none. */
    abstract String labelFor(RecyclerView.Adapter<?> adapter, int position);

    /** Shows label in a bubble whose right edge is at right and whose middle is at centerY. */
    void show(String label, int right, int centerY) {
        this.label = label;
        if (label == null) {
            setBounds(0, 0, 0, 0);
        } else {
            int width = (int) Math.max(size, text.measureText(label) + size / 2);
            setBounds(right - width, centerY - (int) size / 2, right, centerY + (int) size / 2);
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (label == null || b.isEmpty()) {
            return;
        }
        canvas.drawRoundRect(new RectF(b), size / 2, size / 2, fill);
        canvas.drawText(label, b.exactCenterX(), b.exactCenterY() - (text.descent() + text.ascent()) / 2, text);
    }

    @Override
    public void setAlpha(int alpha) {
        fill.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fill.setColorFilter(colorFilter);
        text.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
