/*
 * Prepares media for player tests: song writes a tagged WAV file, and serve publishes a folder of
 * such files through MediaLibraryProvider and registers each file's duration with Robolectric's
 * MediaPlayer. Songs are to be written before serve runs, since serve registers only the rows that
 * its query returns then.
 */
package com.r.rplayer.host;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Test-side half of the media library stand-in: serves the audio files under a folder through
 * {@link MediaLibraryProvider} (authority "media") and tells Robolectric's MediaPlayer each file's
 * real duration, so that the player can prepare and play them.
 */
public final class HostMedia {
    private HostMedia() {
    }

    public static void serve(Context context, File folder) {
        // The folder is set before the provider is registered and queried, so the query lists this
        // folder's files.
        MediaLibraryProvider.setFolder(folder);
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        while (cursor.moveToNext()) {
            // Each path gets its duration from the provider's DURATION column and a preparation
            // delay of 0, so preparing a registered file completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
        }
        cursor.close();
    }

    /** Writes a silent 8 kHz 8-bit mono WAV of the given length and tags it. */
    public static void song(File file, int seconds, long addedSeconds, String title, String artist,
                             String album, String year) throws Exception {
        // At 8000 samples a second and one byte a sample, n is the data size in bytes; for example
        // 20 s gives 160000.
        int n = 8000 * seconds;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("RIFF");
        // WAV fields are little-endian while DataOutputStream writes big-endian, so every int is
        // byte-reversed; 36 + n is the RIFF size after this field.
        out.writeInt(Integer.reverseBytes(36 + n));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Reversed, this int is written as two little-endian shorts, format 1 and channel count 1.
        out.writeInt(Integer.reverseBytes(0x00010001)); // PCM, mono
        out.writeInt(Integer.reverseBytes(8000));       // sample rate
        out.writeInt(Integer.reverseBytes(8000));       // byte rate
        out.writeInt(Integer.reverseBytes(0x00080001)); // block align 1, 8 bits
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(n));
        // The data is n zero bytes.
        out.write(new byte[n]);
        out.close();
        // The tag is added through jaudiotagger after the WAV file is written and closed.
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.YEAR, year);
        audio.commit();
        // Set after commit, which writes the file again; the time is addedSeconds in milliseconds.
        file.setLastModified(addedSeconds * 1000);
    }
}
