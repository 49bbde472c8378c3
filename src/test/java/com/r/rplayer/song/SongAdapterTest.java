/*
 * Drives the songs tab of the main screen over songs written to a temporary folder. The first test
 * checks the play-all button in the list's first row. The second checks that a row bound to a new
 * song shows no cover fetched for a song it showed before. To do that it saves a cover for Oak,
 * gives a separate music API folder a cover for Elm, and changes the search box so one row moves
 * from Elm to Pine while Elm's lookup runs. idle() sleeps and then drains the main looper.
 */
package com.r.rplayer.song;

import static com.r.rplayer.LibraryTabsTest.isDefaultCover;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.host.MusicApiServer;
import com.r.rplayer.util.LyricsAlbumUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The songs tab's play-all button and its rows' covers. */
@RunWith(RobolectricTestRunner.class)
public class SongAdapterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void playAllPlaysTheListFromItsFirstSong() throws Exception {
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 20, 1000, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 20, 2000, "Bravo", "Zed", "One", "2001");
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        RecyclerView songs = ((TabPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter())
                .getItem(0).getView().findViewById(R.id.recyclerView);
        MusicBinder player = main.getPlayer();
        // Position 0 holds the play-all button, so position 2 is the second song, which is Alpha.
        songs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha", player.getCurrentSong().getTitle());

        // Play-all starts the list from index 0, replacing Alpha with Bravo, the first song in the
        // list.
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bravo", player.getCurrentSong().getTitle());
        assertEquals(0, player.getCurrentIndex());
        assertTrue(player.isPlaying());
    }

    @Test
    public void aRowBoundToAnotherSongShowsNoCoverOfTheSongsBefore() throws Exception {
        // Separate folders keep the API's files out of the song library.
        File songs = dir.newFolder("songs");
        File api = dir.newFolder("api");
        HostMedia.song(new File(songs, "Elm.wav"), 20, 1000, "Elm", "Amy", "One", "1999");
        HostMedia.song(new File(songs, "Pine.wav"), 20, 2000, "Pine", "Amy", "One", "1999");
        HostMedia.song(new File(songs, "Oak.wav"), 20, 3000, "Oak", "Amy", "One", "1999");
        // Oak, the first row, has a saved cover, the music API has one for Elm, Pine has none.
        Bitmap cover = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        LyricsAlbumUtils.savePicture("Oak.wav", cover);
        // The API folder gets Elm's WAV and a PNG cover, so the server has a cover to give for
        // Elm.
        Files.copy(new File(songs, "Elm.wav").toPath(), new File(api, "Elm.wav").toPath());
        try (FileOutputStream out = new FileOutputStream(new File(api, "Elm.png"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityMain main = StartMain.start(songs).get();
        RecyclerView list = ((TabPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter())
                .getItem(0).getView().findViewById(R.id.recyclerView);
        // Waits at most about 2 s while position 1 still shows the default cover. No server is
        // running yet, so lookups made at startup reach nothing.
        for (int i = 0; i < 100 && isDefaultCover(list, 1); i++) {
            idle(20);
        }
        // Started only now, so its Elm cover can reach only lookups begun by the searches below.
        MusicApiServer server = MusicApiServer.start(api);
        try {
            // The search binds Oak's row to Elm, whose cover lookup starts, then to Pine before it ends.
            EditText search = main.findViewById(R.id.et_search);
            search.setText("Elm");
            // Draining at once rebinds the row to Elm and starts its lookup. The switch to Pine
            // then follows before that lookup ends.
            idle(0);
            search.setText("Pine");
            idle(0);
            // Waits up to about 5 s for Elm's cover to be saved, which shows its lookup has
            // finished.
            for (int i = 0; i < 250 && LyricsAlbumUtils.getAlbumPicFile("Elm.wav") == null; i++) {
                idle(20);
            }
            // About 1 s more lets any late result post back to the row.
            for (int i = 0; i < 50; i++) {
                idle(20);
            }
            assertEquals("Pine", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
            // The row now shows Pine and must keep the default cover, not Elm's.
            assertTrue(isDefaultCover(list, 0));
        } finally {
            server.stop();
            // Runs in finally, so the properties are reset even when an assertion fails.
            System.setProperty("rplayer.musicApi", "http://127.0.0.1:9");
            System.setProperty("rplayer.lyricApi", "http://127.0.0.1:9");
        }
    }

    /**
     * The sleep comes first so background threads can post before the looper is drained.
     */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
