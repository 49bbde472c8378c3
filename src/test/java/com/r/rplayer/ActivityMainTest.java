/*
 * Drives ActivityMain end to end under Robolectric: start writes three songs into a temporary
 * folder and launches the activity on it, songList and titles read the songs tab's rows, and tap
 * clicks a row and returns the service's playback controller. The main looper is drained after
 * clicks and text changes so the assertions see settled views.
 */
package com.r.rplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.host.HostMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The program started as StartMain starts it, on a folder of three tagged songs. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ActivityMain start() throws Exception {
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 2, 1000, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 3, 2000, "Bravo", "Zed", "One", "2001");
        HostMedia.song(new File(dir.getRoot(), "c.wav"), 1, 3000, "Charlie", "Amy", "Two", "2010");
        return StartMain.start(dir.getRoot()).get();
    }

    /** The songs tab's list, and the titles of its rows from the first song row on. */
    private static RecyclerView songList(ActivityMain main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // The pager must offer the five library tabs; tab 0 is the songs tab, whose fragment view
        // holds the list.
        return ((TabPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerView);
    }

    private static List<String> titles(RecyclerView list, int first) {
        List<String> titles = new ArrayList<>();
        // Reading holders by position relies on every row being laid out, which holds for a header
        // and three rows; a row that is not bound would give a null holder.
        for (int i = first; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static MusicBinder tap(RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_container).performClick();
        // Draining the main looper lets any work the click posted finish before the controller is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return MusicService.getInstance().getPlaybackController();
    }

    @Test
    public void songsTabListsTheFolderAndATapPlaysTheSong() throws Exception {
        RecyclerView list = songList(start());
        // Newest first: the default sort is by date added, descending. Row 0 is the header.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles(list, 1));
        // With the header at row 0 the rows read Charlie, Bravo, Alpha, so row 2 is Bravo.
        MusicBinder player = tap(list, 2);
        assertEquals("Bravo", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
    }

    @Test
    public void searchListsTheMatchesAndPlaysFromThem() throws Exception {
        ActivityMain main = start();
        ((EditText) main.findViewById(R.id.et_search)).setText("bra");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = songList(main);
        // Lowercase "bra" matches only the title Bravo, and the filtered list has no header, so
        // its rows are read from 0.
        assertEquals(Arrays.asList("Bravo"), titles(list, 0));
        MusicBinder player = tap(list, 0);
        assertEquals("Bravo", player.getCurrentSong().getTitle());
        // Playing from search results queues only the matched songs, not the whole library.
        assertEquals(1, player.getPlaylistItems().size());

        ((EditText) main.findViewById(R.id.et_search)).setText("");
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the query brings back the header and all three songs in the default order.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles(list, 1));
    }
}
