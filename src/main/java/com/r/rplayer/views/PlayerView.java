/*
 * Draws a spectrum-style indicator made of square blocks in seven columns, whose random heights
 * change while an animator runs. The constructor reads the color and animation duration, then
 * builds the paint and an endless linear animator that counts from 0 to 5. Attaching the view
 * starts the animator and detaching cancels it. Each time the animator's integer value changes,
 * the listener picks a new random base height and requests a redraw. onDraw then stacks that many
 * blocks, plus a random extra for each column, using a block size and gap fixed in onMeasure from
 * the smaller side.
 */
package com.r.rplayer.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.r.rplayer.R;

import java.util.Random;

public class PlayerView extends View {
    //条矩形数量
    private int barCount = 7;
    private int minSide;
    private float barGap;
    private float barWidth;
    private ValueAnimator animator;
    private int viewWidth;
    private int viewHeight;
    /**
     * Last integer seen from the animator; it starts at -1 so the first update always counts as a
     * change.
     */
    private int lastValue = -1;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    //执行动画的时长
    private int duration;
    private Paint paint;
    /**
     * Base block count shared by all columns, from 0 to 4, replaced at each animator step.
     */
    private int randomHeight = 0;
    private int barColor;


    public PlayerView(Context context) {
        this(context, null);
    }

    /**
     * 绘制列的矩形
     *
     * @param canvas 画布
     */
    private void drawColumn(Canvas canvas, float startX, int blockCount) {
        Random random = new Random();
        // Adds 0 to 3 blocks to each column on every draw, so columns differ even though
        // randomHeight is shared.
        int extraBlocks = random.nextInt(4);
        for (int i = 0; i < (blockCount + extraBlocks); i++) {
            RectF rectF = new RectF();
            rectF.left = startX;
            // Blocks stack upward from y = minSide: block i spans minSide - (i+1)(w+g) to minSide
            // - (i+1)g - i·w, which is exactly w tall with one gap below it.
            rectF.top = minSide - (barWidth + barGap) * (i + 1);
            rectF.right = startX + barWidth;
            rectF.bottom = minSide - barGap * (i + 1) - barWidth * i;
            // Higher blocks are more opaque, with alpha 50, 80, 110 and so on.
            paint.setAlpha(50 + i * 30);
            canvas.drawRect(rectF, paint);
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(barColor);
        initAnimator();
        Log.d("PlayerView", "init");
    }

    private void initAnimator() {
        // A linear run over 0 to 5 changes the integer value about every duration/5, which is
        // roughly 100 ms with the default 500 ms.
        animator = ValueAnimator.ofInt(0, 5);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        // The listener is kept in a field and built only once.
        if (updateListener == null) {
            updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    if (value != lastValue) {
                        postInvalidate();
                        randomHeight = new Random().nextInt(5);
                        lastValue = value;
                    }
                }
            };
        }
        animator.addUpdateListener(updateListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only while the view is in a window, so a removed view is not kept alive by it.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < barCount; i++) {
            // Column i starts at i·w + (i+1)·g, so a gap also sits before the first column.
            float startX = i * barWidth + (i + 1) * barGap;
            drawColumn(canvas, startX, randomHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Sizes are worked out only on the first measure that sees a non-zero size, and later
        // measures keep those values.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            minSide = Math.min(viewWidth, viewHeight);
            // The gap is 2.5% of the smaller side; for minSide 200 that is 5, and the width is
            // (200 - 8 × 5) / 7 ≈ 22.86, so seven columns and eight gaps fill exactly 200.
            barGap = (float) (minSide * 0.025);
            barWidth = (minSide - (barCount + 1) * barGap) / barCount;
        }
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayerView);
        barColor = a.getColor(R.styleable.PlayerView_barColor, Color.WHITE);
        duration = a.getInt(R.styleable.PlayerView_duration, 500);
        a.recycle();
        initPaint();
    }
}
