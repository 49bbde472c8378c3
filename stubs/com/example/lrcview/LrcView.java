/*
 * loadLrc here parses on the calling thread and shows the lines at once, and a drag stops where it
 * is released, with no fling, unlike the lrcview library's LrcView, which parses in the background
 * and flings.
 */
package com.example.lrcview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the lrcview library (served by no registry): draws the lines of an LRC text with
 * the line for the play time in the middle and highlighted. When draggable, dragging scrolls the
 * lines and shows the line at the middle with a play button; tapping the button hands that line's
 * time to the OnPlayClickListener. Three seconds after the drag the view returns to the play time.
 */
public class LrcView extends View {
    private static final long PICK_TIMEOUT = 3000;
    private static final int NORMAL = 0xFF9E9E9E, CURRENT = 0xFF4FC3F7, PICKED = 0xFFFFA000;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gap;
    private final float buttonSize;
    private final int touchSlop;
    private List<LyricLine> lines = new ArrayList<>();
    private final List<StaticLayout> layouts = new ArrayList<>();
    private final List<Float> centers = new ArrayList<>();
    private int layoutWidth;
    private int current;
    /** The y, in line space, shown at the middle of the view. */
    private float offset;
    private ValueAnimator animator;
    private boolean draggable;
    private OnPlayClickListener listener;
    private boolean picking;
    private boolean moved;
    private float downY;
    private float lastY;

    private final Runnable endPicking = new Runnable() {
        @Override
        public void run() {
            picking = false;
            scrollToLine(current);
        }
    };

    public interface OnPlayClickListener {
        /** Returns true when the time was played, which makes that line the current one. */
        boolean onPlayClick(LrcView view, long time);
    }

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        float textSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        gap = 14 * density;
        buttonSize = 28 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextSize(textSize);
        buttonPaint.setTextSize(textSize);
        buttonPaint.setColor(PICKED);
        buttonPaint.setStrokeWidth(density);
    }

    /** Shows the lines of the LRC text; null or empty text shows nothing. */
    public void loadLrc(String lrcText) {
        List<LyricLine> parsed = LyricParser.parse(new String[]{lrcText, null});
        lines = parsed == null ? new ArrayList<LyricLine>() : parsed;
        current = 0;
        picking = false;
        removeCallbacks(endPicking);
        if (animator != null) {
            animator.cancel();
        }
        layoutWidth = 0;
        invalidate();
    }

    /** Highlights the last line starting at or before time (ms) and scrolls it to the middle. */
    public void updateTime(long time) {
        int index = 0;
        for (int i = 0; i < lines.size() && lines.get(i).getTime() <= time; i++) {
            index = i;
        }
        if (index != current) {
            current = index;
            if (!picking) {
                scrollToLine(index);
            }
            invalidate();
        }
    }

    public void setDraggable(boolean draggable, OnPlayClickListener listener) {
        this.draggable = draggable;
        this.listener = listener;
    }

    private void buildLayouts() {
        layouts.clear();
        centers.clear();
        layoutWidth = getWidth();
        int textWidth = Math.max(1, layoutWidth - (int) (4 * buttonSize));
        float top = 0;
        for (LyricLine line : lines) {
            StaticLayout layout = new StaticLayout(line.getText(), textPaint, textWidth,
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            layouts.add(layout);
            centers.add(top + layout.getHeight() / 2f);
            top += layout.getHeight() + gap;
        }
        offset = lines.isEmpty() ? 0 : centers.get(current);
    }

    private void scrollToLine(int index) {
        if (layoutWidth == 0 || index >= centers.size()) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, centers.get(index));
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** The line whose middle is nearest to the middle of the view. */
    private int pickedLine() {
        int best = 0;
        for (int i = 1; i < centers.size(); i++) {
            if (Math.abs(centers.get(i) - offset) < Math.abs(centers.get(best) - offset)) {
                best = i;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines.isEmpty() || getWidth() == 0) {
            return;
        }
        if (layoutWidth != getWidth()) {
            buildLayouts();
        }
        float middle = getHeight() / 2f;
        int picked = picking ? pickedLine() : -1;
        float x = 2 * buttonSize;
        for (int i = 0; i < layouts.size(); i++) {
            StaticLayout layout = layouts.get(i);
            float top = middle - offset + centers.get(i) - layout.getHeight() / 2f;
            if (top > getHeight() || top + layout.getHeight() < 0) {
                continue;
            }
            // All layouts share textPaint; its colour is set for each line drawn.
            textPaint.setColor(i == picked ? PICKED : i == current ? CURRENT : NORMAL);
            canvas.save();
            canvas.translate(x, top);
            layout.draw(canvas);
            canvas.restore();
        }
        if (picking) {
            // The play button on the left, a line across and the picked line's time on the right.
            float r = buttonSize / 2;
            Path triangle = new Path();
            triangle.moveTo(r * 0.6f, middle - r * 0.7f);
            triangle.lineTo(r * 0.6f, middle + r * 0.7f);
            triangle.lineTo(r * 1.8f, middle);
            triangle.close();
            canvas.drawPath(triangle, buttonPaint);
            canvas.drawLine(2 * r + gap, middle, getWidth() - 2 * buttonSize, middle, buttonPaint);
            long time = lines.get(picked).getTime();
            String label = String.format(Locale.US, "%02d:%02d", time / 60000, time / 1000 % 60);
            canvas.drawText(label, getWidth() - 2 * buttonSize + gap / 2, middle - (buttonPaint.descent() + buttonPaint.ascent()) / 2, buttonPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable || lines.isEmpty() || centers.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(endPicking);
                if (animator != null) {
                    animator.cancel();
                }
                downY = y;
                lastY = y;
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(y - downY) > touchSlop) {
                    moved = true;
                    picking = true;
                }
                if (moved) {
                    offset = Math.max(0, Math.min(centers.get(centers.size() - 1), offset - (y - lastY)));
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && picking && !moved && new RectF(0, getHeight() / 2f - buttonSize, 2 * buttonSize,
                        getHeight() / 2f + buttonSize).contains(event.getX(), y)) {
                    int picked = pickedLine();
                    if (listener != null && listener.onPlayClick(this, lines.get(picked).getTime())) {
                        current = picked;
                    }
                    endPicking.run();
                } else if (picking) {
                    postDelayed(endPicking, PICK_TIMEOUT);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
