/*
 * Holds the app's media collections in static lists shared by every caller, and fills them from
 * AudioUtils using the sort settings in AppPrefs. initData runs the loaders in a fixed order. It
 * reads the sort settings before loadSongs, which consults sortType and ascending, and loads
 * sortedSongs before loadFolders, which groups that list. The three comparators order songs by
 * title, album or artist. Text starting with an ASCII letter is compared as it is; any other text
 * is first converted by PinyinConverter. loaded is set only at the end of initData and cleared by
 * clear.
 */
package com.r.rplayer.model;

import android.content.Context;
import android.util.Log;

import lib.text.pinyin.PinyinConverter;

import com.r.rplayer.album.Album;
import com.r.rplayer.artist.ArtistInfo;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;
import com.r.rplayer.songfolder.SongFolder;
import com.r.rplayer.songsheet.SongSheet;
import com.r.rplayer.util.AudioUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 数据资源类，保存应用所有数据的容器
 */

public class DataModel {
    /**
     * Read from AppPrefs by loadSortSettings. loadSongs sorts only for 0 (title), 3 (album) and 4
     * (artist); any other value keeps the order AudioUtils.getSortedSongs returned.
     */
    public static int sortType;
    /**
     * When false, loadSongs reverses the list after sorting it, so descending order is the
     * ascending sort flipped; it has no effect when sortType selects no comparator.
     */
    public static boolean ascending;
    /**
     * The main song list, in the order chosen by loadSongs.
     */
    public static final ArrayList<Song> songs = new ArrayList<>();
    public static final ArrayList<Album> albums = new ArrayList<>();
    public static final ArrayList<SongSheet> songSheets = new ArrayList<>();
    public static final ArrayList<ArtistInfo> artists = new ArrayList<>();
    public static final ArrayList<SongFolder> folders = new ArrayList<>();
    public static final ArrayList<Song> historySongs = new ArrayList<>();
    /**
     * Every song from AudioUtils.getAllSongs, always sorted by artist; loadFolders builds the
     * folder list from it.
     */
    public static final ArrayList<Song> sortedSongs = new ArrayList<>();
    /**
     * True only after initData has run every loader; clear sets it back to false.
     */
    public static boolean loaded = false;

    /**
     * Empties each list in place, so code already holding one of these final lists sees it empty
     * rather than a stale copy; sortType and ascending are left as they are.
     */
    public static void clear() {
        songs.clear();
        historySongs.clear();
        folders.clear();
        songSheets.clear();
        albums.clear();
        artists.clear();
        sortedSongs.clear();
        loaded = false;
    }

    /**
     * Each call creates a Collator for the default locale. A null or blank title becomes the empty
     * key, which sorts before any non-empty key.
     */
    public static Comparator<Song> getTitleComparator() {
        final Collator collator = Collator.getInstance();
        return new Comparator<Song>() {
            @Override
            public final int compare(Song a, Song b) {
                String s1;
                String s2;
                String title;
                String title2;
                if (a.getTitle() == null) {
                    title = "";
                } else {
                    title = a.getTitle().trim();
                }
                if (title.length() == 0) {
                    s1 = "";
                } else if (title.substring(0, 1).matches("[a-zA-Z]+")) {
                    s1 = title;
                } else {
                    // The conversion runs inside compare, so it is repeated every time a song
                    // takes part in a comparison during a sort.
                    s1 = PinyinConverter.getInstance().toPinyin(title);
                }
                if (b.getTitle() == null) {
                    title2 = "";
                } else {
                    title2 = b.getTitle().trim();
                }
                if (title2.length() == 0) {
                    s2 = "";
                } else if (title2.substring(0, 1).matches("[a-zA-Z]+")) {
                    s2 = title2;
                } else {
                    s2 = PinyinConverter.getInstance().toPinyin(title2);
                }
                // The collator ranks letters before case, so case only decides between keys that
                // are otherwise equal.
                return collator.compare(s1, s2);
            }
        };
    }

