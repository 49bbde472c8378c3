package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Tencent Bugly's CrashReport, the crash-report upload service, which can't be reached
 * from here. It holds only the member the app calls and sends nothing; crashes are still written
 * locally by the app's own CrashHandler.
 */
public class CrashReport {
  public static void initCrashReport(Context context, String appId, boolean debug) {
  }
}
