package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in (MaterialScrollBar is served by no registry): a fast-scroll bar placed in a layout
 * beside a RecyclerView. On attach it takes the first RecyclerView found under its parent, draws
 * a thumb that follows the list's scroll, scrolls the list when the bar is touched or dragged, and
 * meanwhile shows its indicator with the label of the row at the scroll position.
 */
public class TouchScrollBar extends View {
    private final Paint track = new Paint();
    private final Paint thumb = new Paint();
    private final float minThumb;
    private RecyclerView recyclerView;
    private Indicator indicator;
    private boolean showIndicator;
    private float dragFraction = -1;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            invalidate();
        }
    };

    public TouchScrollBar(Context context) {
        this(context, null);
    }

    public TouchScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        minThumb = 40 * density;
        track.setColor(0x22888888);
    }

    /** Sets the bubble shown while the bar is touched; show false keeps it hidden. */
    public void setIndicator(Indicator indicator, boolean show) {
        if (isAttachedToWindow()) {
            overlay(false);
        }
        this.indicator = indicator;
        this.showIndicator = show;
        if (isAttachedToWindow()) {
            overlay(true);
        }
    }

    private void overlay(boolean add) {
        if (indicator != null && getParent() instanceof ViewGroup) {
            if (add) {
                ((ViewGroup) getParent()).getOverlay().add(indicator);
            } else {
                ((ViewGroup) getParent()).getOverlay().remove(indicator);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Unless the layout fixes it, the bar is a narrow strip rather than the parent's width.
        int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthSpec) : (int) (minThumb / 2);
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Callers ask for a layout when the list's data changes: the thumb is drawn anew for it.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recyclerView == null && getParent() instanceof ViewGroup) {
            recyclerView = findList((ViewGroup) getParent());
        }
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        overlay(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        overlay(false);
        super.onDetachedFromWindow();
    }

    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean scrollable() {
        return recyclerView != null && recyclerView.getAdapter() != null
                && recyclerView.computeVerticalScrollRange() > recyclerView.computeVerticalScrollExtent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!scrollable()) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange();
        int extent = recyclerView.computeVerticalScrollExtent();
        float fraction = dragFraction >= 0 ? dragFraction
                : recyclerView.computeVerticalScrollOffset() / (float) (range - extent);
        float thumbHeight = Math.max(minThumb, getHeight() * extent / (float) range);
        float top = (getHeight() - thumbHeight) * Math.min(1f, Math.max(0f, fraction));
        thumb.setColor(dragFraction >= 0 ? 0xFF1976D2 : 0x99888888);
        canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        canvas.drawRect(0, top, getWidth(), top + thumbHeight, thumb);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a pager or list parent from taking the drag over.
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(Math.min(1f, Math.max(0f, event.getY() / getHeight())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragFraction = -1;
                if (indicator != null) {
                    indicator.show(null, 0, 0);
                }
                invalidate();
                return true;
        }
        return false;
    }

    private void scrollTo(float fraction) {
        dragFraction = fraction;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (indicator != null && showIndicator) {
            float thumbHeight = Math.max(minThumb, getHeight() * recyclerView.computeVerticalScrollExtent()
                    / (float) recyclerView.computeVerticalScrollRange());
            int centerY = getTop() + (int) ((getHeight() - thumbHeight) * fraction + thumbHeight / 2);
            indicator.show(indicator.labelFor(adapter, position), getLeft(), centerY);
        }
        invalidate();
    }
}
