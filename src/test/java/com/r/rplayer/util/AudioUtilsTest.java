/*
 * Exercises AudioUtils search ranking on plain Song lists, and the song-sheet database whose
 * sheets, sheet songs and recent plays the tests write and read through AudioUtils calls. The last
 * test first writes a version 1 song_sheet.db, so AudioUtils has to open and upgrade it. The song
 * helper gives each title a matching file name and /music path. The cursor count from
 * ShadowCloseGuard checks that none of these calls leaves a cursor open.
 */
package com.r.rplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.r.rplayer.song.Song;
import com.r.rplayer.songsheet.SongSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search ranking and the song-sheet tables. */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Song song(String title) {
        Song song = new Song();
        song.setTitle(title);
        song.setFileName(title + ".mp3");
        song.setFileUrl("/music/" + title + ".mp3");
        return song;
    }

    @Test
    public void searchGroupsHitsByRankKeepsTheirOrderWithinARankAndTheFirstHittingTermRanks() {
        ArrayList<Song> songs = new ArrayList<>();
        // Zoo and Very good contain no hao in title or pinyin, so only five of the seven songs
        // come back. Hao Ren precedes 好的 in the first rank because it comes earlier in this list.
        for (String title : new String[]{"Zoo", "你好", "Very Hao Day", "一二三四好", "Hao Ren", "好的", "Very good"}) {
            songs.add(song(title));
        }
        // Title or pinyin start, then a later title word, then a later pinyin word, then a fifth one.
        assertEquals(Arrays.asList("Hao Ren", "好的", "Very Hao Day", "你好", "一二三四好"),
                AudioUtilsMediaTest.titles(AudioUtils.searchSongs(songs, "hao")));
        // "day" ranks the third word of "Very Hao Day" before "very" is tried.
        assertEquals(Arrays.asList("Very good", "Very Hao Day"), AudioUtilsMediaTest.titles(AudioUtils.searchSongs(songs, "day very")));
    }

    /** The cursors CloseGuard holds open or saw dropped open since its last reset. */
    private static int openCursors() {
        int open = 0;
        for (Throwable error : ShadowCloseGuard.getErrors()) {
            // String.valueOf turns a null message into "null", so an error without a message is
            // not counted as a cursor.
            open += String.valueOf(error.getMessage()).contains("Cursor") ? 1 : 0;
        }
        return open;
    }

    @Test
    public void sheetsHoldEachSongOnceAndKeepTheirSongsApartAndLeaveNoCursorOpen() {
        // Clears errors left by earlier tests, so only this test's cursors are counted at the end.
        ShadowCloseGuard.reset();
        Song a = song("Alpha");
        Song b = song("Bravo");
        assertTrue(AudioUtils.createSongSheet(context, "Road"));
        assertTrue(AudioUtils.createSongSheet(context, "Home"));
        assertFalse(AudioUtils.createSongSheet(context, "Road"));
        // Bravo, Alpha, Bravo yields Bravo then Alpha: a repeated song is skipped and the first
        // order is kept. Adding Alpha again below changes nothing.
        AudioUtils.addSongsToSheet("Road", new ArrayList<>(Arrays.asList(b, a, b)));
        AudioUtils.addSongsToSheet("Road", new ArrayList<>(Arrays.asList(a)));
        assertFalse(AudioUtils.addSongToSheet("Road", a));
        assertTrue(AudioUtils.addSongToSheet("Home", a));
        assertEquals(Arrays.asList("Bravo", "Alpha"), AudioUtilsMediaTest.titles(AudioUtils.getSongsInSheet(context, "Road")));

        ArrayList<SongSheet> sheets = AudioUtils.getSongSheets(context);
        assertEquals("Road", sheets.get(0).getName());
        assertEquals(2, sheets.get(0).getCount());
        // The cover path is the file name of Bravo, the first song in Road.
        assertEquals("Bravo.mp3", sheets.get(0).getCoverPath());
        assertEquals(1, sheets.get(1).getCount());

        AudioUtils.removeSongFromSheet("Road", b);
        assertEquals(Arrays.asList("Alpha"), AudioUtilsMediaTest.titles(AudioUtils.getSongsInSheet(context, "Road")));
        // Clearing empties the sheet but keeps it, so two sheets remain.
        AudioUtils.clearSongSheet("Road");
        assertEquals(0, AudioUtils.getSongsInSheet(context, "Road").size());
        assertEquals(2, AudioUtils.getSongSheets(context).size());
        // A deleted sheet takes its songs with it: one made again under its name starts empty.
        AudioUtils.deleteSongSheet("Home");
        assertEquals(1, AudioUtils.getSongSheets(context).size());
        assertTrue(AudioUtils.createSongSheet(context, "Home"));
        assertEquals(0, AudioUtils.getSongsInSheet(context, "Home").size());
        assertEquals(0, openCursors());
    }

    @Test
    public void aVersionOneDatabaseKeepsItsSheetsAndGainsRecentPlays() {
        // The old schema has only the songSheet and song tables. It is closed at version 1 before
        // any AudioUtils call opens the file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("song_sheet.db"), null);
        old.execSQL("create table songSheet (id integer primary key autoincrement,songSheetName text unique,addTime integer not null)");
        old.execSQL("create table song (id integer primary key autoincrement,songSheetName text,fileName text not null,"
                + "title text not null,duration integer not null,album text not null,singer text not null,year text not null,"
                + "type text not null,fileUrl text not null,size text not null,addTime integer not null)");
        old.execSQL("insert into songSheet (songSheetName,addTime) values ('Road',1)");
        old.setVersion(1);
        old.close();
        // A working recent play shows that the upgrade added its table. The Road row and the song
        // table survive, since Road still takes a song and counts it.
        AudioUtils.addRecentPlay(context, song("Alpha"), 50);
        assertEquals(Arrays.asList("Alpha"), AudioUtilsMediaTest.titles(AudioUtils.getRecentPlays(context)));
        assertTrue(AudioUtils.addSongToSheet("Road", song("Bravo")));
        assertEquals(1, AudioUtils.getSongSheets(context).get(0).getCount());
    }
}
