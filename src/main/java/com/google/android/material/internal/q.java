package com.google.android.material.internal;

import a.g.o.b0;
import a.g.o.t;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import b.c.a.a.l;

public class q {
  public static float c(Context context, int dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Returns null for a null source, or when there is no content view and the root is the source
   * itself or is not a ViewGroup.
   */
  public static ViewGroup d(View source) {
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

  public static p e(View source) {
    return f(d(source));
  }

  public static p f(View contentRoot) {
    // A null content root gives null; API 18 and later use o, older versions go through n.c.
    return contentRoot == null ? null : Build.VERSION.SDK_INT >= 18 ? new o(contentRoot) : n.c(contentRoot);
  }

  /**
   * Adds up the elevation of every ancestor View but not the view's own, stopping at the first
   * parent that is not a View.
   */
  public static float g(View view) {
    float elevation = 0;
    ViewParent parent = view.getParent();
    while (parent instanceof View) {
      elevation += t.u((View) parent);
      parent = parent.getParent();
    }
    return elevation;
  }

  /**
   * 当给定视图具有RTL布局的布局方向时，返回true。
   */
  public static boolean h(View view) {
    return t.z(view) == 1;
  }

  /**
   * Values not listed here, including negatives, return defaultMode unchanged.
   */
  public static PorterDuff.Mode i(int value, PorterDuff.Mode defaultMode) {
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

  public static void j(final View view) {
    // An attached view can have insets requested now; otherwise the request waits until
    // attachment.
    if (t.O(view)) {
      t.g0(view);
    } else {
      view.addOnAttachStateChangeListener(
              new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                  // The listener removes itself first, so the request runs once and later
                  // re-attaches do not repeat it.
                  v.removeOnAttachStateChangeListener(this);
                  t.g0(view);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {}
              });
    }
  }

  public static void a(
          View view,
          AttributeSet attrs,
          int defStyleAttr,
          int defStyleRes,
          final d listener) {
    TypedArray a = view.getContext().obtainStyledAttributes(attrs, l.Insets, defStyleAttr, defStyleRes);
    final boolean paddingBottom = a.getBoolean(l.Insets_paddingBottomSystemWindowInsets, false);
    final boolean paddingLeft = a.getBoolean(l.Insets_paddingLeftSystemWindowInsets, false);
    final boolean paddingRight = a.getBoolean(l.Insets_paddingRightSystemWindowInsets, false);
    // The three flags are copied into finals before recycling, so the TypedArray is not needed by
    // the callback. Top padding is never adjusted here.
    a.recycle();
    b(
            view,
            new d() {
              @Override
              public b0 a(View v, b0 insets, e padding) {
                if (paddingBottom) {
                  padding.d += insets.e();
                }
                // Left and right insets are physical sides but e holds relative padding, so in RTL
                // the left inset goes to end (c) and the right inset to start (a_4).
                boolean isRtl = h(v);
                if (paddingLeft) {
                  if (isRtl) {
                    padding.c += insets.f();
                  } else {
                    padding.a_4 += insets.f();
                  }
                }

                if (paddingRight) {
                  if (isRtl) {
                    padding.a_4 += insets.g();
                  } else {
                    padding.c += insets.g();
                  }
                }
                // Padding is applied before delegating. With no listener the insets are returned
                // as received.
                padding.a(v);
                return listener != null
                        ? listener.a(v, insets, padding)
                        : insets;
              }
            });
  }

  /** 设置窗口插入监听，每次应用插入时以初始内边距的副本调用给定的 {@link d}。 */
  public static void b(View view, final d listener) {
    // Initial padding is captured once at registration, so every dispatch starts from it instead
    // of from padding set by earlier dispatches.
    final e padding =
            new e(
                    t.E(view),
                    view.getPaddingTop(),
                    t.D(view),
                    view.getPaddingBottom());
    t.v0(
            view,
            new a.g.o.p() {
              @Override
              public b0 a(View v, b0 insets) {
                // A fresh copy per dispatch keeps the += adjustments from piling up. For example,
                // bottom 8 with a 24 inset gives 32 each time, not 56 on the second pass.
                return listener.a(v, insets, new e(padding));
              }
            });
    j(view);
  }

  /** 当给定的应用程序帧应用Windows插入时触发侦听程序，并返回已应用的插入。 */
  public interface d {
    b0 a(View view, b0 insets, e initialPadding);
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
     * Start and end are applied relative to layout direction.
     */
    public void a(View view) {
      t.w0(view, a_4, b, c, d);
    }
  }
}
