/*
 * Checks how titles in Chinese characters become pinyin for list section letters, fast-scroll
 * labels, search and title sorting, beside Latin titles. songs() builds bare Song objects that
 * carry only a title and one fixed artist, so a label taken from the artist is the same for every
 * row.
 */
package com.r.rplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.r.rplayer.model.DataModel;
import com.r.rplayer.musiclist.SongListAdapter;
import com.r.rplayer.song.Song;
import com.r.rplayer.song.SongAdapter;
import com.r.rplayer.song.SongList;
import com.r.rplayer.util.AudioUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Letter index, fast-scroll label, search and sort of a Chinese and a Latin title. */
@RunWith(RobolectricTestRunner.class)
public class PinyinTest {
    /**
     * Built from BaseActivity, so the adapters get an activity context that has been set up.
     */
    private final Context context = Robolectric.buildActivity(BaseActivity.class).setup().get();

    private static ArrayList<Song> songs(String... titles) {
        ArrayList<Song> songs = new ArrayList<>();
        for (String title : titles) {
            Song song = new Song();
            song.setTitle(title);
            song.setArtist("周杰伦");
            songs.add(song);
        }
        return songs;
    }

    @Test
    public void listsIndexAndLabelRowsByPinyin() {
        SongListAdapter listAdapter = new SongListAdapter(songs("你好", "hello"), context, 0, "data_type_folder");
        // Position 0 gives '#' and the song rows start at 1, so each title's letter is read one
        // position past its index in the list.
        assertEquals(Character.valueOf('#'), listAdapter.getCharacterForElement(0));
        assertEquals(Character.valueOf('N'), listAdapter.getCharacterForElement(1));
        // A Chinese title gives the upper-case first letter of its pinyin, while a Latin title
        // keeps its own case.
        assertEquals(Character.valueOf('h'), listAdapter.getCharacterForElement(2));

        SongList list = new SongList();
        list.setSongs(songs("你好", "hello"));
        list.rebuildItems();
        SongAdapter adapter = new SongAdapter(context, list);
        // The label follows the static DataModel.sortType: 0 gives the title's pinyin, and 4 gives
        // the artist's pinyin, the same for every row here.
        DataModel.sortType = 0;
        assertEquals("NI HAO", adapter.getCustomStringForElement(1));
        assertEquals("hello", adapter.getCustomStringForElement(2));
        DataModel.sortType = 4;
        assertEquals("ZHOU JIE LUN", adapter.getCustomStringForElement(1));
    }

    @Test
    public void searchAndSortReadTheTitlesPinyin() {
        ArrayList<Song> all = songs("Zoo", "你好世界", "hello");
        // A search matches the full pinyin, a syllable inside it, or the initials of each syllable
        // ("nhsj").
        assertEquals("你好世界", AudioUtils.searchSongs(all, "nihao").get(0).getTitle());
        assertEquals("你好世界", AudioUtils.searchSongs(all, "hao").get(0).getTitle());
        assertEquals("你好世界", AudioUtils.searchSongs(all, "nhsj").get(0).getTitle());
        assertEquals("hello", AudioUtils.searchSongs(all, "hel").get(0).getTitle());

        // Titles sort by their pinyin, ignoring case: "hello" (h), then "ni hao shi jie" (n), then
        // "Zoo" (z).
        Collections.sort(all, DataModel.getTitleComparator());
        assertEquals(Arrays.asList("hello", "你好世界", "Zoo"),
                Arrays.asList(all.get(0).getTitle(), all.get(1).getTitle(), all.get(2).getTitle()));
    }
}
