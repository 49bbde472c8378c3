/*
 * Keeps the picked index clamped to the displayed values, with no minimum or maximum value, no
 * wrap-around and no fling, unlike the library's NumberPickerView, which offers setMinValue,
 * setMaxValue, wheel wrapping and flinging.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for NumberPickerView (served by no registry): a vertical picker showing its values as
 * rows, the picked one in the middle. The value is the index of the picked row. A vertical drag
 * moves one value per row height; a tap above or below the middle row steps one value.
 */
public class NumberPickerView extends View {
    private static final int SHOWN_ROWS = 3;
    private final Paint picked = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint other = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private final int touchSlop;
    private String[] values = new String[0];
    private int value;
    private float downY;
    private int downValue;
    private boolean dragging;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rowHeight = 40 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        picked.setColor(0xFF1976D2);
        picked.setTextSize(22 * density);
        picked.setTextAlign(Paint.Align.CENTER);
        other.setColor(0xFF9E9E9E);
        other.setTextSize(16 * density);
        other.setTextAlign(Paint.Align.CENTER);
    }

    /** Replaces the shown values; the values range from 0 to their count less one. */
    public void setDisplayedValues(String[] values) {
        this.values = values;
        setValue(value);
        requestLayout();
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(values.length - 1, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float widest = 0;
        for (String v : values) {
            widest = Math.max(widest, picked.measureText(v));
        }
        setMeasuredDimension(resolveSize((int) (widest + rowHeight), widthSpec),
                resolveSize((int) (rowHeight * SHOWN_ROWS), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        int around = (int) (middle / rowHeight) + 1;
        for (int i = -around; i <= around; i++) {
            int index = value + i;
            if (index < 0 || index >= values.length) {
                continue;
            }
            Paint paint = i == 0 ? picked : other;
            float baseline = middle + i * rowHeight - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(values[index], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                downValue = value;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Dragging down brings the smaller values into the middle.
                    setValue(downValue - Math.round((y - downY) / rowHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    float fromMiddle = y - getHeight() / 2f;
                    if (Math.abs(fromMiddle) > rowHeight / 2) {
                        setValue(value + (fromMiddle > 0 ? 1 : -1));
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
