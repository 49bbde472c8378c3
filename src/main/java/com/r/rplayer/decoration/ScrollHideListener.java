package com.r.rplayer.decoration;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Slides target between translationY 0 and its height once the list has moved more than 25 px in
 * one direction. hide() goes 0 to h, show() goes h to 0.
 */
public class ScrollHideListener extends RecyclerView.OnScrollListener {

    public View target;
    private int height;
    private boolean fixedHeight;
    private boolean visible = true, hiding, showing;
    private int scrollDistance = 0;


    public ScrollHideListener(View target) {
        this.target = target;
    }

    /**
     * Replaces target.getMeasuredHeight() as the slide distance on every frame.
     */
    public void setFixedHeight(int height) {
        this.height = height;
        fixedHeight = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before this event's dy is added, so a toggle fires on the event after the
        // total passes 25. Toggles are skipped while either animation runs.
        if (scrollDistance > 25 && visible && !hiding && !showing) {
            hide();

            visible = false;
            scrollDistance = 0;
        }

        if (scrollDistance < -25 && !visible && !hiding && !showing) {
            show();

            visible = true;
            scrollDistance = 0;
        }

        // Only scrolling in the direction that would toggle is counted, and scrolling back never
        // lowers the total. For example, with visible true, dy of 10, 10 and 10 gives 30, and
        // hide() runs on the next event.
        if (visible && dy > 0 || !visible && dy < 0) {
            scrollDistance += dy;
        }
    }


    public void hide() {
        hiding = true;
        ValueAnimator va = ValueAnimator.ofFloat(0, 1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                // Height is read on every frame. Without a fixed height, an unmeasured target
                // (height 0) does not move.
                int h = fixedHeight ? height : target.getMeasuredHeight();
                target.setTranslationY(h * f);
            }
        });
        va.setDuration(300);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hiding = false;
            }
        });
        va.start();
    }


    public void show() {
        showing = true;
        ValueAnimator va = ValueAnimator.ofFloat(1, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                int h = fixedHeight ? height : target.getMeasuredHeight();
                target.setTranslationY(h * f);
            }
        });
        va.setDuration(300);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showing = false;
            }
        });
        va.start();
    }

}
