/*
 * Draws a centred row of dots, one per ViewPager page, with the current page's dot in its own
 * colour and radius. setViewPager reads the page count and current page once and registers a
 * listener that moves the highlight on each page selection. onSizeChanged supplies the view size,
 * and updateCenter turns size and count into the left offset and vertical centre that onDraw lays
 * the dots out from.
 */
package com.r.rplayer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.R;

public class CircleIndicator extends View {

    private Paint paint;
    private int pageCount;
    private int selectedColor;
    private int normalColor;
    private int currentPage;

    private float radius; // 小圆点半径
    private float spacing; // 小圆点之间的间距
    /**
     * Radius of the current page's dot; it is centred where a normal dot would be, so a larger
     * value can reach into the spacing.
     */
    private float selectedRadius;

    private int viewWidth;
    private int viewHeight;
    /**
     * Left edge of the first dot's slot, chosen so the whole row is horizontally centred.
     */
    private float offsetX;
    private float centerY;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);

        // Indices follow R.styleable.CircleIndicator. Dimension defaults are raw pixels: 4 px
        // selected, 2 px normal.
        selectedRadius = typedArray.getDimension(R.styleable.CircleIndicator_selectedRadius, 4);
        radius = typedArray.getDimension(R.styleable.CircleIndicator_radius, 2f);
        selectedColor = typedArray.getColor(R.styleable.CircleIndicator_selectedColor, Color.WHITE);
        normalColor = typedArray.getColor(R.styleable.CircleIndicator_normalColor, 0x3fffffff);
        // The gap between dot edges is twice a normal dot's diameter and is derived from radius
        // only, so selectedRadius does not widen it.
        spacing = radius * 2 * 2;

        typedArray.recycle();

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void updateCenter() {
        // Skipped until onSizeChanged has supplied a size; if setViewPager is called before
        // layout, onSizeChanged computes the layout later.
        if (viewWidth != 0 && viewHeight != 0) {
            // With width 100, radius 2, spacing 8 and three pages, the row is 12 + 16 = 28 px
            // wide, giving offsetX 36.
            offsetX = (viewWidth - (radius * 2 * pageCount + spacing * (pageCount - 1))) / 2F;
            centerY = viewHeight / 2F;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < pageCount; i++) {
            // The slot start plus radius is the centre: with offsetX 36, radius 2 and spacing 8,
            // the centres fall at 38, 50 and 62.
            float x = offsetX + i * radius * 2 + i * spacing + radius;

            if (currentPage == i) {
                paint.setColor(selectedColor);
                canvas.drawCircle(x, centerY, selectedRadius, paint);
            } else {
                paint.setColor(normalColor);
                canvas.drawCircle(x, centerY, radius, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        updateCenter();
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            throw new NullPointerException("viewPager can not be null");
        }
        if (viewPager.getAdapter() == null) {
            throw new NullPointerException("viewPager's adapter can't be null");
        }

        // The count is read once here, so the row does not follow later adapter changes.
        pageCount = viewPager.getAdapter().getCount();
        currentPage = viewPager.getCurrentItem();

        // Only onPageSelected moves the highlight, and the other callbacks are empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Recomputes the layout for the new page count and redraws if the size is already known.
        updateCenter();
    }
}
