/*
 * Static helpers that reach system services and settings screens through a caller-supplied
 * Context. They cover overlay permission, clipboard, foreground state and email. The methods that
 * start activities catch launch failures instead of throwing.
 */
package com.r.rplayer.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.r.rplayer.R;

import java.util.List;

public class SystemUtil {
    /**
     * Returns false below API 23, where canDrawOverlays does not exist.
     */
    public static boolean hasOverlayPermission(Context context) {
        boolean hasOverlayPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasOverlayPermission = Settings.canDrawOverlays(context);

        }
        return hasOverlayPermission;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // "Label" only describes the clip; the copied content is text alone.
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Looks for a process named exactly after the package with foreground importance. A null
     * context, a null process list (which makes the loop throw) or any other exception all give
     * false.
     */
    public static boolean isAppInForeground(Context context) {
        if (context != null) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

                for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                    if (appProcess.processName.equals(context.getPackageName())
                            && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Does nothing below M. For the one brand checked, it opens the app's details page in system
     * settings. Elsewhere it opens the standard overlay-permission screen for this package.
     * NEW_TASK lets a non-activity context launch it. A missing target is caught and logged.
     */
    public static void requestOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent myIntent;
            if (Build.BRAND.equalsIgnoreCase("meizu")) {
                myIntent = new Intent();
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetailsTop"));
                myIntent.setData(Uri.parse("package:" + context.getPackageName()));
            } else {
                myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(myIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The same address goes in To, Cc and Bcc. The message/rfc822 type targets apps that handle
     * email. Returns false only if starting the chooser throws.
     */
    public static boolean sendEmail(Context context, String email, CharSequence subject, CharSequence body) {
        Intent i = new Intent(Intent.ACTION_SEND);
        String[] to = new String[]{email};
        String[] cc = new String[]{email};
        String[] bcc = new String[]{email};
        i.putExtra(Intent.EXTRA_EMAIL, to);
        i.putExtra(Intent.EXTRA_CC, cc);
        i.putExtra(Intent.EXTRA_BCC, bcc);
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.setType("message/rfc822");
        try {
            context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.choose_an_email_application)));
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
