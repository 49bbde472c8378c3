/*
 * Helpers for Material views: converting dp to pixels, finding the activity content container and
 * its overlay, summing ancestor elevation, reading layout direction and tint modes, and keeping
 * padding in step with system window insets. The attribute-reading doOnApplyWindowInsets builds a
 * d that adds bottom, left and right insets onto an e. It then passes that d to the two-argument
 * overload, which snapshots the view's starting relative padding once and hands each dispatch a
 * fresh copy. requestApplyInsetsWhenAttached asks for insets at once, or after the view's first
 * attach.
 */
package com.google.android.material.internal;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.material.R;

public class q {
  /**
   * Scales by display density: 8 dp at density 2.0 gives 16.0 px.
   */
  public static float dpToPx(Context context, int dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Prefers the android.R.id.content view found from the root; a source that is itself the root
   * yields null even when it is a ViewGroup.
   */
  public static ViewGroup getContentView(View source) {
    if (source == null) return null;
    View rootView = source.getRootView();
    ViewGroup content = rootView.findViewById(android.R.id.content);
    if (content != null) {
      return content;
    }
    // 如果源视图在尝试获取优先容器之前已分离，
    // 则可能没有应用程序内容。 回退到视图树的根，以防它恰好是ViewGroup。
    if (rootView != source && rootView instanceof ViewGroup) {
      return (ViewGroup) rootView;
    }
    return null;
  }

  public static ViewOverlayImpl getContentViewOverlay(View source) {
    return getOverlay(getContentView(source));
  }

  public static ViewOverlayImpl getOverlay(View contentRoot) {
    // A null content root gives null; API 18 and later use ViewOverlayApi18, older versions go through ViewOverlayApi14.createFrom.
    return contentRoot == null ? null : Build.VERSION.SDK_INT >= 18 ? new ViewOverlayApi18(contentRoot) : ViewOverlayApi14.createFrom(contentRoot);
  }

  /**
   * Adds the elevation of each ancestor that is a View, stopping at the first parent that is not
   * one; the view's own elevation is left out, so parents at 4 and 2 give 6.
   */
  public static float getParentAbsoluteElevation(View view) {
    float elevation = 0;
    ViewParent parent = view.getParent();
    while (parent instanceof View) {
      elevation += ViewCompat.getElevation((View) parent);
      parent = parent.getParent();
    }
    return elevation;
  }

  /**
   * 当给定视图具有RTL布局的布局方向时，返回true。
   */
  public static boolean isLayoutRtl(View view) {
    return ViewCompat.getLayoutDirection(view) == 1;
  }

  /**
   * Only 3, 5, 9, 14, 15 and 16 map to a mode; any other value returns defaultMode unchanged.
   */
  public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
    switch (value) {
      case 3:
        return PorterDuff.Mode.SRC_OVER;
      case 5:
        return PorterDuff.Mode.SRC_IN;
      case 9:
        return PorterDuff.Mode.SRC_ATOP;
      case 14:
        return PorterDuff.Mode.MULTIPLY;
      case 15:
        return PorterDuff.Mode.SCREEN;
      case 16:
        return PorterDuff.Mode.ADD;
      default:
        return defaultMode;
    }
  }

  /**
   * In the detached case the listener removes itself on the first attach, so the request fires
   * once per call.
   */
  public static void requestApplyInsetsWhenAttached(final View view) {
    if (ViewCompat.isAttachedToWindow(view)) {
      ViewCompat.requestApplyInsets(view);
    } else {
      view.addOnAttachStateChangeListener(
              new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                  v.removeOnAttachStateChangeListener(this);
                  ViewCompat.requestApplyInsets(view);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {}
              });
    }
  }

  public static void doOnApplyWindowInsets(
          View view,
          AttributeSet attrs,
          int defStyleAttr,
          int defStyleRes,
          final d listener) {
    TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.Insets, defStyleAttr, defStyleRes);
    // Only bottom, left and right flags are read; top padding is never adjusted here.
    final boolean paddingBottom = a.getBoolean(R.styleable.Insets_paddingBottomSystemWindowInsets, false);
    final boolean paddingLeft = a.getBoolean(R.styleable.Insets_paddingLeftSystemWindowInsets, false);
    final boolean paddingRight = a.getBoolean(R.styleable.Insets_paddingRightSystemWindowInsets, false);
    a.recycle();
    doOnApplyWindowInsets(
            view,
            new d() {
              @Override
              public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets, e padding) {
                if (paddingBottom) {
                  padding.d += insets.getSystemWindowInsetBottom();
                }
                // Left and right are physical sides while e holds start and end, so in RTL the
                // left inset goes to c and the right to a_4; in LTR a left inset of 24 on start
                // padding 16 gives a_4 = 40.
                boolean isRtl = isLayoutRtl(v);
                if (paddingLeft) {
                  if (isRtl) {
                    padding.c += insets.getSystemWindowInsetLeft();
                  } else {
                    padding.a_4 += insets.getSystemWindowInsetLeft();
                  }
                }

                if (paddingRight) {
                  if (isRtl) {
                    padding.a_4 += insets.getSystemWindowInsetRight();
                  } else {
                    padding.c += insets.getSystemWindowInsetRight();
                  }
                }
                // Padding reaches the view before the caller's listener runs; with no listener the
                // insets are returned unchanged.
                padding.applyToView(v);
                return listener != null
                        ? listener.onApplyWindowInsets(v, insets, padding)
                        : insets;
              }
            });
  }

  /** 设置窗口插入监听，每次应用插入时以初始内边距的副本调用给定的 {@link d}。 */
  public static void doOnApplyWindowInsets(View view, final d listener) {
    // Captured once when the listener is installed, so later dispatches start from this padding,
    // not from the inset-adjusted padding the view has by then.
    final e padding =
            new e(
                    ViewCompat.getPaddingStart(view),
                    view.getPaddingTop(),
                    ViewCompat.getPaddingEnd(view),
                    view.getPaddingBottom());
    ViewCompat.setOnApplyWindowInsetsListener(
            view,
            new androidx.core.view.OnApplyWindowInsetsListener() {
              @Override
              public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // A fresh copy per dispatch stops additions piling up: initial bottom 8 and inset
                // 48 give 56 on each dispatch, not 104 on the second.
                return listener.onApplyWindowInsets(v, insets, new e(padding));
              }
            });
    requestApplyInsetsWhenAttached(view);
  }

  /** 当给定的应用程序帧应用Windows插入时触发侦听程序，并返回已应用的插入。 */
  public interface d {
    /**
     * Receives a copy of the starting padding that it may change freely; its return value becomes
     * the listener's result.
     */
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, e initialPadding);
  }

  /** 可相对填充填充。 */
  public static class e {
    // 起始
    public int a_4;
    // 顶部
    public int b;
    // 结束
    public int c;
    // 底部
    public int d;

    public e(e other) {
      this.a_4 = other.a_4;
      this.b = other.b;
      this.c = other.c;
      this.d = other.d;
    }

    public e(int start, int top, int end, int bottom) {
      this.a_4 = start;
      this.b = top;
      this.c = end;
      this.d = bottom;
    }

    /**
     * Sets relative padding, so a_4 and c land on left or right according to the view's layout
     * direction.
     */
    public void applyToView(View view) {
      ViewCompat.setPaddingRelative(view, a_4, b, c, d);
    }
  }
}
