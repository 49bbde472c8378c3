/*
 * Home-screen music widget provider whose subclasses differ only by layout and preference key.
 * onUpdate builds full views for each widget: the root opens the main activity, and the three
 * buttons send a broadcast back to this same provider class carrying a button key. onReceive
 * either starts the playback service or relays that key as a control broadcast. On the update
 * actions it pushes partial track info or progress into every instance. A per-class boolean in
 * WidgetPreferences, set in onEnabled and cleared in onDisabled, gates those partial updates.
 */
package com.r.rplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.LyricsAlbumUtils;
import com.r.rplayer.util.RoundedBitmaps;

import java.util.ArrayList;

public class MusicAppWidget extends AppWidgetProvider {
    private static final String TAG = "MusicAppWidget";

    /**
     * On Android 8.0 and later, implicit broadcasts are not delivered to manifest receivers, so
     * the intent is pointed explicitly at the given class and a delivery flag is added; on older
     * versions the intent is left untouched.
     */
    public static void attachComponent(final Context context, final Intent intent, Class clazz) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ComponentName componentName = new ComponentName(context.getApplicationContext(), clazz);
            intent.setComponent(componentName);
            // Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND (hidden API)
            intent.addFlags(16777216);
        }
    }

    /**
     * Decodes the file's image scaled down toward 300x300. If that yields no bitmap, the default
     * icon is shown; otherwise the corners are rounded before the image goes into the album view.
     */
    protected void setAlbumArt(RemoteViews remoteViews,Context context, String filePath) {
        Bitmap bitmap = LyricsAlbumUtils.decodeSampledBitmapFromFile(filePath, 300, 300);
        if (bitmap == null) {
            remoteViews.setImageViewResource(R.id.iv_album, R.drawable.ic_music_default);
        } else {
            // Radius is half the widget background radius and stays a float, so a 15 px dimension
            // gives 7.5.
            float radius = context.getResources().getDimensionPixelOffset(R.dimen.widget_bg_radius) / 2.0f;
            bitmap = RoundedBitmaps.roundCorners(bitmap, radius);
            remoteViews.setImageViewBitmap(R.id.iv_album, bitmap);
        }
    }

    /**
     * Builds a complete RemoteViews for one widget id, replacing what it showed; track text and
     * progress are filled later by partial updates from onReceive.
     */
    protected void updateAppWidgetViews(final Context context, AppWidgetManager appWidgetManager, final int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        // 点击空白区域 打开主界面
        Intent viewIntent = new Intent(context, ActivityMain.class);
        PendingIntent operation = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.root_view, operation);

        // One intent is reused for all three buttons with a different key each time. The distinct
        // request codes 1, 2 and 3 keep the PendingIntents apart, because intents that differ only
        // in extras match, and FLAG_UPDATE_CURRENT would otherwise overwrite one shared extra.
        Intent buttonIntent = new Intent();
        buttonIntent.setAction("com.r.rplayer.action_music_widget_button_click");
        attachComponent(context, buttonIntent, getClass());
        // 0 = play/pause, 1 = previous, 2 = next
        buttonIntent.putExtra("extra_music_widget_button_key", 0);
        PendingIntent playPauseIntent = PendingIntent.getBroadcast(context, 1, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 更新播放暂停button
        remoteViews.setOnClickPendingIntent(R.id.play_pause, playPauseIntent);
        // False when the service or its controller does not exist yet, so the play icon is shown.
        boolean isPlaying = MusicService.getInstance() != null
                && MusicService.getInstance().getPlaybackController() != null
                && MusicService.getInstance().getPlaybackController().isPlaying();
        int playIntId = isPlaying ? R.drawable.ic_pause_notification : R.drawable.ic_play_notification;
        remoteViews.setImageViewResource(R.id.play_pause, playIntId);

        buttonIntent.putExtra("extra_music_widget_button_key", 1);
        PendingIntent preIntent = PendingIntent.getBroadcast(context, 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.pre, preIntent);

        buttonIntent.putExtra("extra_music_widget_button_key", 2);
        PendingIntent nextIntent = PendingIntent.getBroadcast(context, 3, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.next, nextIntent);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onDisabled(Context context) {
        // Cleared when the last instance of this class is removed, so later update broadcasts are
        // ignored by this class.
        WidgetPreferences.getInstance().putBoolean(getAvailableKey(), false);
        Log.d(TAG, "onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        // The flag is set before the sync broadcast goes out, because the update branch in
        // onReceive checks it.
        WidgetPreferences.getInstance().putBoolean(getAvailableKey(), true);
        // 同步widget btn 状态
        Intent syncPlayPauseIntent = new Intent("com.r.rplayer.action_update_music_widget");
        attachComponent(context, syncPlayPauseIntent, getClass());
        context.sendBroadcast(syncPlayPauseIntent);
        Log.d(TAG, "onEnabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two update actions check this flag; button clicks are handled whether or not it
        // is set.
        boolean enable = WidgetPreferences.getInstance().getBoolean(getAvailableKey());
        String action = intent.getAction();
        Log.d(TAG, "onReceive action: " + action);

        if (TextUtils.equals("com.r.rplayer.action_music_widget_button_click", action)) {
            // With no service running, the button key is ignored: any button marks playback as
            // wanted and starts the service.
            if (MusicService.getInstance() == null) {
                AppPrefs.setMusicPlaying(context, true);
                MusicService.start(context, null);
            } else {
                // A missing key arrives as -1 and is forwarded unchanged in the control broadcast.
                int extra = intent.getIntExtra("extra_music_widget_button_key", -1);
                Intent controlIntent = new Intent("com.r.rplayer.music_widget_control");
                controlIntent.putExtra("extra_music_widget_button_key", extra);
                context.sendBroadcast(controlIntent);
            }
        } else if (TextUtils.equals(action, "com.r.rplayer.action_update_music_widget")) {
            // Skipped unless this widget class is enabled and the service exists; a null or empty
            // playlist also leaves the widget as it is.
            if (enable && MusicService.getInstance() != null) {
                final MusicBinder binder = MusicService.getInstance().getPlaybackController();
                ArrayList<Song> list = binder.getPlaylistItems();
                if (list != null && list.size() > 0) {
                    // Title, artist and album file all come from the song at the controller's
                    // current index.
                    int index = binder.getCurrentIndex();
                    String title = list.get(index).getTitle();
                    String artist = list.get(index).getArtist();
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // This is a partial RemoteViews with only track info. It is merged into every
                    // instance of this provider class, so the click handlers from onUpdate stay.
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
                    remoteViews.setTextViewText(R.id.tv_title, title);
                    remoteViews.setTextViewText(R.id.tv_artist, artist);
                    boolean isPlaying = binder.isPlaying();
                    int res = isPlaying ? R.drawable.ic_pause_notification : R.drawable.ic_play_notification;
                    remoteViews.setImageViewResource(R.id.play_pause, res);
                    setAlbumArt(remoteViews, context, list.get(index).getFileName());
                    // getClass() resolves to the running subclass, so only instances of that
                    // variant are updated; failures from the widget manager are printed and
                    // dropped.
                    ComponentName componentName = new ComponentName(context, getClass());
                    try {
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (TextUtils.equals(action, "com.r.rplayer.action_update_progressbar")) {
            if (enable && MusicService.getInstance() != null) {
                final MusicBinder binder = MusicService.getInstance().getPlaybackController();
                if (binder != null && binder.getPlaylistItems() != null && binder.getPlaylistItems().size() > 0) {
                    // Example: position 30000 with duration 180000 fills one sixth of the bar.
                    int position = binder.getPosition();
                    int duration = binder.getDuration();
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
                    // The bar maximum is the duration and the value is the position, in whatever
                    // unit the binder reports. Like the track info, it is merged into the views.
                    remoteViews.setProgressBar(R.id.progressBar, duration, position, false);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    ComponentName componentName = new ComponentName(context, getClass());
                    try {
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // After the custom handling, the base class still dispatches the standard widget actions
        // to onUpdate, onEnabled, onDisabled and the rest.
        super.onReceive(context, intent);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets its own full rebuild; an empty array does nothing.
        int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            updateAppWidgetViews(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    /**
     * Key of this variant's enabled flag; each subclass overrides it so variants placed together
     * keep separate flags.
     */
    protected String getAvailableKey() {
        return "music_appWidget_available";
    }

    /**
     * Layout used for both full and partial updates; subclasses override it.
     */
    protected int getLayoutId() {
        return R.layout.music_app_widget;
    }
}
