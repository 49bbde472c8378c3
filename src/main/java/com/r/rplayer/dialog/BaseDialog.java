/*
 * Base for the app's dialogs: when first created, it dims what lies behind by an amount read from
 * a string resource, then runs three overridable hooks to size the window, place it and set its
 * animation. Subclasses change only the hooks, so every dialog goes through the same order of
 * steps in onCreate.
 */
package com.r.rplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.r.rplayer.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected void applyGravity(Window window) {
        window.setGravity(Gravity.CENTER);
    }
    protected void applyWindowAnimations(Window window) {
        window.setWindowAnimations(R.style.dialogWindowAnim);
    }

    protected void applyLayoutParams(WindowManager.LayoutParams layoutParams) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        // Width is 85% of the shorter screen side, so it fits in either orientation: a 1080x2340
        // pixel screen gives 918.
        layoutParams.width = (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.85f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        float background_alpha = Float.parseFloat(getContext().getResources().getString(R.string.dialog_show_background_alpha));
        window.setDimAmount(background_alpha);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // The hook edits the attributes object, and setAttributes is what applies the change to
        // the window, so this order must be kept.
        applyLayoutParams(layoutParams);
        window.setAttributes(layoutParams);
        applyGravity(window);
        applyWindowAnimations(window);
    }

}
