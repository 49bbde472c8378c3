/*
 * Helpers for the payment app. A package lookup tells whether the app is installed, and openAlipay
 * sends a view intent that carries the payment code in its URI and is bound to that app's package.
 */
package com.r.rplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AlipayUtils {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, and this becomes
     * false.
     */
    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the payment app on the page of qrCode, the text of a payment QR code. If no activity
     * takes the intent, the error is only logged.
     */
    public static void openAlipay(Activity activity, String qrCode) {
        // Uri.encode escapes the code, so characters such as & or = inside it cannot break the
        // query string.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode="
                + Uri.encode(qrCode)));
        // Bound to this package, so no other app can take the intent.
        intent.setPackage(ALIPAY_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
