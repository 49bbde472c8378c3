package com.r.rplayer.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Host stand-in for the device's media library (the MediaStore provider, authority "media"), for
 * running the app and its tests off a device. It answers queries on
 * MediaStore.Audio.Media.EXTERNAL_CONTENT_URI from the audio files under one folder (see
 * {@link #setFolder}), read with jaudiotagger: each query loads the rows into an in-memory SQLite
 * table and runs the given projection, selection, arguments and sort order there. Register it
 * with Robolectric.setupContentProvider(MediaLibraryProvider.class, "media").
 */
public class MediaLibraryProvider extends ContentProvider {
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private static File folder = new File(System.getProperty("rplayer.media.dir",
            Environment.getExternalStorageDirectory().getAbsolutePath()));
    /** Rows already read, by path and modification time, so tags are read once per file. */
    private final Map<String, ContentValues> rows = new HashMap<>();
    private final Map<String, Long> ids = new HashMap<>();

    /** The folder whose audio files (and those of its subfolders) make up the library. */
    public static void setFolder(File dir) {
        folder = dir;
    }

    @Override
    public boolean onCreate() {
        TAGGER_LOG.setLevel(Level.OFF);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("create table audio (" + Media._ID + " integer primary key, " + Media.DISPLAY_NAME + " text, "
                    + Media.TITLE + " text, " + Media.DURATION + " integer, " + Media.ARTIST + " text, "
                    + Media.ALBUM + " text, " + Media.ALBUM_ID + " integer, " + Media.YEAR + " integer, "
                    + Media.MIME_TYPE + " text, " + Media.SIZE + " integer, " + Media.DATA + " text, "
                    + Media.DATE_ADDED + " integer)");
            List<File> files = new ArrayList<>();
            collect(folder, files);
            for (File file : files) {
                ContentValues row = read(file);
                if (row != null) {
                    db.insert("audio", null, row);
                }
            }
            // The result is copied out so that the database can be closed here.
            Cursor cursor = db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            MatrixCursor result = new MatrixCursor(cursor.getColumnNames());
            while (cursor.moveToNext()) {
                Object[] values = new Object[cursor.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    int type = cursor.getType(i);
                    values[i] = type == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i)
                            : type == Cursor.FIELD_TYPE_NULL ? null : cursor.getString(i);
                }
                result.addRow(values);
            }
            cursor.close();
            return result;
        } finally {
            db.close();
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /** The row of an audio file, or null when jaudiotagger cannot read it as audio. */
    private ContentValues read(File file) {
        String key = file.getAbsolutePath() + "@" + file.lastModified();
        if (rows.containsKey(key)) {
            return rows.get(key);
        }
        ContentValues row = null;
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            String name = file.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            String title = first(tag, FieldKey.TITLE);
            String artist = first(tag, FieldKey.ARTIST);
            String album = first(tag, FieldKey.ALBUM);
            String year = first(tag, FieldKey.YEAR);
            // Like the device: an untagged file is titled by its name and filed under its folder.
            album = album != null ? album : file.getParentFile().getName();
            row = new ContentValues();
            row.put(Media._ID, id(file.getAbsolutePath()));
            row.put(Media.DISPLAY_NAME, name);
            row.put(Media.TITLE, title != null ? title : name.substring(0, name.length() - ext.length() - 1));
            row.put(Media.DURATION, Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            row.put(Media.ARTIST, artist != null ? artist : "<unknown>");
            row.put(Media.ALBUM, album);
            row.put(Media.ALBUM_ID, id("album:" + album));
            row.put(Media.YEAR, year != null && year.matches("\\d{4}.*") ? Integer.valueOf(year.substring(0, 4)) : null);
            row.put(Media.MIME_TYPE, ext.equals("mp3") ? "audio/mpeg" : ext.equals("m4a") ? "audio/mp4" : "audio/" + ext);
            row.put(Media.SIZE, file.length());
            row.put(Media.DATA, file.getAbsolutePath());
            row.put(Media.DATE_ADDED, file.lastModified() / 1000);
        } catch (Exception e) {
            // Not an audio file jaudiotagger can read: not in the library.
        }
        rows.put(key, row);
        return row;
    }

    private static String first(Tag tag, FieldKey key) {
        String value = tag == null ? null : tag.getFirst(key);
        return value == null || value.isEmpty() ? null : value;
    }

    private long id(String key) {
        Long id = ids.get(key);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(key, id);
        }
        return id;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