    /**
     * Same key rules as the title comparator, applied to the trimmed album name.
     */
    public static Comparator<Song> getAlbumComparator() {
        final Collator collator = Collator.getInstance();
        return new Comparator<Song>() {
            @Override
            public final int compare(Song a, Song b) {
                String s1;
                String s2;
                String album;
                String album2;
                if (a.getAlbum() == null) {
                    album = "";
                } else {
                    album = a.getAlbum().trim();
                }
                if (album.length() == 0) {
                    s1 = "";
                } else if (album.substring(0, 1).matches("[a-zA-Z]+")) {
                    s1 = album;
                } else {
                    s1 = PinyinConverter.getInstance().toPinyin(album);
                }
                if (b.getAlbum() == null) {
                    album2 = "";
                } else {
                    album2 = b.getAlbum().trim();
                }
                if (album2.length() == 0) {
                    s2 = "";
                } else if (album2.substring(0, 1).matches("[a-zA-Z]+")) {
                    s2 = album2;
                } else {
                    s2 = PinyinConverter.getInstance().toPinyin(album2);
                }
                return collator.compare(s1, s2);
            }
        };
    }

    /**
     * Same key rules as the title comparator, applied to the trimmed artist name; loadAllSongs
     * also uses it.
     */
    public static Comparator<Song> getArtistComparator() {
        final Collator collator = Collator.getInstance();
        return new Comparator<Song>() {
            @Override
            public final int compare(Song a, Song b) {
                String s1;
                String s2;
                String artist;
                String artist2;
                if (a.getArtist() == null) {
                    artist = "";
                } else {
                    artist = a.getArtist().trim();
                }
                if (artist.length() == 0) {
                    s1 = "";
                } else if (artist.substring(0, 1).matches("[a-zA-Z]+")) {
                    s1 = artist;
                } else {
                    s1 = PinyinConverter.getInstance().toPinyin(artist);
                }
                if (b.getArtist() == null) {
                    artist2 = "";
                } else {
                    artist2 = b.getArtist().trim();
                }
                if (artist2.length() == 0) {
                    s2 = "";
                } else if (artist2.substring(0, 1).matches("[a-zA-Z]+")) {
                    s2 = artist2;
                } else {
                    s2 = PinyinConverter.getInstance().toPinyin(artist2);
                }
                return collator.compare(s1, s2);
            }
        };
    }

    /**
     * Loads everything on the calling thread and logs the time taken. The order of the calls is
     * required, as described above.
     */
    public static void initData(Context context) {
        long startTime = System.currentTimeMillis();
        loadSortSettings(context);
        loadSongs(context);
        loadAllSongs(context);
        loadAlbums(context);
        loadArtists(context);
        loadSongSheets(context);
        loadFolders(context);
        long endTime = System.currentTimeMillis();
        // Reached only if every loader returned; if one throws, loaded keeps its earlier value.
        loaded = true;
        Log.d("DataModel", "initData: " + (endTime - startTime) + " ms");
    }

    /**
     * Clears and refills the list so its identity never changes.
     */
    public static void loadAlbums(Context context) {
        albums.clear();
        albums.addAll(AudioUtils.getAlbums(context));
    }

    public static void loadArtists(Context context) {
        artists.clear();
        artists.addAll(AudioUtils.getArtists(context));
    }

    /**
     * Works only on sortedSongs, so it reflects whatever loadAllSongs last loaded.
     */
    public static void loadFolders(Context context) {
        folders.clear();
        folders.addAll(AudioUtils.getFolders(sortedSongs));
    }

    public static void loadSongSheets(Context context) {
        songSheets.clear();
        songSheets.addAll(AudioUtils.getSongSheets(context));
    }

    public static void loadAllSongs(Context context) {
        sortedSongs.clear();
        sortedSongs.addAll(AudioUtils.getAllSongs(context));
        Collections.sort(sortedSongs, getArtistComparator());
    }

    /**
     * Example: with sortType 4 and ascending false, songs are sorted by artist and then reversed,
     * so the artists that sort last come first. With sortType 1 the source order is kept and
     * ascending is ignored.
     */
    public static void loadSongs(Context context) {
        Comparator comparator;
        songs.clear();
        songs.addAll(AudioUtils.getSortedSongs(context));
        if (sortType == 0) {
            comparator = getTitleComparator();
        } else if (sortType == 3) {
            comparator = getAlbumComparator();
        } else if (sortType == 4) {
            comparator = getArtistComparator();
        } else {
            comparator = null;
        }
        if (comparator != null) {
            Collections.sort(songs, comparator);
            // Reversing after a stable sort also reverses the source order of songs whose keys are
            // equal.
            if (!ascending) {
                Collections.reverse(songs);
            }
        }
    }

    /**
     * Must run before loadSongs, which reads both fields.
     */
    public static void loadSortSettings(Context context) {
        sortType = AppPrefs.getSortType(context);
        ascending = AppPrefs.isSortAscending(context);
    }
}
