package com.r.rplayer.host;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Test-side half of the media library stand-in: serves the audio files under a folder through
 * {@link MediaLibraryProvider} (authority "media") and tells Robolectric's MediaPlayer each file's
 * real duration, so that the player can prepare and play them.
 */
public final class HostMedia {
    private HostMedia() {
    }

    public static void serve(Context context, File folder) {
        MediaLibraryProvider.setFolder(folder);
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        while (cursor.moveToNext()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
        }
        cursor.close();
    }
}
