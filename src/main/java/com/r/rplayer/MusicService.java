/*
 * Media browser service that owns a MusicBinder playback controller and exposes it through onBind
 * and a static instance. start either reports the running instance at once or launches the service
 * and parks the listener until onCreate calls it. onCreate also goes to the foreground on Android
 * 8.0 and later and registers the stop receiver. On 8.0 and later stop sends the broadcast that
 * makes the receiver stop the service and exit the process, while onDestroy hands objects to the
 * leak watcher before releasing playback.
 */
package com.r.rplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import com.r.rplayer.util.AudioEffects;

import java.util.List;

public class MusicService extends MediaBrowserServiceCompat {
  private static MusicService instance; // 实例

  public interface ServiceReadyListener {
    void onReady(MusicService service); // 服务启动成功后提示
  }

  /**
   * Holds one pending listener: a second start before onCreate replaces the first, and onCreate
   * clears it after one call.
   */
  private static ServiceReadyListener startCallback;
  private MusicBinder playbackController;
  private BroadcastReceiver stopReceiver;

  public static MusicService getInstance() {
    return instance;
  }

  private void registerStopReceiver() {
    stopReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "action_stop_services")) {
          stopForeground(true);
          stopSelf();
          System.exit(0);
          Log.d("MusicService", "onReceive: ACTION_STOP_SERVICES");
        }
      }
    };
    // Only a sender holding this app's signature permission, that is the app itself, can stop it.
    registerReceiver(stopReceiver, new IntentFilter("action_stop_services"),
        "com.r.rplayer.permission.STOP_SERVICES", null);
  }

  /**
   * Clearing instance here makes the next start launch a new service instead of reusing this one.
   */
  private void releasePlayback() {
    if (playbackController != null) {
      playbackController.release();
      playbackController = null;
    }
    instance = null;
  }

  public static boolean start(Context context, ServiceReadyListener listener) {
    if (getInstance() != null) {
      if (listener != null) listener.onReady(getInstance());
      return true;
    }
    Intent intent = new Intent(context.getApplicationContext(), MusicService.class);
    ComponentName startResult;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // 安卓8.0起以前台服务方式启动
      startResult = context.getApplicationContext().startForegroundService(intent);
    } else {
      startResult = context.getApplicationContext().startService(intent);
    }
    // The listener is kept only if the system accepted the start; otherwise it is never called.
    if (startResult != null) startCallback = listener;
    boolean started = startResult != null;
    Log.d("MusicService", "startService: " + started);
    return started;
  }

  public static boolean stop(Context context) {
    boolean stopped = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      //停止服务
      Intent stopIntent = new Intent("action_stop_services");
      // Package-scoped, so only this app's receivers get it.
      stopIntent.setPackage(context.getPackageName());
      context.sendBroadcast(stopIntent);
      // Reported as stopped once the broadcast is sent, whether or not a receiver handles it.
      stopped = true;
    } else {
      Intent intent = new Intent(context.getApplicationContext(), MusicService.class);
      stopped = context.getApplicationContext().stopService(intent);
      System.exit(0);//结束进程
    }
    Log.d("MusicService", "stopService: " + stopped);
    return stopped;
  }

  private void unregisterStopReceiver() {
    unregisterReceiver(stopReceiver);
  }

  @Override
  public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
    Log.d("MusicService", "onGetRoot: ");
    // A null root refuses media browser connections.
    return null;
  }

  @Override
  public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
    Log.d("MusicService", "onLoadChildren: ");
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.d("MusicService", "onBind: ");
    // Clients binding with any intent get the MusicBinder; it is null after releasePlayback.
    return playbackController;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    playbackController = new MusicBinder(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      startForeground(1000, playbackController.getNotification().getNotification());
    if (startCallback != null) {
      startCallback.onReady(instance);
      startCallback = null;
    }
    registerStopReceiver();
    Log.d("MusicService", "onCreate: ");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterStopReceiver();
    com.squareup.leakcanary.RefWatcher refWatcher = BaseApplication.getRefWatcher(this);
    refWatcher.watch(this);
    refWatcher.watch(playbackController);
    // The refWatcher calls above still use playbackController, so releasing it has to come last.
    releasePlayback();
    Log.d("MusicService", "onDestroy: ");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d("MusicService", "onStartCommand: ");
    // The system will not recreate the service after its process is killed.
    return START_NOT_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Log.d("MusicService", "onUnbind: ");
    return super.onUnbind(intent);
  }

  public AudioEffects getAudioEffects() {
    // Null before onCreate or after onDestroy releases the controller.
    if (playbackController == null) return null;
    return playbackController.getAudioEffects();
  }

  public MusicBinder getPlaybackController() {
    return playbackController;
  }
}
