package com.r.rplayer.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.r.rplayer.album.Album;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private File pop;

    @Before
    public void setUp() throws Exception {
        TAGGER_LOG.setLevel(Level.OFF);
        pop = dir.newFolder("pop");
        File rock = dir.newFolder("rock");
        song(new File(rock, "a.wav"), 2, 1000, "Alpha", "Amy", "One", "1999");
        song(new File(pop, "b.wav"), 3, 2000, "Bravo", "Zed", "One", "2001");
        song(new File(pop, "c.wav"), 1, 3000, "你好", "Amy", "Two", "2010");
        new File(rock, "notes.txt").createNewFile();
        HostMedia.serve(context, dir.getRoot());
    }

    /** Writes a silent 8 kHz 8-bit mono WAV of the given length and tags it. */
    private static void song(File file, int seconds, long addedSeconds, String title, String artist,
                             String album, String year) throws Exception {
        int n = 8000 * seconds;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + n));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeInt(Integer.reverseBytes(0x00010001)); // PCM, mono
        out.writeInt(Integer.reverseBytes(8000));       // sample rate
        out.writeInt(Integer.reverseBytes(8000));       // byte rate
        out.writeInt(Integer.reverseBytes(0x00080001)); // block align 1, 8 bits
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(n));
        out.write(new byte[n]);
        out.close();
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.YEAR, year);
        audio.commit();
        file.setLastModified(addedSeconds * 1000);
    }

    private static List<String> titles(List<Song> songs) {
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
        Song bravo = songs.get(titles(songs).indexOf("Bravo"));
        assertEquals("Zed", bravo.getArtist());
        assertEquals("One", bravo.getAlbum());
        assertEquals("2001", bravo.getYear());
        assertEquals(3000, bravo.getDuration());
        assertEquals(".wav", bravo.getType());
        assertEquals("b.wav", bravo.getFileName());
        assertEquals(new File(pop, "b.wav").getAbsolutePath(), bravo.getFileUrl());
        assertEquals(2000 * 1000L, bravo.getDateAdded());

        ArrayList<Album> albums = AudioUtils.getAlbums(context);
        assertEquals(2, albums.size());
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
        AppPrefs.setFolderPath(context, pop.getAbsolutePath());
        assertEquals(Arrays.asList("Bravo", "你好"), titles(AudioUtils.getSortedSongs(context)));
    }
}
