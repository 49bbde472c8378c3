/*
 * Process-wide singleton that exposes the application context and keeps a list of open activities
 * for exitApp. Its onCreate sets up crash reporting, a LeakCanary watcher and storage paths. The
 * static instance and context stay null until onCreate runs.
 */
package com.r.rplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.r.rplayer.util.CrashHandler;
import com.r.rplayer.util.LyricsAlbumUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
  /**
   * Created in onCreate; activities add and remove themselves through BaseActivity.
   */
  private List<Activity> activities = null;
  private static Context appContext;
  private static BaseApplication instance;
  private com.squareup.leakcanary.RefWatcher refWatcher;

  /**
   * 获取全局context
   */
  public static Context getAppContext() {
    return BaseApplication.appContext;
  }

  public static BaseApplication getInstance() {
    return instance;
  }

  /**
   * Casts the application context, so it works only when the application object is a
   * BaseApplication.
   */
  public static com.squareup.leakcanary.RefWatcher getRefWatcher(Context context) {
    return ((BaseApplication) context.getApplicationContext()).refWatcher;
  }

  private com.squareup.leakcanary.RefWatcher createRefWatcher() {
    // Inside LeakCanary's analyzer process the disabled watcher is returned, so watch calls there
    // do nothing.
    if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
      return com.squareup.leakcanary.RefWatcher.DISABLED;
    }
    return com.squareup.leakcanary.LeakCanary.install(this);
  }

  public void addActivity(Activity activity) {
    //添加activity进集合
    if (activities != null && activities.size() > 0) {
      if (!activities.contains(activity)) {
        activities.add(activity);
      }
    } else {
      activities.add(activity);
    }
  }

  public void exitApp() {
    //关闭所有activity
    if (activities != null && activities.size() > 0) {
      Log.d("MyApplication", "exit: activitys.size()=" + activities.size());
      for (Activity activity : activities) {
        activity.finish();
      }
    }
    MusicService.stop(this);//关闭其他服务
  }

  public void removeActivity(Activity activity) {
    if (activities != null && activities.size() > 0) {
      activities.remove(activity);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();

    //异常处理
    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    activities = new LinkedList<>();

    instance = this;
    appContext = getApplicationContext();
    CrashHandler.getInstance().init(appContext); //初始化异常处理
    refWatcher = createRefWatcher();
    LyricsAlbumUtils.initStorage(this);//初始化文件路径
  }
}
