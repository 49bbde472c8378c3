/*
 * Checks that DataModel.songs, rebuilt from a served media library, follows the saved sort type
 * and direction and applies the duration filter. Three songs mix Chinese and Latin titles, albums
 * and artists, so each tested sort field (0, 3 and 4) puts a Chinese name among Latin ones. The
 * helper load writes the settings, reloads, and returns the titles in list order.
 */
package com.r.rplayer.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.r.rplayer.host.HostMedia;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The song list's order (title, album, artist by pinyin) and its duration filter. */
@RunWith(RobolectricTestRunner.class)
public class DataModelTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Saves the sort type and direction, then loadSortSettings reads them back before loadSongs
     * refills DataModel.songs, so the reload uses the settings just written.
     */
    private List<String> load(int sortType, boolean ascending) {
        AppPrefs.setSortType(context, sortType);
        AppPrefs.setSortAscending(context, ascending);
        DataModel.loadSortSettings(context);
        DataModel.loadSongs(context);
        List<String> titles = new ArrayList<>();
        for (Song song : DataModel.songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void chineseNamesSortByTheirPinyinAmongLatinOnesBothWaysAndShortSongsAreFilteredOut() throws Exception {
        // The media library sorts by code point, which puts every Chinese name last.
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 31, 1000, "Zoo", "陈奕迅", "叶惠美", "2003");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 30, 2000, "你好", "Anna", "Blue", "2004");
        HostMedia.song(new File(dir.getRoot(), "c.wav"), 2, 3000, "Apple", "Tom", "Zebra", "2005");
        HostMedia.serve(context, dir.getRoot());
        // Indexed by sort type; rows 1 and 2 are never read. By title, 你好 falls between Apple and
        // Zoo; by album (Blue, 叶惠美, Zebra) and by artist (Anna, 陈奕迅, Tom) the order is 你好, Zoo,
        // Apple.
        String[][] ascending = {{"Apple", "你好", "Zoo"}, null, null, {"你好", "Zoo", "Apple"}, {"你好", "Zoo", "Apple"}};
        for (int type : new int[]{0, 3, 4}) {
            // Copied so the descending check can reverse it in place.
            List<String> expected = new ArrayList<>(Arrays.asList(ascending[type]));
            assertEquals("type " + type, expected, load(type, true));
            Collections.reverse(expected);
            assertEquals("type " + type, expected, load(type, false));
        }
        // With the filter on, only songs longer than 30 seconds are listed.
        AppPrefs.getPreferences(context).edit().putBoolean("pref_filter", true).commit();
        // b.wav, at exactly 30 seconds, is dropped along with c.wav at 2 seconds. With one song
        // left, the descending sort by type 1 only tests the filter.
        assertEquals(Collections.singletonList("Zoo"), load(1, false));
    }
}
