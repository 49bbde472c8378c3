/*
 * Converts dp to whole pixels by multiplying by the display density and truncating. For example,
 * 10 dp at density 2.75 gives 27 px.
 */
package com.r.rplayer.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtil {
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, displayMetrics);
    }
}
