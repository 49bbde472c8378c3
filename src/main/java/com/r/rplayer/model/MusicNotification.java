/*
 * Builds and refreshes the player's single ongoing notification, posted under id 1000 in one of
 * three modes: a MediaStyle notification tied to the media session (mode "0"), or one of two
 * custom RemoteViews layouts (modes "1" and "2"). A show method builds the notification and stores
 * the views, the notification and the mode in fields. The update methods then write the current
 * song, cover and play state from the MusicBinder into those same views and post again. Button
 * taps go out as package-targeted broadcasts carrying an id from 1 to 5, which the inner receiver
 * turns into PlaybackListener calls or an app exit.
 */
package com.r.rplayer.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.r.rplayer.BaseApplication;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.playinterface.ActivityPlay;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.BitmapTool;
import com.r.rplayer.util.LyricsAlbumUtils;

import java.util.ArrayList;

public class MusicNotification {
    private static final String channelID = "MUSIC_CHANNEL_ID";
    private PlaybackListener listener = null;
    private  NotificationManager notificationManager;
    private MusicNotificationReceiver receiver;
    /**
     * Shared by updateStyle0 and updateStyle1, so calls to either one advance the same count
     * toward the next periodic rebuild.
     */
    private int updateCounter = 0;
    /**
     * Points to the most recently constructed object and is cleared by release, so getInstance
     * returns null before construction and after release.
     */
    private static MusicNotification instance;
    private Notification notification;
    private Context context;
    private MediaSessionCompat mediaSession;
    private MusicBinder player;
    /**
     * This and bigView hold the views of the current custom layout and are replaced by each custom
     * show method. The MediaStyle path leaves them untouched, so they keep the last custom
     * layout's views, or stay null if none was shown.
     */
    private RemoteViews smallView;
    private RemoteViews bigView;
    /**
     * Gradient mask that updateStyle0 lays over album covers; kept as a mutable ARGB_8888 copy of
     * the decoded resource.
     */
    private Bitmap maskBitmap;
    /**
     * Fallback art used when a song has no embedded cover, or when the session has no metadata in
     * MediaStyle mode.
     */
    private Bitmap defaultCover;
    /**
     * Mode of the last shown notification: "0" MediaStyle, "1" first custom layout, "2" second.
     * updateNotification branches on it, and it stays null until a show method runs.
     */
    private String layoutMode;
    /**
     * Invoked from MusicNotificationReceiver by button id: 1 onNotificationPrevious, 2
     * onNotificationPlayPause, 3 onNotificationNext, 5 onNotificationLyrics. Id 4 bypasses the
     * listener.
     */
    public interface PlaybackListener {
        void onNotificationNext();
        void onNotificationPrevious();
        void onNotificationPlayPause();
        void onNotificationLyrics();
    }
    /**
     * Besides storing its collaborators, the constructor decodes the mask and default cover once,
     * so the update methods can reuse them on every refresh.
     */
    public MusicNotification(Context context, MusicBinder player, MediaSessionCompat mediaSession) {
        instance = this;
        this.mediaSession = mediaSession;
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        receiver = new MusicNotificationReceiver();
        this.player = player;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the default icon's bounds, so the sample size for a 200 by
        // 200 target can be worked out without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_music_default, options);
        options.inSampleSize = BitmapTool.calculateInSampleSize(options, 200, 200 );
        options.inJustDecodeBounds = false;
        // The mask is decoded with the sample size computed from the default icon's bounds, not
        // from its own bounds.
        maskBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_mask_200_200, options);
        // copy yields a mutable ARGB_8888 bitmap, and the field is then pointed at that copy
        // instead of the decoded one.
        maskBitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        defaultCover = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_music_default,options);
        defaultCover = defaultCover.copy(Bitmap.Config.ARGB_8888, true);
    }
    public static MusicNotification getInstance() {
        return instance;
    }

    /**
     * Builds the first custom layout pair (mode "1") with default art, a play icon and the five
     * buttons wired, then posts it. Song text, status, cover and colors are filled in later by
     * updateStyle0.
     */
    private void showStyle0Notification() {
        layoutMode = "1";
        // NotificationChannel exists only from Android O, and the builder below targets the
        // channel by id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, channelID);
        bigView = new RemoteViews(context.getPackageName(), R.layout.notification_big);
        smallView = new RemoteViews(context.getPackageName(), R.layout.notification_small);
        Intent intentActivity = new Intent(context, ActivityPlay.class);
        // Tapping the notification body opens ActivityPlay.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        // One intent is reused for every button. Each getBroadcast captures the id extra present
        // at that moment. The distinct request codes 1 to 5 keep the PendingIntents apart, because
        // PendingIntent matching ignores extras. With a shared code, FLAG_UPDATE_CURRENT would
        // give every button the last id, 5.
        Intent intentClick = new Intent("action_music_notification_button_click");
        // Addressing the broadcast to this package lets it reach the receiver even when that
        // receiver is registered as not exported on Android 13 and later.
        intentClick.setPackage(context.getPackageName());
        intentClick.putExtra("extra_music_notification_button_id", 1);
        PendingIntent pendingIntentPre = PendingIntent.getBroadcast(context, 1, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.pre, pendingIntentPre);
        smallView.setOnClickPendingIntent(R.id.pre, pendingIntentPre);
        intentClick.putExtra("extra_music_notification_button_id", 2);
        PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(context, 2, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.play_pause, pendingIntentPlayPause);
        smallView.setOnClickPendingIntent(R.id.play_pause, pendingIntentPlayPause);
        intentClick.putExtra("extra_music_notification_button_id", 3);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 3, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.next, pendingIntentNext);
        smallView.setOnClickPendingIntent(R.id.next, pendingIntentNext);
        intentClick.putExtra("extra_music_notification_button_id", 4);
        PendingIntent pendingIntentClose = PendingIntent.getBroadcast(context, 4, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        // The close and lyrics buttons exist only in the big view; the small view has previous,
        // play/pause and next.
        bigView.setOnClickPendingIntent(R.id.close, pendingIntentClose);
        intentClick.putExtra("extra_music_notification_button_id", 5);
        PendingIntent pendingIntentLrc = PendingIntent.getBroadcast(context, 5, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.lrc,pendingIntentLrc);
        bigView.setImageViewResource(R.id.iv_album, R.drawable.ic_music_default);
        bigView.setImageViewResource(R.id.pre, R.drawable.ic_pre_notification);
        bigView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification);
        bigView.setImageViewResource(R.id.next, R.drawable.ic_next_notification);
        bigView.setImageViewResource(R.id.close, R.drawable.ic_close_notification);
        boolean isEnabledFloatLrc = AppPrefs.isFloatLrcEnabled(context);
        int lrcIconRes;
        // The unlock icon is shown only when floating lyrics are both enabled and locked in place.
        // For example, enabled but not locked gives ic_lrc_notification.
        if (AppPrefs.isFloatLrcLocationLocked(context) && isEnabledFloatLrc) {
            lrcIconRes = R.drawable.ic_unlock_notification;
        } else {
            lrcIconRes = R.drawable.ic_lrc_notification;
        }
        bigView.setImageViewResource(R.id.lrc,lrcIconRes);
        smallView.setImageViewResource(R.id.image, R.drawable.ic_music_default);
        smallView.setImageViewResource(R.id.pre, R.drawable.ic_pre_notification);
        smallView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification);
        smallView.setImageViewResource(R.id.next, R.drawable.ic_next_notification);
        builder.setSmallIcon(R.drawable.ic_notify_white);
        builder.setContent(smallView);
        builder.setCustomBigContentView(bigView);
        builder.setTicker("Rplayer");
        builder.setWhen(System.currentTimeMillis());
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Vibration, sound and lights are all switched off for this notification.
        builder.setVibrate(null);
        builder.setSound(null);
        builder.setLights(0,0,0);
        builder.setAutoCancel(false);
        builder.setContentIntent(pendingIntent);
        notification =builder.build();
        // Marks the notification ongoing, so swiping does not dismiss it; the assignment replaces
        // the flags that build() produced.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // Every mode posts under id 1000, so each new notification replaces the previous one, and
        // cancel removes whichever is showing.
        notificationManager.notify(1000, notification);
        Log.d("MusicNotification", "showNotification0");
    }
    /**
     * Same construction as showStyle0Notification, but with the second layout pair and mode "2".
     * updateStyle1 fills it in later.
     */
    private void showStyle1Notification() {
        layoutMode = "2";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, channelID);
        bigView = new RemoteViews(context.getPackageName(), R.layout.notification_big2);
        smallView = new RemoteViews(context.getPackageName(), R.layout.notification_small2);
        Intent intentActivity = new Intent(context, ActivityPlay.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intentClick = new Intent("action_music_notification_button_click");
        intentClick.setPackage(context.getPackageName());
        intentClick.putExtra("extra_music_notification_button_id", 1);
        PendingIntent pendingIntentPre = PendingIntent.getBroadcast(context, 1, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.pre, pendingIntentPre);
        smallView.setOnClickPendingIntent(R.id.pre, pendingIntentPre);
        intentClick.putExtra("extra_music_notification_button_id", 2);
        PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(context, 2, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.play_pause, pendingIntentPlayPause);
        smallView.setOnClickPendingIntent(R.id.play_pause, pendingIntentPlayPause);
        intentClick.putExtra("extra_music_notification_button_id", 3);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 3, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.next, pendingIntentNext);
        smallView.setOnClickPendingIntent(R.id.next, pendingIntentNext);
        intentClick.putExtra("extra_music_notification_button_id", 4);
        PendingIntent pendingIntentClose = PendingIntent.getBroadcast(context, 4, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.close, pendingIntentClose);
        intentClick.putExtra("extra_music_notification_button_id", 5);
        PendingIntent pendingIntentLrc = PendingIntent.getBroadcast(context, 5, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.lrc,pendingIntentLrc);
        bigView.setImageViewResource(R.id.iv_album, R.drawable.ic_music_default);
        bigView.setImageViewResource(R.id.pre, R.drawable.ic_pre_notification);
        bigView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification);
        bigView.setImageViewResource(R.id.next, R.drawable.ic_next_notification);
        bigView.setImageViewResource(R.id.close, R.drawable.ic_close_notification);
        boolean isEnabledFloatLrc = AppPrefs.isFloatLrcEnabled(context);
        int lrcIconRes;
        if (AppPrefs.isFloatLrcLocationLocked(context) && isEnabledFloatLrc) {
            lrcIconRes = R.drawable.ic_unlock_notification;
        } else {
            lrcIconRes = R.drawable.ic_lrc_notification;
        }
        bigView.setImageViewResource(R.id.lrc,lrcIconRes);
        smallView.setImageViewResource(R.id.image, R.drawable.ic_music_default);
        smallView.setImageViewResource(R.id.pre, R.drawable.ic_pre_notification);
        smallView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification);
        smallView.setImageViewResource(R.id.next, R.drawable.ic_next_notification);
        builder.setSmallIcon(R.drawable.ic_notify_white);
        builder.setContent(smallView);
        builder.setCustomBigContentView(bigView);
        builder.setTicker("Rplayer");
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setVibrate(null);
        builder.setSound(null);
        builder.setLights(0,0,0);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setAutoCancel(false);
        builder.setContentIntent(pendingIntent);
        notification =builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(1000, notification);
        Log.d("MusicNotification", "showNotification1");
    }
    /**
     * Builds a MediaStyle notification (mode "0") from the session's current metadata and the
     * binder's play state, with no RemoteViews. Because it reads everything fresh,
     * updateNotification refreshes this mode by calling it again.
     */
    private void showMediaStyleNotification() {
        layoutMode = "0";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }
        NotificationCompat.Builder builder= new NotificationCompat.Builder(context, channelID);
        MediaDescriptionCompat description = null;
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat mediaMetadata = controller.getMetadata();
        // With no metadata yet, the description stays null and the fallbacks below apply: app name
        // as title, empty text and subtext, and defaultCover as the large icon.
        if (mediaMetadata != null) {
            description = mediaMetadata.getDescription();
        }
        Intent intentActivity = new Intent(context, ActivityPlay.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intentClick = new Intent("action_music_notification_button_click");
        intentClick.setPackage(context.getPackageName());
        intentClick.putExtra("extra_music_notification_button_id", 1);
        PendingIntent pendingIntentPre = PendingIntent.getBroadcast(context, 1, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        intentClick.putExtra("extra_music_notification_button_id", 2);
        PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(context, 2, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        intentClick.putExtra("extra_music_notification_button_id", 3);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 3, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        intentClick.putExtra("extra_music_notification_button_id", 4);
        PendingIntent pendingIntentClose = PendingIntent.getBroadcast(context, 4, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        intentClick.putExtra("extra_music_notification_button_id", 5);
        PendingIntent pendingIntentLrc = PendingIntent.getBroadcast(context, 5, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        int playPauseIconRes, lrcIconRes;
        // Unlike the custom layouts, this mode picks the play/pause icon from the current play
        // state at build time.
        playPauseIconRes = player.isPlaying() ? R.drawable.ic_pause_notification : R.drawable.ic_play_notification;
        boolean isEnabledFloatLrc = AppPrefs.isFloatLrcEnabled(context);
        if (AppPrefs.isFloatLrcLocationLocked(context) && isEnabledFloatLrc) {
            lrcIconRes = R.drawable.ic_unlock_notification;
        } else {
            lrcIconRes = R.drawable.ic_lrc_notification;
        }
        builder.setContentTitle(description != null ? description.getTitle() : context.getResources().getString(R.string.app_name));
        builder.setContentText(description != null ? description.getSubtitle() : "");
        builder.setSubText(description != null ? description.getDescription() : "");
        builder.setLargeIcon(description != null ? description.getIconBitmap() : defaultCover);
        builder.setSmallIcon(R.drawable.ic_notify_white);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Action order fixes the indices used by the compact view: 0 Previous, 1 Play & Pause, 2
        // Next, 3 lyrics, 4 Close.
        builder.addAction(R.drawable.ic_pre_notification, "Previous", pendingIntentPre);
        builder.addAction(playPauseIconRes, "Play & Pause", pendingIntentPlayPause);
        builder.addAction(R.drawable.ic_next_notification, "Next", pendingIntentNext);
        builder.addAction(lrcIconRes,"lrc",pendingIntentLrc);
        builder.addAction(R.drawable.ic_close_notification, "Close", pendingIntentClose);
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        // The compact view shows actions 0 to 3, so Close appears only when the notification is
        // expanded.
        mediaStyle.setShowActionsInCompactView(0, 1, 2, 3);
        // Passing the session token links the notification to the media session for the system's
        // media controls.
        mediaStyle.setMediaSession(mediaSession.getSessionToken());
        builder.setStyle(mediaStyle);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(false);
        notification =builder.build();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(1000, notification);
    }
    /**
     * Registers the low-importance channel that every builder here targets. The show methods call
     * it only on Android O or later, where NotificationChannel exists.
     */
    public void createChannel(NotificationManager notificationManager) {
        String channelName = "MUSIC_NOTIFICATION";
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(notificationChannel);
    }
    /**
     * Only removes the posted notification; the receiver stays registered and the fields stay set.
     */
    public void cancel() {
        notificationManager.cancel(1000);
        Log.d("MusicNotification", "cancelNotification");
    }

    /**
     * Rebuilds in the requested mode, then fills it in. For "1", showStyle0Notification sets
     * layoutMode to "1" and updateStyle0 writes the song data. An unknown value such as "7" falls
     * back to style 0, so layoutMode becomes "1" and updateStyle0 runs. For "0", the MediaStyle
     * notification is built and posted twice.
     */
    public void refreshNotification(String layoutMode) {
        showForMode(layoutMode);
        updateNotification();
    }
    /**
     * Returns the most recently built notification; null until a show method has run.
     */
    public Notification getNotification () {
        return notification;
    }
    /**
     * Starts listening for the button broadcasts. From Android 13 the receiver is registered as
     * not exported. Pair with unregisterReceiver, which uses context and so must run before
     * release.
     */
    public void registerReceiver() {
        IntentFilter intentFilterPlay = new IntentFilter("action_music_notification_button_click");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilterPlay, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilterPlay);
        }
    }
    /**
     * Drops the references and the static instance. It does not cancel the notification or
     * unregister the receiver, so call cancel and unregisterReceiver first.
     */
    public void release() {
        instance = null;
        mediaSession = null;
        context = null;
        player = null;
    }
    /**
     * The receiver reads this field at delivery time. While it is null, buttons 1, 2, 3 and 5 only
     * start the service.
     */
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }
    /**
     * Recolors the custom views for a dark or light background. Dark uses the white icon set and
     * white text. Light uses the normal icons, opaque color 0xff5e7b88 for the app name, point and
     * status, and black for title and artist. isPlaying picks the pause or play icon. It changes
     * the views but does not post; updateStyle0 posts after calling it.
     */
    public void applyTheme(boolean dark, boolean isPlaying) {
        if (dark) {
            bigView.setImageViewResource(R.id.notify, R.drawable.ic_notify_white);
            bigView.setImageViewResource(R.id.pre, R.drawable.ic_pre_notification_white);
            bigView.setImageViewResource(R.id.next, R.drawable.ic_next_notification_white);
            bigView.setImageViewResource(R.id.close, R.drawable.ic_close_notification_white);
            boolean isEnabledFloatLrc = AppPrefs.isFloatLrcEnabled(context);
            int lrcIconRes;
            // Same lyrics-icon rule as the show methods, using the white variants.
            if (AppPrefs.isFloatLrcLocationLocked(context) && isEnabledFloatLrc) {
                 lrcIconRes = R.drawable.ic_unlock_notification_white;
            } else {
                lrcIconRes = R.drawable.ic_lrc_notification_white;
            }
            bigView.setImageViewResource(R.id.lrc,lrcIconRes);
            if (isPlaying) {
                bigView.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_notification_white);
                smallView.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_notification_white);
            } else {
                bigView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification_white);
                smallView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification_white);
            }
            smallView.setImageViewResource(R.id.notify, R.drawable.ic_notify_white);
            smallView.setImageViewResource(R.id.pre, R.drawable.ic_pre_notification_white);
            smallView.setImageViewResource(R.id.next, R.drawable.ic_next_notification_white);
            bigView.setInt(R.id.text_app_name, "setTextColor", Color.WHITE);
            bigView.setInt(R.id.text_point, "setTextColor", Color.WHITE);
            bigView.setInt(R.id.text_status, "setTextColor", Color.WHITE);
            bigView.setInt(R.id.title, "setTextColor", Color.WHITE);
            bigView.setInt(R.id.artist, "setTextColor", Color.WHITE);
            smallView.setInt(R.id.text_app_name, "setTextColor", Color.WHITE);
            smallView.setInt(R.id.text_point, "setTextColor", Color.WHITE);
            smallView.setInt(R.id.text_status, "setTextColor", Color.WHITE);
            smallView.setInt(R.id.title, "setTextColor", Color.WHITE);
            smallView.setInt(R.id.artist, "setTextColor", Color.WHITE);
        } else {
            bigView.setImageViewResource(R.id.notify, R.drawable.ic_notify);
            bigView.setImageViewResource(R.id.pre, R.drawable.ic_pre_notification);
            bigView.setImageViewResource(R.id.next, R.drawable.ic_next_notification);
            bigView.setImageViewResource(R.id.close, R.drawable.ic_close_notification);
            boolean isEnabledFloatLrc = AppPrefs.isFloatLrcEnabled(context);
            int lrcIconRes;
            if (AppPrefs.isFloatLrcLocationLocked(context) && isEnabledFloatLrc) {
                lrcIconRes = R.drawable.ic_unlock_notification;
            } else {
                lrcIconRes = R.drawable.ic_lrc_notification;
            }
            bigView.setImageViewResource(R.id.lrc,lrcIconRes);
            if (isPlaying) {
                bigView.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_notification);
                smallView.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_notification);
            } else {
                bigView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification);
                smallView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification);
            }
            smallView.setImageViewResource(R.id.notify, R.drawable.ic_notify);
            smallView.setImageViewResource(R.id.pre, R.drawable.ic_pre_notification);
            smallView.setImageViewResource(R.id.next, R.drawable.ic_next_notification);
            bigView.setInt(R.id.text_app_name, "setTextColor", 0xff5e7b88);
            bigView.setInt(R.id.text_point, "setTextColor", 0xff5e7b88);
            bigView.setInt(R.id.text_status, "setTextColor", 0xff5e7b88);
            bigView.setInt(R.id.title, "setTextColor", 0xff000000);
            bigView.setInt(R.id.artist, "setTextColor", 0xff000000);
            smallView.setInt(R.id.text_app_name, "setTextColor", 0xff5e7b88);
            smallView.setInt(R.id.text_point, "setTextColor", 0xff5e7b88);
            smallView.setInt(R.id.text_status, "setTextColor", 0xff5e7b88);
            smallView.setInt(R.id.title, "setTextColor", 0xff000000);
            smallView.setInt(R.id.artist, "setTextColor", 0xff000000);
        }

    }
    /**
     * Maps a mode string to a builder. The names are offset: "1" runs showStyle0Notification and
     * "2" runs showStyle1Notification. Any other string runs style 0, and null throws from the
     * string switch.
     */
    public void showForMode(String layoutMode) {
        switch (layoutMode) {
            case "0":
                showMediaStyleNotification();
                break;
            case "1":
                showStyle0Notification();
                break;
            case "2":
                showStyle1Notification();
                break;
            default:
                showStyle0Notification();
        }
    }
    /**
     * receiver is assigned in the constructor and never reassigned. The platform throws if the
     * receiver is not currently registered.
     */
    public void unregisterReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
    /**
     * Fills the first custom layout from the binder. It writes the title and artist of the song at
     * getCurrentIndex and a playing or paused status string. It then sets the masked cover and the
     * cover's dominant color as background, lets applyTheme pick contrasting icons and text, and
     * posts again. The index must be valid for the playlist; an empty list throws.
     */
    public void updateStyle0() {
        ArrayList<Song> playlistItems = player.getPlaylistItems();
        int index = player.getCurrentIndex();
        boolean playing = player.isPlaying();
        // Calls 10, 20, 30 and so on first rebuild the views from the layout, which resets them to
        // default icons before the lines below set them again. Those calls post the notification
        // twice.
        updateCounter++;
        // Rebuild the notification every 10th update
        if (updateCounter%10 == 0) {
            showStyle0Notification();
        }
        smallView.setTextViewText(R.id.artist, playlistItems.get(index).getArtist());
        smallView.setTextViewText(R.id.title, playlistItems.get(index).getTitle());
        bigView.setTextViewText(R.id.title, playlistItems.get(index).getTitle());
        bigView.setTextViewText(R.id.artist, playlistItems.get(index).getArtist());
        if (playing) {
            smallView.setTextViewText(R.id.text_status, context.getResources().getString(R.string.notification_state_playing));
            bigView.setTextViewText(R.id.text_status, context.getResources().getString(R.string.notification_state_playing));
        } else {
            smallView.setTextViewText(R.id.text_status, context.getResources().getString(R.string.notification_state_suspension));
            bigView.setTextViewText(R.id.text_status, context.getResources().getString(R.string.notification_state_suspension));
        }
        // Looks up embedded art by the song's file name; null leads to the defaultCover branch.
        Bitmap cover = LyricsAlbumUtils.getAlbumPic(playlistItems.get(index).getFileName());
        if (cover != null) {
            Bitmap maskedCover = BitmapTool.applyGradientMask(context, cover, maskBitmap);
            bigView.setImageViewBitmap(R.id.iv_album, maskedCover);
            smallView.setImageViewBitmap(R.id.image, maskedCover);
            // The background color comes from the unmasked cover, using the color-mode preference.
            final int dominantColor = BitmapTool.getDominantColor(cover, AppPrefs.getColorMode(context));
            smallView.setInt(R.id.root_view, "setBackgroundColor", dominantColor);
            bigView.setInt(R.id.root_view, "setBackgroundColor", dominantColor);
            // Whether the background counts as dark decides between white and dark foreground
            // icons and text.
            applyTheme(BitmapTool.isDarkColor(dominantColor), playing);
        } else {
            bigView.setImageViewBitmap(R.id.iv_album, defaultCover);
            smallView.setImageViewBitmap(R.id.image, defaultCover);
            final int dominantColor = BitmapTool.getDominantColor(defaultCover, AppPrefs.getColorMode(context));
            smallView.setInt(R.id.root_view, "setBackgroundColor", dominantColor);
            bigView.setInt(R.id.root_view, "setBackgroundColor", dominantColor);
            applyTheme(BitmapTool.isDarkColor(dominantColor), playing);
        }
        notificationManager.notify(1000, notification);
    }
    /**
     * Fills the second custom layout: title and artist into the tv_ ids, and the play or pause
     * icon by state. It sets the lyrics icon from the floating-lyrics preferences and puts the
     * unmasked cover, or defaultCover, into both views. No background color or theme is applied
     * here. The same index precondition as updateStyle0 holds.
     */
    public void updateStyle1() {
        ArrayList<Song> playlistItems = player.getPlaylistItems();
        int index = player.getCurrentIndex();
        boolean playing = player.isPlaying();
        updateCounter++;
        // Rebuild the notification every 10th update
        if (updateCounter%10 == 0) {
            showStyle1Notification();
        }
        smallView.setTextViewText(R.id.tv_artist, playlistItems.get(index).getArtist());
        smallView.setTextViewText(R.id.tv_title, playlistItems.get(index).getTitle());
        bigView.setTextViewText(R.id.tv_title, playlistItems.get(index).getTitle());
        bigView.setTextViewText(R.id.tv_artist, playlistItems.get(index).getArtist());
        if (playing) {
            bigView.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_notification);
            smallView.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_notification);
        } else {
            bigView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification);
            smallView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification);
        }
        final boolean isEnabledFloatLrc = AppPrefs.isFloatLrcEnabled(context);
        int lrcIconRes;
        if (AppPrefs.isFloatLrcLocationLocked(context) && isEnabledFloatLrc) {
            lrcIconRes = R.drawable.ic_unlock_notification;
        } else {
            lrcIconRes = R.drawable.ic_lrc_notification;
        }
        bigView.setImageViewResource(R.id.lrc,lrcIconRes);
        Bitmap cover = LyricsAlbumUtils.getAlbumPic(playlistItems.get(index).getFileName());

        if (cover != null) {
            bigView.setImageViewBitmap(R.id.iv_album, cover);
            smallView.setImageViewBitmap(R.id.iv_album, cover);

        } else {
            bigView.setImageViewBitmap(R.id.iv_album, defaultCover);
            smallView.setImageViewBitmap(R.id.iv_album, defaultCover);
        }
        notificationManager.notify(1000, notification);
    }
    /**
     * Refreshes by layoutMode: "0" rebuilds the MediaStyle notification, while "1" and "2" update
     * the custom views in place and repost. A null mode, before any show method, throws.
     */
    public void updateNotification() {
        switch (layoutMode) {
            case "0":
                showMediaStyleNotification();
                break;
            case "1":
                updateStyle0();
                break;
            case "2":
                updateStyle1();
                break;
        }
    }

    /**
     * As an inner class, it reads the enclosing object's current listener on each delivery.
     */
    public class MusicNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_music_notification_button_click")) {
                // Make sure the service is started
                MusicService.start(context, null);
                // A missing id reads as 0 and matches no case. The ids here match those put on the
                // PendingIntents in the show methods.
                switch (intent.getIntExtra("extra_music_notification_button_id", 0)) {
                    case 1:
                        Log.d("MusicNotification", "onReceive pre");
                        if (listener != null) {
                            listener.onNotificationPrevious();
                        }
                        break;
                    case 2:
                        Log.d("MusicNotification", "onReceive play or pause");
                        if (listener != null) {
                            listener.onNotificationPlayPause();
                        }
                        break;
                    case 3:
                        Log.d("MusicNotification", "onReceive: next");
                        if (listener != null) {
                            listener.onNotificationNext();
                        }
                        break;
                    case 4:
                        // Close skips the listener and exits through the application object, if
                        // one exists.
                        if (BaseApplication.getInstance() != null) {
                            BaseApplication.getInstance().exitApp();
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onNotificationLyrics();
                        }

                }
            }
        }
    }
}
