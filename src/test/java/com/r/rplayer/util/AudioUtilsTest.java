package com.r.rplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.r.rplayer.song.Song;
import com.r.rplayer.songsheet.SongSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        for (String title : new String[]{"Zoo", "你好", "Very Hao Day", "一二三四好", "Hao Ren", "好的", "Very good"}) {
            songs.add(song(title));
        }
        // Title or pinyin start, then a later title word, then a later pinyin word, then a fifth one.
        assertEquals(Arrays.asList("Hao Ren", "好的", "Very Hao Day", "你好", "一二三四好"),
                AudioUtilsMediaTest.titles(AudioUtils.searchSongs(songs, "hao")));
        // "day" ranks the third word of "Very Hao Day" before "very" is tried.
        assertEquals(Arrays.asList("Very good", "Very Hao Day"), AudioUtilsMediaTest.titles(AudioUtils.searchSongs(songs, "day very")));
    }

    @Test
    public void sheetsHoldEachSongOnceAndKeepTheirSongsApart() {
        Song a = song("Alpha");
        Song b = song("Bravo");
        assertTrue(AudioUtils.createSongSheet(context, "Road"));
        assertTrue(AudioUtils.createSongSheet(context, "Home"));
        assertFalse(AudioUtils.createSongSheet(context, "Road"));
        AudioUtils.addSongsToSheet("Road", new ArrayList<>(Arrays.asList(b, a, b)));
        AudioUtils.addSongsToSheet("Road", new ArrayList<>(Arrays.asList(a)));
        assertFalse(AudioUtils.addSongToSheet("Road", a));
        assertTrue(AudioUtils.addSongToSheet("Home", a));
        assertEquals(Arrays.asList("Bravo", "Alpha"), AudioUtilsMediaTest.titles(AudioUtils.getSongsInSheet(context, "Road")));

        ArrayList<SongSheet> sheets = AudioUtils.getSongSheets(context);
        assertEquals("Road", sheets.get(0).getName());
        assertEquals(2, sheets.get(0).getCount());
        assertEquals("Bravo.mp3", sheets.get(0).getCoverPath());
        assertEquals(1, sheets.get(1).getCount());

        AudioUtils.removeSongFromSheet("Road", b);
        assertEquals(Arrays.asList("Alpha"), AudioUtilsMediaTest.titles(AudioUtils.getSongsInSheet(context, "Road")));
        AudioUtils.clearSongSheet("Road");
        assertEquals(0, AudioUtils.getSongsInSheet(context, "Road").size());
        assertEquals(2, AudioUtils.getSongSheets(context).size());
        // A deleted sheet takes its songs with it: one made again under its name starts empty.
        AudioUtils.deleteSongSheet("Home");
        assertEquals(1, AudioUtils.getSongSheets(context).size());
        assertTrue(AudioUtils.createSongSheet(context, "Home"));
        assertEquals(0, AudioUtils.getSongsInSheet(context, "Home").size());
    }
}
