/*
 * Static helpers for a music player that read audio entries from the Android MediaStore, group
 * them into albums, artists and folders, rank them for search, and keep song sheets and a
 * recent-play history in SQLite tables named songSheet, song and recentPlay. The MediaStore
 * readers map one cursor row to one Song. Some of them depend on shared state: DataModel.sortType,
 * DataModel.ascending, DataModel.loaded and DataModel.sortedSongs, plus the AppPrefs folder and
 * filter settings. The SQLite writers store times in seconds and sizes in whole thousands of
 * bytes. The readers scale both back up and turn "&pt;" back into an apostrophe. Search goes
 * through searchSongs, which scores each song with matchRank against the title and its pinyin and
 * returns the matches grouped by score.
 */
package com.r.rplayer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import com.r.rplayer.album.Album;
import com.r.rplayer.artist.ArtistInfo;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.model.SongSheetSQLiteHelper;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;
import com.r.rplayer.songfolder.SongFolder;
import com.r.rplayer.songsheet.SongSheet;

import lib.text.pinyin.PinyinConverter;

public class AudioUtils {
    /**
     * Meant for durations in milliseconds. "m:ss" gives minutes and two-digit seconds, so a value
     * of 185000 formats as "3:05".
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("m:ss", Locale.CHINA);
    /**
     * Unlike TIME_FORMAT, this format keeps the default time zone, so a timestamp formats as a
     * calendar date in the device's zone.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Each entry keeps its leading dot because isAudioFile compares it with everything from the
     * last dot onward. The comparison ignores case, so ".3GPP" also matches ".3gpp", and ".mp3"
     * matches ".MP3".
     */
    public static final String[] AUDIO_EXTENSIONS = new String[]{".mp3", ".flac", ".3gp", ".wav", ".3GPP", ".m4a", ".aac", ".ogg"};
    /**
     * The '|' inside the brackets is a literal bar, so "love|song", "love song" and runs of
     * Unicode spaces all split into the same two terms.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[\\s|\\p{javaSpaceChar}]+");

    static {
        // Without the GMT zone, formatting a duration as if it were a Date would shift it by the
        // device's offset. Zones with a half-hour offset would then print the wrong minutes.
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Decides only by the text after the last dot, so "/sdcard/a.b/song" yields ".b/song" and is
     * rejected. Null or empty input returns false.
     */
    public static boolean isAudioFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            int ext_index = path.lastIndexOf(".");
            if (ext_index >= 0) {
                try {
                    // For "track.final.FLAC" the substring is ".FLAC", which equals ".flac" when
                    // case is ignored.
                    String extStr = path.substring(ext_index);
                    for (String ext : AUDIO_EXTENSIONS) {
                        if (ext.equalsIgnoreCase(extStr)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * Scores how well the first matching search term fits a song title. 0 means no match, and 1 to
     * 11 rank from best to worst. searchSongs orders its results by this number.
     */
    private static int matchRank(Song song, String[] terms) {
        if (TextUtils.isEmpty(song.getTitle())) {
            return 0;
        }
        try {
            //歌曲名包含此文件
            if (terms.length == 1 && song.getTitle().contains(terms[0])) {
                return 1;
            }
            String song_name = song.getTitle().toLowerCase();
            // The pinyin is taken from the lowercased title. The word checks below assume its
            // syllables are separated by single spaces.
            String song_name_pinyin = PinyinConverter.getInstance().toPinyin(song_name).toLowerCase();
            song_name.trim().replaceAll(" ", "");
            // With all spaces removed, a term typed without spaces, such as "woai", can match
            // pinyin like "wo ai ni".
            String pinyin_no_space = song_name_pinyin.trim().replaceAll(" ", "");
            //歌曲名开头与文本一样
            for (int i = 0; i < terms.length; i++) {
                String term = terms[i];
                int rank;
                // A prefix of the whole title or its pinyin gives the best rank, so title word 0
                // and pinyin word 0 rarely reach the word scan below.
                if (song_name.startsWith(term)
                        || song_name_pinyin.startsWith(term)
                        || pinyin_no_space.startsWith(term)) {
                    rank = 1;
                } else {
                    String[] split = song_name.split(" ");
                    String[] split_pinyin = song_name_pinyin.split(" ");
                    int total_len = split.length + split_pinyin.length;
                    boolean foundFlag = false;
                    rank = 0;
                    // One index walks the title words first and then the pinyin words. For the
                    // title "my love song" and the term "lo" (assuming no pinyin prefix hit),
                    // "love" is found at position 1 and gives rank 2.
                    for (int pos = 0; pos < total_len; pos++) {
                        if (pos < split.length) {
                            String name_str = split[pos];
                            if (name_str.startsWith(term)) {
                                if (pos < 4) {
                                    foundFlag = true;
                                    rank = pos + 1;//开头几个字符命中为1~4
                                } else {
                                    // A rank of 5 here leaves foundFlag false. The initials and
                                    // inner-pinyin steps below still run and can replace 5 with 10
                                    // or 11. If neither matches, 5 stands.
                                    rank = 5;//靠后的歌名单词命中记为5，并继续检查首字母
                                }
                                break;
                            }
                        } else {
                            String pinyin_str = split_pinyin[pos - split.length];
                            if (pinyin_str.startsWith(term)) {
                                if (pos - split.length < 4) {
                                    // Pinyin words 0 to 3 map to ranks 5 to 8. With pinyin "wo ai
                                    // ni" and the term "ni", the word index is 2, so the rank is
                                    // 7.
                                    rank = pos - split.length + 5;//开头几个字符命中为5~8
                                } else {
                                    rank = 9;//拼音的其它单词命中为9
                                }
                                foundFlag = true;
                                break;
                            }
                        }
                    }
                    if (!foundFlag) {
                        // For pinyin "wo ai ni" the initials are "wan". The term "wa" matches no
                        // word prefix but is contained in "wan", so the rank is 10.
                        String initials = "";
                        for (int j = 0; j < split_pinyin.length; j++) {
                            // Consecutive spaces leave empty pinyin words, which have no initial.
                            if (!split_pinyin[j].isEmpty()) {
                                initials += split_pinyin[j].substring(0, 1);
                            }
                        }
                        if (initials.contains(term)) {
                            foundFlag = true;
                            rank = 10;
                        }
                    }
                    if (!foundFlag) {
                        int len = split_pinyin.length;
                        // Strips leading pinyin words one at a time and tests each remainder. For
                        // "wo ai ni", stripping "wo" leaves "aini", so the term "ain" gets rank
                        // 11. The last word is never stripped.
                        String find_str = pinyin_no_space;
                        for (int j = 0; j < len - 1; j++) {
                            int pos = split_pinyin[j].length();
                            if (pos > 0) {
                                find_str = find_str.substring(pos, find_str.length());
                                if (find_str.startsWith(term)) {
                                    foundFlag = true;
                                    rank = 11;//非开头的拼音单词命中
                                    break;
                                }
                            }
                        }
                    }
                }
                if (rank != 0) {
                    return rank;
                }
            }
        } catch (Exception e) {
            // 匹配出错时按未命中处理
        }
        // Reached when no term matched, and also when any step above threw.
        return 0;
    }

    /**
     * Records a song in the history table. A song already present only has its addTime refreshed.
     * Otherwise the oldest row may be dropped before the new row is inserted.
     */
    public static void addRecentPlay(Context context, Song song, int maxNum) {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();
        // Rows are matched by fileUrl, so the song needs a non-null fileUrl for the bound
        // argument.
        Cursor queryData = db.rawQuery("select fileUrl from recentPlay where fileUrl=?", new String[]{song.getFileUrl()});
        if (queryData.getCount() > 0) {
            // Refreshing the time instead of inserting keeps one row per fileUrl and moves the
            // song to the top of getRecentPlays.
            db.execSQL("update recentPlay set addTime=? where fileUrl=?", new Object[]{System.currentTimeMillis() / 1000, song.getFileUrl()});
            queryData.close();
            return;
        }
        queryData.close();
        Cursor cursor = db.rawQuery("select * from recentPlay", null);
        // Only one row is removed per call. With maxNum 100 and 100 rows, one is deleted and one
        // inserted, so the count stays at 100.
        if (cursor.getCount() >= maxNum) {
            db.execSQL("delete from recentPlay where fileUrl in (select fileUrl from recentPlay order by addTime ASC limit 1)");//删除最早的一个
        }
        ContentValues values = new ContentValues();
        values.put("title", song.getTitle());
        values.put("fileName", song.getFileName());
        values.put("album", song.getAlbum());
        values.put("singer", song.getArtist());
        values.put("duration", song.getDuration());
        values.put("year", song.getYear());
        values.put("type", song.getType());
        values.put("fileUrl", song.getFileUrl());
        values.put("size", song.getSizeText());
        // Stored in whole thousands of bytes. 4567890 bytes becomes 4567, which getRecentPlays
        // reads back as 4567000.
        values.put("sizeLong", song.getSizeBytes() / 1000);
        // Seconds since the epoch. The readers multiply by 1000 to get milliseconds.
        values.put("addTime", System.currentTimeMillis() / 1000);
        db.insert("recentPlay", null, values);
        cursor.close();
    }

    /**
     * Adds each listed song to the named sheet unless a row with the same fileUrl already exists
     * in that sheet.
     */
    public static void addSongsToSheet(String sheetName, ArrayList<Song> selectSongs) {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();
        Cursor queryData = null;
        for (int i = 0; i < selectSongs.size(); i++) {
            Song song = selectSongs.get(i);
            queryData = db.rawQuery("select fileUrl from song where fileUrl=? and songSheetName=?", new String[]{song.getFileUrl(), sheetName});
            // The check runs against the table after earlier inserts in this loop, so a song
            // listed twice is stored only once.
            if (queryData.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("title", song.getTitle());
                values.put("fileName", song.getFileName());
                values.put("songSheetName", sheetName);
                values.put("album", song.getAlbum());
                values.put("singer", song.getArtist());
                values.put("duration", song.getDuration());
                values.put("year", song.getYear());
                values.put("type", song.getType());
                values.put("fileUrl", song.getFileUrl());
                values.put("size", song.getSizeText());
                values.put("sizeLong", song.getSizeBytes() / 1000);
                // Songs added in one call usually share the same second. getSongsInSheet orders by
                // addTime, so their relative order comes down to ties.
                values.put("addTime", System.currentTimeMillis() / 1000);
                db.insert("song", null, values);
            }
            queryData.close();
        }
    }

    /**
     * Returns false without writing when the sheet already holds this fileUrl. Otherwise it
     * returns true after issuing the insert.
     */
    public static boolean addSongToSheet(String sheetName, Song song) {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();
        Cursor queryData = db.rawQuery("select fileUrl from song where fileUrl=? and songSheetName=?", new String[]{song.getFileUrl(), sheetName});
        if (queryData.getCount() > 0) {
            queryData.close();
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("title", song.getTitle());
        values.put("fileName", song.getFileName());
        values.put("songSheetName", sheetName);
        values.put("album", song.getAlbum());
        values.put("singer", song.getArtist());
        values.put("duration", song.getDuration());
        values.put("year", song.getYear());
        values.put("type", song.getType());
        values.put("fileUrl", song.getFileUrl());
        values.put("size", song.getSizeText());
        values.put("sizeLong", song.getSizeBytes() / 1000);
        values.put("addTime", System.currentTimeMillis() / 1000);
        db.insert("song", null, values);
        queryData.close();
        return true;
    }

    public static void clearRecentPlay() {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();
        // The "1=1" condition matches every row, so all history is cleared.
        db.execSQL("delete from recentPlay  where 1=1");
    }

    /**
     * Sheet names are unique by this check. A duplicate returns false and nothing is written. The
     * stored addTime is what getSongSheets sorts by.
     */
    public static boolean createSongSheet(Context context, String songSheetName) {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();
        Cursor cursor = db.query("songSheet", null, "songSheetName=?",
                new String[]{songSheetName}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("songSheetName", songSheetName);
        values.put("addTime", System.currentTimeMillis() / 1000);
        db.insert("songSheet", null, values);
        return true;
    }

    /**
     * Removes the song only from this sheet, matching both fileUrl and sheet name.
     */
    public static void removeSongFromSheet(String sheetName, Song song) {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();
        db.execSQL("delete from song where fileUrl=? and songSheetName=?", new String[]{song.getFileUrl(),sheetName});
    }

    /**
     * Removes the sheet's song rows and then its entry, so neither the sheet nor any rows counted
     * under its name remain.
     */
    public static void deleteSongSheet(String songSheetName) {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();
        db.execSQL("delete from song where songSheetName=?", new String[]{songSheetName});
        db.execSQL("delete from songSheet where songSheetName=?", new String[]{songSheetName});
    }

    /**
     * Keeps the songSheet entry. getSongSheets then lists the sheet with an empty cover path and
     * without a count update.
     */
    public static void clearSongSheet(String songSheetName) {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();
        db.execSQL("delete from song where songSheetName=?", new String[]{songSheetName});
    }


    /**
     * Counts MediaStore audio rows per album name. Unlike getAllSongs, there is no extension
     * filter, so a count can include rows the song lists leave out.
     */
    public static ArrayList<Album> getAlbums(Context context) {
        ArrayList<Album> albumArrayList = new ArrayList<>();
        String[] mMediaColumns = new String[]{MediaStore.Audio.Media.ALBUM, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor mMediaCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mMediaColumns, null, null, null);
        String albumName = "";
        if (mMediaCursor != null && mMediaCursor.moveToFirst()) {
            do {
                albumName = mMediaCursor.getString(0);
                Album album = null;
                // Linear search by name. TextUtils.equals treats two nulls as equal, so all rows
                // without an album fall into one entry.
                for (int i = 0; i < albumArrayList.size(); i++) {
                    Album album1 = albumArrayList.get(i);
                    if (TextUtils.equals(album1.getTitle(), albumName)) {
                        album = album1;
                    }
                }
                if (album == null) {
                    album = new Album();
                    albumArrayList.add(album);
                }
                album.setTitle(albumName);
                album.incrementCount();
                // Only the first row seen for an album sets its path, and that path is the row's
                // display name rather than a full path.
                if (album.getCount() == 1) {
                    album.setPath(mMediaCursor.getString(1));
                }
            } while (mMediaCursor.moveToNext());
        }
        if (mMediaCursor != null) {
            mMediaCursor.close();
        }
        return albumArrayList;
    }

    /**
     * Same grouping as getAlbums but keyed by artist name. Each entry's path is the display name
     * of the first row seen for that artist.
     */
    public static ArrayList<ArtistInfo> getArtists(Context context) {
        ArrayList<ArtistInfo> artistInfoArrayList = new ArrayList<>();
        String[] mMediaColumns = new String[]{MediaStore.Audio.Media.ARTIST, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor mMediaCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mMediaColumns, null, null, null);
        String artistName = "";
        if (mMediaCursor != null && mMediaCursor.moveToFirst()) {
            do {
                artistName = mMediaCursor.getString(0);
                ArtistInfo artistInfo = null;
                for (int i = 0; i < artistInfoArrayList.size(); i++) {
                    ArtistInfo artist = artistInfoArrayList.get(i);
                    if (TextUtils.equals(artist.getName(), artistName)) {
                        artistInfo = artist;
                    }
                }
                if (artistInfo == null) {
                    artistInfo = new ArtistInfo();
                    artistInfoArrayList.add(artistInfo);
                }
                artistInfo.setName(artistName);
                artistInfo.incrementCount();
                if (artistInfo.getCount() == 1) {
                    artistInfo.setPath(mMediaCursor.getString(1));
                }
            } while (mMediaCursor.moveToNext());
        }
        if (mMediaCursor != null) {
            mMediaCursor.close();
        }
        return artistInfoArrayList;
    }

    /**
     * Builds the sheet list in four passes: names by creation time, song counts, cover file name,
     * then apostrophe decoding.
     */
    public static ArrayList<SongSheet> getSongSheets(Context context) {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();
        Cursor cursor = db.rawQuery("select songSheetName from songSheet order by addtime ASC", null);
        ArrayList<SongSheet> songSheets = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SongSheet sheet = new SongSheet();
                sheet.setName(cursor.getString(0));
                songSheets.add(sheet);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // count(title) skips rows with a null title. A sheet with no rows gets no setCount call
        // here.
        cursor = db.rawQuery("select songSheetName,count(title) from song group by songSheetName ", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String songSheetName = cursor.getString(0);
                int count = cursor.getInt(1);
                for (int i = 0; i < songSheets.size(); i++) {
                    if (songSheets.get(i).getName().equals(songSheetName)) {
                        songSheets.get(i).setCount(count);
                    }
                }
            } while (cursor.moveToNext());
        }

        // The cover is the fileName of the earliest-added song in each sheet. Presetting "" covers
        // sheets with no rows.
        for (int i = 0; i < songSheets.size(); i++) {
            cursor.close();
            cursor = db.rawQuery("select fileName from song where songSheetName=?" +
                    "order by addTime ASC  limit 1", new String[]{songSheets.get(i).getName()});
            songSheets.get(i).setCoverPath("");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    songSheets.get(i).setCoverPath(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        // Decoding runs last because the queries above must compare against names exactly as
        // stored.
        for (int i = 0; i < songSheets.size(); i++) {
            SongSheet sheet = songSheets.get(i);
            String name = sheet.getName();
            String coverPath = sheet.getCoverPath();
            sheet.setName(name.replace("&pt;", "'"));
            sheet.setCoverPath(coverPath.replace("&pt;", "'"));
        }
        return songSheets;
    }

    /**
     * Lists every MediaStore audio row whose display name ends in a known extension, in the
     * provider's default order.
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        // Projection indices used below: 0 id, 1 display name, 2 title, 3 duration in ms, 4
        // artist, 5 album, 6 year, 7 MIME type, 8 size in bytes, 9 file path, 10 date added in
        // seconds.
        Cursor mMediaCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.YEAR, MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.SIZE, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_ADDED},
                null, null, null);

        ArrayList<Song> songs = new ArrayList<>();
        if (mMediaCursor != null && mMediaCursor.moveToFirst()) {
            do {
                String displayName = mMediaCursor.getString(1);
                if (AudioUtils.isAudioFile(displayName)) {
                    Song item = new Song();
                    item.setFileName(mMediaCursor.getString(1));
                    item.setTitle(mMediaCursor.getString(2));
                    item.setTitle(mMediaCursor.getString(mMediaCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    item.setDuration(mMediaCursor.getInt(3));
                    item.setArtist(mMediaCursor.getString(4));
                    item.setAlbum(mMediaCursor.getString(5));
                    // Year and size are set only when the column is non-null, so the Song keeps
                    // its defaults otherwise.
                    if (mMediaCursor.getString(6) != null) {
                        item.setYear(mMediaCursor.getString(6));
                    }
                    if (mMediaCursor.getString(8) != null) {
                        item.setSizeBytes(mMediaCursor.getInt(8));
                    }
                    String path = mMediaCursor.getString(9);
                    if (path != null) {
                        if (path.contains(".")) {
                            // The type keeps its dot, for example ".mp3". readSongFromFile stores
                            // it without the dot.
                            item.setType(path.substring(path.lastIndexOf(".")));
                        }
                        item.setFileUrl(path);
                    }
                    // DATE_ADDED is in seconds, so 1700 becomes 1700000 ms.
                    item.setDateAdded(mMediaCursor.getLong(10) * 1000);
                    songs.add(item);
                }
            } while (mMediaCursor.moveToNext());
        }
        if (mMediaCursor != null) {
            mMediaCursor.close();
        }
        return songs;
    }

    /**
     * Queries audio under the configured folder, sorted as DataModel.sortType and
     * DataModel.ascending say. When the filter setting is on, it also drops clips of 30 seconds or
     * less.
     */
    public static ArrayList<Song> getSortedSongs(Context context) {
        boolean folderEnabled = AppPrefs.isFilterEnabled(context);
        // Applied on every call, whatever the filter setting. Any '%' or '_' in the folder path
        // acts as a LIKE wildcard.
        String selection = MediaStore.Audio.Media.DATA + " like ?";
        String[] selectionArgs = new String[]{AppPrefs.getFolderPath(context) + "%"};
        String sortColumn = MediaStore.Audio.Media.DATE_ADDED;
        // 0 title, 1 date added, 2 size, 3 album, 4 artist. Any other value keeps the date-added
        // default.
        switch (DataModel.sortType) {
            case 0:
                sortColumn = MediaStore.Audio.Media.TITLE;
                break;
            case 1:
                sortColumn = MediaStore.Audio.Media.DATE_ADDED;
                break;
            case 2:
                sortColumn = MediaStore.MediaColumns.SIZE;
                break;
            case 3:
                sortColumn = MediaStore.Audio.Media.ALBUM;
                break;
            case 4:
                sortColumn = MediaStore.Audio.Media.ARTIST;
                break;
        }
        String sortKey = DataModel.ascending ? sortColumn + " ASC" : sortColumn + " DESC";
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.YEAR, MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.SIZE, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_ADDED},
                selection, selectionArgs, sortKey);

        ArrayList<Song> songs = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String displayName = cursor.getString(1);
                if (AudioUtils.isAudioFile(displayName)) {
                    Song item = new Song();
                    item.setFileName(cursor.getString(1));
                    item.setTitle(cursor.getString(2));
                    item.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    item.setDuration(cursor.getInt(3));
                    item.setArtist(cursor.getString(4));
                    item.setAlbum(cursor.getString(5));
                    if (cursor.getString(6) != null) {
                        item.setYear(cursor.getString(6));
                    }
                    if (cursor.getString(8) != null) {
                        item.setSizeBytes(cursor.getInt(8));
                    }
                    String path = cursor.getString(9);
                    if (path != null) {
                        if (path.contains(".")) {
                            item.setType(path.substring(path.lastIndexOf(".")));
                        }
                        item.setFileUrl(path);
                    }
                    item.setDateAdded(cursor.getLong(10) * 1000);//换成毫秒
                    if (folderEnabled) {
                        // The bound is strict: 30000 ms is dropped and 30001 ms is kept.
                        if (item.getDuration() > 30 * 1000) {//滤掉30秒以内的歌曲
                            songs.add(item);
                        }
                    } else {//路径过滤掉了，此处不过滤
                        songs.add(item);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return songs;
    }

    /**
     * Same folder and duration rules as getSortedSongs, limited to rows added in the last 864000
     * seconds (ten days), newest first.
     */
    public static ArrayList<Song> getRecentlyAddedSongs(Context context) {
        boolean folderEnabled = AppPrefs.isFilterEnabled(context);
        // The current time is put into the SQL text. With now = 1000000, a row added at 136001
        // differs by 863999 and is kept, while one added at 136000 is excluded.
        String selection = MediaStore.Audio.Media.DATA + " like ?" +
                " and (" + System.currentTimeMillis()/1000 + "-" + MediaStore.Audio.Media.DATE_ADDED + ")<864000";
        String[] selectionArgs = new String[]{AppPrefs.getFolderPath(context) + "%"};
        String sortKey = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.YEAR, MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.SIZE, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_ADDED},
                selection, selectionArgs, sortKey);
        ArrayList<Song> songs = new ArrayList<>();
        // Unlike the other MediaStore readers, this loop applies no extension check.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Song item = new Song();
                item.setFileName(cursor.getString(1));
                item.setTitle(cursor.getString(2));
                item.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                item.setDuration(cursor.getInt(3));
                item.setArtist(cursor.getString(4));
                item.setAlbum(cursor.getString(5));
                if (cursor.getString(6) != null) {
                    item.setYear(cursor.getString(6));
                }
                if (cursor.getString(8) != null) {
                    item.setSizeBytes(cursor.getInt(8));
                }
                String path = cursor.getString(9);
                if (path != null) {
                    if (path.contains(".")) {
                        item.setType(path.substring(path.lastIndexOf(".")));
                    }
                    item.setFileUrl(path);
                }
                item.setDateAdded(cursor.getLong(10) * 1000);//换成毫秒
                if (folderEnabled) {
                    if (item.getDuration() > 30 * 1000) {//滤掉30秒以内的歌曲
                        songs.add(item);
                    }
                } else {//路径过滤掉了，此处不过滤
                    songs.add(item);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return songs;
    }


    /**
     * Builds a Song from a file path when one is given, or else from a content Uri. Tags come from
     * MediaMetadataRetriever.
     */
    public static Song readSongFromFile(Context context, String fileUrl, Uri uri) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        Song song = null;

        // Any failure below is caught, and the Song filled so far is returned, so a failed read
        // leaves fields unset.
        try {
            song = new Song();
            if (!TextUtils.isEmpty(fileUrl)) {
                song.setFileUrl(fileUrl);
                // The name lies between the last separator and the last dot: "/m/a.b.mp3" gives
                // "a.b". A path with no dot makes substring throw, leaving only fileUrl set.
                String fileName = fileUrl.substring(fileUrl.lastIndexOf(File.separator) + 1, fileUrl.lastIndexOf("."));
                Log.d("AudioUtils", "getSong: fileName:" + fileName);
                song.setFileName(fileName);
                // File.length returns 0 for a missing file.
                song.setSizeBytes(new File(fileUrl).length());
                // The type is stored without the dot, so "/m/a.mp3" gives "mp3".
                song.setType(fileUrl.substring(fileUrl.lastIndexOf(".") + 1));
                mmr.setDataSource(fileUrl);
            } else if (uri != null) {
                // In this branch no file name, size or type is set. With neither input, no data
                // source is set at all, and the duration parse below fails at the latest.
                mmr.setDataSource(context, uri);
            }
            String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);//获取歌名
            // Empty tags leave the Song's existing value in place instead of overwriting it with
            // "".
            if (!TextUtils.isEmpty(title)) {
                song.setTitle(title);
            }
            Log.d("AudioUtils", "title:" + title);
            String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);//获取专辑
            Log.d("AudioUtils", "album:" + album);
            if (!TextUtils.isEmpty(album)) {
                song.setAlbum(album);
            }
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);//获取歌手
            Log.d("AudioUtils", "artist:" + artist);
            if (!TextUtils.isEmpty(artist)) {
                song.setArtist(artist);
            }
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//获取播放时长单位为毫秒
            Log.d("AudioUtils", "duration:" + duration);
            // A missing duration tag makes parseInt throw. The catch then returns the Song without
            // a duration.
            song.setDuration(Integer.parseInt(duration));
            // The embedded picture is only logged and is not stored on the Song.
            byte[] picture = mmr.getEmbeddedPicture();//返回内嵌的专辑图片
            Log.d("AudioUtils", "getSong: " + picture);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on success and failure alike so the retriever's native resources are freed.
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return song;
    }

    /**
     * Keeps the songs directly in the folder filePath, as getFolders groups them: "/sdcard/Music"
     * matches neither "/sdcard/Music2/a.mp3" nor "/sdcard/Music/Rock/a.mp3". Every song needs a
     * non-null fileUrl.
     */
    public static ArrayList<Song> filterByPath(ArrayList<Song> songs, String filePath) {
        ArrayList<Song> tempList = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            Song song = songs.get(i);
            String path = song.getFileUrl();
            // For filePath "/sdcard/Music" (length 13), "/sdcard/Music/a.mp3" has its last
            // separator at 13 and is kept. A filePath with a trailing "/" (length 14) matches
            // nothing.
            if (path.startsWith(filePath) && path.lastIndexOf(File.separator) == filePath.length()) {
                tempList.add(song);
            }
        }
        return tempList;
    }

    /**
     * Reads the history newest first. Times are scaled to milliseconds and "&pt;" is turned back
     * into apostrophes.
     */
    public static ArrayList<Song> getRecentPlays(Context context) {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();//得到数据库对象
        Cursor cursor = db.rawQuery("select title,fileName,duration,album,singer,year,type,fileUrl,size,addTime,sizeLong from recentPlay order by addTime DESC", null);
        ArrayList<Song> recentPlayArrayList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Song item = new Song();
                item.setTitle(cursor.getString(0).replace("&pt;", "'"));
                item.setFileName(cursor.getString(1).replace("&pt;", "'"));
                item.setDuration(cursor.getInt(2));
                item.setAlbum(cursor.getString(3).replace("&pt;", "'"));
                item.setArtist(cursor.getString(4).replace("&pt;", "'"));
                item.setYear(cursor.getString(5).replace("&pt;", "'"));
                item.setType(cursor.getString(6).replace("&pt;", "'"));
                item.setFileUrl(cursor.getString(7).replace("&pt;", "'"));
                item.setSizeText(cursor.getString(8).replace("&pt;", "'"));
                item.setDateAdded(cursor.getLong(9) * 1000);//换成毫秒
                // The stored value is in thousands of bytes. Zero keeps the Song's default size
                // instead of setting it to 0.
                long sizeBytes = cursor.getLong(10) * 1000;
                if (sizeBytes != 0) {
                    item.setSizeBytes(sizeBytes);
                }
                recentPlayArrayList.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return recentPlayArrayList;
    }

    /**
     * Reads one sheet's rows in the order they were added, decoded the same way as getRecentPlays.
     */
    public static ArrayList<Song> getSongsInSheet(Context context, String sheetName) {
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();
        Cursor cursor = db.rawQuery("select title,fileName,duration,album,singer,year,type,fileUrl,size,addTime,sizeLong" +
                " from song where songSheetName=?order by addTime ASC", new String[]{sheetName});
        ArrayList<Song> tracks = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Song item = new Song();
                item.setTitle(cursor.getString(0).replace("&pt;", "'"));
                item.setFileName(cursor.getString(1).replace("&pt;", "'"));
                item.setDuration(cursor.getInt(2));
                item.setAlbum(cursor.getString(3).replace("&pt;", "'"));
                item.setArtist(cursor.getString(4).replace("&pt;", "'"));
                item.setYear(cursor.getString(5).replace("&pt;", "'"));
                item.setType(cursor.getString(6).replace("&pt;", "'"));
                item.setFileUrl(cursor.getString(7).replace("&pt;", "'"));
                item.setSizeText(cursor.getString(8).replace("&pt;", "'"));
                item.setDateAdded(cursor.getLong(9) * 1000);//换成毫秒
                long sizeBytes = cursor.getLong(10) * 1000;
                if (sizeBytes != 0) {
                    item.setSizeBytes(sizeBytes);
                }
                tracks.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return tracks;
    }

    /**
     * Returns the first position whose fileUrl equals the argument, or -1. Each song in the list
     * needs a non-null fileUrl.
     */
    public static int indexOfSong(String fileUrl, ArrayList<Song> songArrayList) {
        for (int i = 0; i < songArrayList.size(); i++) {
            Song song = songArrayList.get(i);
            if (song.getFileUrl().equals(fileUrl)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Starts a new thread per call and reports through the callback on that thread, not on the
     * caller's. Callers that touch views must switch threads themselves.
     */
    public static void loadLyricsAsync(final String path, final LyricsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String lyrics = null;
                boolean resultStatus = false;
                try {
                    AudioFile audioFile = AudioFileIO.read(new File(path));
                    Tag tag = audioFile.getTag();
                    if (tag != null) {
                        // Every field of the tag is logged. A key that throws is caught on its
                        // own, so the remaining keys are still read.
                        for (FieldKey fieldKey : FieldKey.values()) {
                            try {
                                String first = tag.getFirst(fieldKey);
                                if (!TextUtils.isEmpty(first)) {
                                    Log.d("AudioUtils", "getSongLyrics: " + fieldKey.name() + ": " + first);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The first non-empty lyrics value wins. If there is none, or the file
                        // cannot be read, the callback gets false and null.
                        List<String> all = tag.getAll(FieldKey.LYRICS);
                        if (all != null) {
                            for (String value : all) {
                                if (!TextUtils.isEmpty(value)) {
                                    resultStatus = true;
                                    lyrics = value;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null callback means the work runs but no result is delivered.
                if (callback != null) {
                    callback.onLyricsResult(resultStatus, lyrics);
                }
            }
        }).start();

    }

    /**
     * Maps a type name to a code and then to a loader. The key is an album name, artist name,
     * sheet name or folder path depending on the type. A null type throws, because switching on a
     * null String does.
     */
    public static ArrayList<Song> getSongsByType(Context context, String type, String key) {
        int data_type = -1;
        switch (type) {
            case "data_type_default":
                data_type = 4;
                break;
            case "data_type_album":
                data_type = 0;
                break;
            case "data_type_artist":
                data_type = 1;
                break;
            case "data_type_song_sheet":
                data_type = 2;
                break;
            case "data_type_folder":
                data_type = 3;
                break;
        }
        switch (data_type) {
            // Unknown type names keep -1 and fall through to the sorted, folder-filtered list.
            default:
            case 4:
                return getSortedSongs(context);
            case 0:
                return getSongsByAlbum(context, key);
            case 1:
                return getSongsByArtist(context, key);
            case 2:
                return getSongsInSheet(context, key);
            case 3:
                // When DataModel has loaded, its cached sorted list is filtered. Otherwise the
                // full unfiltered MediaStore list is used, so folder and duration settings do not
                // apply.
                if (DataModel.loaded) {
                    return filterByPath(DataModel.sortedSongs, key);
                } else {
                    ArrayList<Song> allSongs = getAllSongs(context);
                    return filterByPath(allSongs, key);
                }
        }
    }

    /**
     * Groups songs by parent directory in order of first appearance. For "/m/a.mp3", "/m/b.mp3"
     * and "/n/c.mp3" it yields "/m" with count 2 and "/n" with count 1.
     */
    public static ArrayList<SongFolder> getFolders(ArrayList<Song> sortedSongs) {
        ArrayList<SongFolder> folders = new ArrayList<>();
        // Kept in step with folders so the existence check is a plain contains on paths.
        ArrayList<String> pathCache = new ArrayList<>();
        for (int i = 0; i < sortedSongs.size(); i++) {
            Song song = sortedSongs.get(i);
            String fileUrl = song.getFileUrl();
            int index = fileUrl.lastIndexOf(File.separator);
            // Index 0 (a file at the root, such as "/a.mp3") and -1 (no separator) are both
            // skipped.
            if (index > 0) {//截取文件夹的路径
                String folderPath = fileUrl.substring(0, index);
                if (!pathCache.contains(folderPath)) {
                    SongFolder item = new SongFolder();
                    pathCache.add(folderPath);
                    item.setPath(folderPath);
                    item.increaseCount();
                    // Only the first song of each folder is passed to onChanged, and it is passed
                    // by file name.
                    item.onChanged(song.getFileName());
                    folders.add(item);
                } else {
                    for (int j = 0; j < folders.size(); j++) {
                        SongFolder songFolder = folders.get(j);
                        if (songFolder.getPath().equals(folderPath)) {
                            songFolder.increaseCount();
                        }
                    }
                }
            }
        }
        return folders;
    }

    /**
     * Lists MediaStore audio whose album equals key exactly, newest first. No folder or duration
     * setting is applied.
     */
    public static ArrayList<Song> getSongsByAlbum(Context context, String key) {
        ArrayList<Song> innerSongs = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.YEAR, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_ADDED};

        // 设置查询条件
        String selection = MediaStore.Audio.AudioColumns.ALBUM + "=?";
        // 设置查询条件的参数值
        String[] args = new String[]{key};
        // 设置查询结果排序
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        Cursor folderCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, sortOrder);
        if (folderCursor != null && folderCursor.moveToFirst()) {
            do {
                String displayName = folderCursor.getString(1);
                if (AudioUtils.isAudioFile(displayName)) {
                    Song item = new Song();
                    item.setFileName(folderCursor.getString(1));
                    item.setTitle(folderCursor.getString(2));
                    item.setTitle(folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    item.setDuration(folderCursor.getInt(3));
                    item.setArtist(folderCursor.getString(4));
                    item.setAlbum(folderCursor.getString(5));
                    if (folderCursor.getString(6) != null) {
                        item.setYear(folderCursor.getString(6));
                    }
                    if (folderCursor.getString(8) != null) {
                        item.setSizeBytes(folderCursor.getInt(8));
                    }
                    String path = folderCursor.getString(9);
                    if (path != null) {
                        if (path.contains(".")) {
                            item.setType(path.substring(path.lastIndexOf(".")));
                        }
                        item.setFileUrl(path);
                    }
                    item.setDateAdded(folderCursor.getLong(10) * 1000);//换成毫秒
                    innerSongs.add(item);
                }
            } while (folderCursor.moveToNext());
        }
        if (folderCursor != null) {
            folderCursor.close();
        }
        return innerSongs;
    }

    /**
     * Same as getSongsByAlbum, but matches the artist column exactly.
     */
    public static ArrayList<Song> getSongsByArtist(Context context, String key) {
        ArrayList<Song> innerSongs = new ArrayList<>();
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.YEAR, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_ADDED};

        // 设置查询条件
        String selection = MediaStore.Audio.AudioColumns.ARTIST + "=?";
        // 设置查询条件的参数值
        String[] args = new String[]{key};
        // 设置查询结果排序
        String sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        Cursor folderCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, sortOrder);
        if (folderCursor != null && folderCursor.moveToFirst()) {
            do {
                // 扫描音频文件
                String displayName = folderCursor.getString(1);
                if (AudioUtils.isAudioFile(displayName)) {
                    Song item = new Song();
                    item.setFileName(folderCursor.getString(1));
                    item.setTitle(folderCursor.getString(2));
                    item.setTitle(folderCursor.getString(folderCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    item.setDuration(folderCursor.getInt(3));
                    item.setArtist(folderCursor.getString(4));
                    item.setAlbum(folderCursor.getString(5));
                    if (folderCursor.getString(6) != null) {
                        item.setYear(folderCursor.getString(6));
                    }
                    if (folderCursor.getString(8) != null) {
                        item.setSizeBytes(folderCursor.getInt(8));
                    }
                    String path = folderCursor.getString(9);
                    if (path != null) {
                        if (path.contains(".")) {
                            item.setType(path.substring(path.lastIndexOf(".")));
                        }
                        item.setFileUrl(path);
                    }
                    item.setDateAdded(folderCursor.getLong(10) * 1000);//换成毫秒
                    innerSongs.add(item);
                }
            } while (folderCursor.moveToNext());
        }
        if (folderCursor != null) {
            folderCursor.close();
        }
        return innerSongs;
    }

    /**
     * Returns the songs that match the search text, best rank first. Within each rank, songs keep
     * their input order.
     */
    public static ArrayList<Song> searchSongs(ArrayList<Song> songArrayList, String key) {
        // A null key throws here.
        key = key.toLowerCase();

        // An empty key splits into a single empty term. Every song with a title then gets rank 1,
        // so the whole list comes back in input order.
        String[] split = SEPARATOR_PATTERN.split(key);
        ArrayList<Song> tempSongs = new ArrayList<>();

        ArrayList<Song> tempSongs1 = new ArrayList<>();
        ArrayList<Song> tempSongs2 = new ArrayList<>();
        ArrayList<Song> tempSongs3 = new ArrayList<>();
        ArrayList<Song> tempSongs4 = new ArrayList<>();
        ArrayList<Song> tempSongs5 = new ArrayList<>();
        ArrayList<Song> tempSongs6 = new ArrayList<>();
        ArrayList<Song> tempSongs7 = new ArrayList<>();
        ArrayList<Song> tempSongs8 = new ArrayList<>();
        ArrayList<Song> tempSongs9 = new ArrayList<>();
        ArrayList<Song> tempSongs10 = new ArrayList<>();
        ArrayList<Song> tempSongs11 = new ArrayList<>();
        ArrayList<Song> tempSongs12 = new ArrayList<>();
        for (Song song : songArrayList) {
            // Each song lands in at most one bucket, chosen by matchRank.
            int rank = matchRank(song, split);
            if (rank == 0) {
                continue;
            }
            switch (rank) {
                case 1:
                    tempSongs1.add(song);
                    break;
                case 2:
                    tempSongs2.add(song);
                    break;
                case 3:
                    tempSongs3.add(song);
                    break;
                case 4:
                    tempSongs4.add(song);
                    break;
                case 5:
                    tempSongs5.add(song);
                    break;
                case 6:
                    tempSongs6.add(song);
                    break;
                case 7:
                    tempSongs7.add(song);
                    break;
                case 8:
                    tempSongs8.add(song);
                    break;
                case 9:
                    tempSongs9.add(song);
                    break;
                case 10:
                    tempSongs10.add(song);
                    break;
                case 11:
                    tempSongs11.add(song);
                    break;
            }
        }
        // Buckets are joined from rank 1 upward. Songs ranked 3, 1, 0 and 3 come back as the
        // rank-1 song followed by the two rank-3 songs in their original order.
        tempSongs.addAll(tempSongs1);
        tempSongs.addAll(tempSongs2);
        tempSongs.addAll(tempSongs3);
        tempSongs.addAll(tempSongs4);
        tempSongs.addAll(tempSongs5);
        tempSongs.addAll(tempSongs6);
        tempSongs.addAll(tempSongs7);
        tempSongs.addAll(tempSongs8);
        tempSongs.addAll(tempSongs9);
        tempSongs.addAll(tempSongs10);
        tempSongs.addAll(tempSongs11);
        tempSongs.addAll(tempSongs12);
        return tempSongs;
    }

    /**
     * True when any song sheet holds a row with exactly this fileName. Null or empty returns false
     * without a query.
     */
    public static boolean isSongInLibrary(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        SQLiteDatabase db = SongSheetSQLiteHelper.writableDatabase();//得到数据库对象
        // Only the file name is compared, so same-named files in different folders are not told
        // apart.
        Cursor cursor = db.rawQuery("select fileName from song where fileName=?", new String[]{fileName});
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Receives loadLyricsAsync's outcome on its worker thread: true with the first non-empty
     * lyrics, or false with null.
     */
    public interface LyricsCallback {
        void onLyricsResult(boolean result, String lyricContent);
    }
}
