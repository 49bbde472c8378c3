/*
 * Plays 75 songs through AudioUtils.addRecentPlay with the history count from the settings, then
 * reads getRecentPlays back. It checks the limit, the newest-first order, and that a replayed song
 * is moved rather than added again. Each play builds a fresh Song for index n. Its fileUrl,
 * /music/sN.wav, is the key the test later uses to rewrite rows of the recentPlay table.
 */
package com.r.rplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import android.content.Context;

import com.r.rplayer.model.SongSheetSQLiteHelper;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.setting.PreferenceHelper;
import com.r.rplayer.song.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The recent plays: at most the history count of the settings, newest first, each song once. */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilsRecentPlayTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void play(int n) {
        Song song = new Song();
        song.setTitle("s" + n);
        song.setFileName("s" + n + ".wav");
        song.setFileUrl("/music/s" + n + ".wav");
        song.setAlbum("Album");
        song.setArtist("Artist");
        song.setYear("2000");
        song.setType("wav");
        song.setSizeText("1 MB");
        AudioUtils.addRecentPlay(context, song, AppPrefs.getPlayHistoryCount(context));
    }

    private List<String> recent() {
        List<String> titles = new ArrayList<>();
        for (Song song : AudioUtils.getRecentPlays(context)) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void keepsTheHistoryCountNewestFirstAndEachSongOnce() {
        // The setting is kept as a string. Writing "60" leaves the count at the default 50, while
        // "75" takes effect, as the sizes below show.
        assertEquals(50, AppPrefs.getPlayHistoryCount(context));
        PreferenceHelper.putValue(context, "pref_play_history_number", "60");
        assertEquals(50, AppPrefs.getPlayHistoryCount(context));
        PreferenceHelper.putValue(context, "pref_play_history_number", "75");
        for (int i = 0; i < 75; i++) {
            play(i);
        }
        // Played on earlier days, a second apart in order (addTime is kept in seconds).
        for (int i = 0; i < 75; i++) {
            // The 75 plays fall within the same second, so their times would tie. Song i gets 1000
            // + i, which makes s0 the oldest and s74 the newest.
            SongSheetSQLiteHelper.writableDatabase().execSQL("update recentPlay set addTime=? where fileUrl=?",
                    new Object[]{1000 + i, "/music/s" + i + ".wav"});
        }
        assertEquals(75, recent().size());
        // Played again: moved to the front, not added twice.
        play(0);
        assertEquals(75, recent().size());
        assertEquals("s0", recent().get(0));
        // One more (in the same second as s0): the oldest goes.
        play(75);
        List<String> titles = recent();
        assertEquals(75, titles.size());
        // s0 and s75 share a second, so their order is not fixed and the first two are compared as
        // a set. s1, at 1001, was then the oldest and is dropped, which leaves s2, at 1002, last.
        assertEquals(new HashSet<>(Arrays.asList("s0", "s75")), new HashSet<>(titles.subList(0, 2)));
        assertEquals("s2", titles.get(74));
        assertFalse(titles.contains("s1"));
    }
}
