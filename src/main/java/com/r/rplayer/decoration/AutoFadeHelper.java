package com.r.rplayer.decoration;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Fades the view out after a delay and brings it back to full opacity on touch. Each touch release
 * or cancelled touch starts the countdown again.
 */
public class AutoFadeHelper {

  /**
   * view 对象
   */
  private View view;
  /**
   * 隐藏的延时
   */
  private int delay;

  private android.os.Handler handler;
  /**
   * 隐藏时使用的动画
   */
  private ObjectAnimator fadeAnimator;
  /**
   * 延时后执行的淡出效果
   */
  private Runnable fadeRunnable;
  /**
   * 触摸监听
   */
  private View.OnTouchListener touchListener;

  /**
   * 在指定的延迟时间后淡出 view，触摸时恢复显示
   *
   * @param view     view 对象
   * @param duration 动画持续时间
   * @param delay    隐藏的延时
   */
  public AutoFadeHelper(View view, int duration, int delay) {
    this.view = view;
    this.delay = delay;

    // Handler() with no Looper binds to the calling thread's looper, so construct this on a thread
    // that has one.
    handler = new android.os.Handler();
    //动画，改变透明度1-->0
    fadeAnimator = ObjectAnimator.ofFloat(this.view, "alpha", 1F, 0F);
    fadeAnimator.setDuration(duration);
    //延时执行：开始淡出动画
    fadeRunnable = new Runnable() {
      public void run() {
        fadeAnimator.start();
      }
    };

    //触摸处理
    touchListener = new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            //按下，停止动画，alpha =1, remove callbacks
            fadeAnimator.end();
            AutoFadeHelper.this.view.setAlpha(1F);
            // Drops the pending fade so the view does not fade while a finger is still down.
            handler.removeCallbacks(fadeRunnable);
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            //autoHide,delay time
            AutoFadeHelper.this.handler.postDelayed(fadeRunnable, delay);
            break;
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
      }
    };

    //使 view 可获得焦点和点击，并设置触摸监听
    this.view.setFocusable(true);
    this.view.setClickable(true);
    this.view.setOnTouchListener(touchListener);

    // The first countdown starts at once, so the view fades even if it is never touched.
    handler.postDelayed(fadeRunnable, delay);
  }

  /**
   * 重新开始
   */
  public void restart() {
    // end() jumps a running fade to its final alpha of 0, so alpha must be reset to 1 after it,
    // not before.
    fadeAnimator.end();
    view.setAlpha(1f);
    handler.removeCallbacks(fadeRunnable);
    handler.postDelayed(fadeRunnable, delay);
  }
}
