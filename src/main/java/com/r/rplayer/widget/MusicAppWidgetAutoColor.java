/*
 * Widget variant that tints its background from the album art and switches its controls and text
 * between white and black to match. Shared static bitmaps for the default cover and a gradient
 * mask are decoded once on first use. setAlbumArt, reached from a track update, picks the dominant
 * colour, and applyTheme then chooses icons according to whether that colour is dark.
 */
package com.r.rplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.util.BitmapTool;
import com.r.rplayer.util.LyricsAlbumUtils;

public class MusicAppWidgetAutoColor extends MusicAppWidget {
    /**
     * Static, so they are cached for the process and shared by every instance; both are rebuilt if
     * either one is missing.
     */
    private static Bitmap defaultAlbumBitmap, maskBitmap;

    public static void initBitmaps(final Context context) {
        if (defaultAlbumBitmap == null || maskBitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the default cover's bounds to pick a sample size for about
            // 200x200; the same options then decode both the mask and the cover.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_music_default, options);
            options.inSampleSize = BitmapTool.calculateInSampleSize(options, 200, 200);
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_mask2_200_200, options);
            // The decoded images are copied into mutable ARGB_8888 bitmaps before caching.
            maskBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
            decoded = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_music_default, options);
            defaultAlbumBitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    @Override
    protected void setAlbumArt(RemoteViews remoteViews, Context context, String fileName) {
        initBitmaps(context);
        // Unlike the base class, no 300x300 sampling or corner rounding is applied here; the
        // gradient mask is applied instead.
        Bitmap bitmap = LyricsAlbumUtils.getAlbumPic(fileName);
        int color;
        if (bitmap == null) {
            remoteViews.setImageViewBitmap(R.id.iv_album, defaultAlbumBitmap);
            // The background colour is the dominant colour of whichever image is shown, under the
            // user's colour mode setting.
            color = BitmapTool.getDominantColor(defaultAlbumBitmap, AppPrefs.getColorMode(context));
            remoteViews.setInt(R.id.root_view, "setBackgroundColor", color);
        } else {
            remoteViews.setImageViewBitmap(R.id.iv_album, BitmapTool.applyGradientMask(context, bitmap, maskBitmap));
            color = BitmapTool.getDominantColor(bitmap, AppPrefs.getColorMode(context));
            remoteViews.setInt(R.id.root_view, "setBackgroundColor", color);
        }
        // Expects the service to exist, which the update branch of onReceive checks before calling
        // this.
        MusicBinder binder = MusicService.getInstance().getPlaybackController();
        applyTheme(remoteViews, BitmapTool.isDarkColor(color), binder.isPlaying());
    }

    /**
     * Dark backgrounds get white icons and text and light ones get black; the play/pause icon also
     * follows the playing state.
     */
    public void applyTheme(RemoteViews remoteViews, boolean dark, boolean isPlaying) {
        if (dark) {
            remoteViews.setImageViewResource(R.id.pre, R.drawable.ic_pre_notification_white);
            remoteViews.setImageViewResource(R.id.next, R.drawable.ic_next_notification_white);
            if (isPlaying) {
                remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_notification_white);
            } else {
                remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification_white);
            }
            remoteViews.setTextColor(R.id.tv_title, Color.WHITE);
            remoteViews.setTextColor(R.id.tv_artist, Color.WHITE);
        } else {
            remoteViews.setImageViewResource(R.id.pre, R.drawable.ic_pre_notification);
            remoteViews.setImageViewResource(R.id.next, R.drawable.ic_next_notification);
            if (isPlaying) {
                remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_notification);
            } else {
                remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_play_notification);
            }
            remoteViews.setTextColor(R.id.tv_title, Color.BLACK);
            remoteViews.setTextColor(R.id.tv_artist, Color.BLACK);
        }
    }

    @Override
    protected String getAvailableKey() {
        return "music_appWidget_auto_available";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_app_widget_auto_color;
    }
}
