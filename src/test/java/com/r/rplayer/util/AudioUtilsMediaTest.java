/*
 * Builds a temporary music root with a rock and a pop folder holding three tagged WAV files and
 * one text file, and serves it as the device's media through HostMedia. The tests then check the
 * songs, albums and sorted lists that AudioUtils reads back. setUp runs before each test, so both
 * tests see the same three songs. The sort test also changes the static DataModel sort fields and
 * the folder preference before its calls.
 */
package com.r.rplayer.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.r.rplayer.album.Album;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** AudioUtils reading the media library of a folder of tagged WAV files. */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilsMediaTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Held in a static field because java.util.logging keeps loggers only weakly, so the level set
     * in setUp could otherwise be lost along with the logger.
     */
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private File pop;

    @Before
    public void setUp() throws Exception {
        TAGGER_LOG.setLevel(Level.OFF);
        pop = dir.newFolder("pop");
        File rock = dir.newFolder("rock");
        HostMedia.song(new File(rock, "a.wav"), 2, 1000, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(pop, "b.wav"), 3, 2000, "Bravo", "Zed", "One", "2001");
        HostMedia.song(new File(pop, "c.wav"), 1, 3000, "你好", "Amy", "Two", "2010");
        // This file is not audio; getAllSongs still returns only the three WAV files.
        new File(rock, "notes.txt").createNewFile();
        HostMedia.serve(context, dir.getRoot());
    }

    static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void allSongsAndAlbumsComeFromTheFilesAndTheirTags() {
        ArrayList<Song> songs = AudioUtils.getAllSongs(context);
        assertEquals(3, songs.size());
        // Bravo is found by title, since the test assumes no order from getAllSongs.
        Song bravo = songs.get(titles(songs).indexOf("Bravo"));
        assertEquals("Zed", bravo.getArtist());
        assertEquals("One", bravo.getAlbum());
        assertEquals("2001", bravo.getYear());
        // HostMedia.song took 3 and 2000 for this file. They come back as a 3000 ms duration and a
        // date of 2000 * 1000.
        assertEquals(3000, bravo.getDuration());
        assertEquals(".wav", bravo.getType());
        assertEquals("b.wav", bravo.getFileName());
        assertEquals(new File(pop, "b.wav").getAbsolutePath(), bravo.getFileUrl());
        assertEquals(2000 * 1000L, bravo.getDateAdded());

        ArrayList<Album> albums = AudioUtils.getAlbums(context);
        assertEquals(2, albums.size());
        // The albums are One (Alpha and Bravo) and Two (你好), and either may come first.
        Album one = albums.get(0).getTitle().equals("One") ? albums.get(0) : albums.get(1);
        assertEquals(2, one.getCount());
    }

    @Test
    public void sortedSongsFollowTheSortTypeAndTheFolder() {
        DataModel.sortType = 0;
        DataModel.ascending = true;
        assertEquals(Arrays.asList("Alpha", "Bravo", "你好"), titles(AudioUtils.getSortedSongs(context)));
        DataModel.sortType = 2;
        DataModel.ascending = false;
        assertEquals(Arrays.asList("Bravo", "Alpha", "你好"), titles(AudioUtils.getSortedSongs(context)));
        // Limiting the folder to pop drops Alpha, which lies in rock. The other two keep the order
        // of the sort set just above.
        AppPrefs.setFolderPath(context, pop.getAbsolutePath());
        assertEquals(Arrays.asList("Bravo", "你好"), titles(AudioUtils.getSortedSongs(context)));
    }
}
