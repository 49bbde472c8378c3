/*
 * Shows short toasts in a custom layout, taking either a string resource or text. Both paths end
 * in showToastView.
 */
package com.r.rplayer.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.r.rplayer.BaseApplication;
import com.r.rplayer.R;

public class ToastUtil {


    public static void showToast(Context context, int messageId) {
        showToastById(context, messageId, Toast.LENGTH_SHORT);
    }

    private static void showToastById(Context context, int messageId, int duration) {
        Resources res = context.getResources();
        String message = res.getString(messageId);
        showToastView(context, message, duration);
    }

    public static void showToast(Context context, CharSequence message) {
        showToastView(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * The view is inflated with the caller's context, but the Toast is built on the application
     * context. It sits bottom-center, raised by a 150-pixel offset.
     */
    private static void showToastView(Context context, CharSequence message, int duration) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toast_view, null);

        TextView textView = view.findViewById(R.id.tv_toast);
        textView.setText(message);

        Toast toast = new Toast(BaseApplication.getAppContext());
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,150);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }
}
