package com.r.rplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

    @Test
    public void songsTabListsTheFolderAndATapPlaysTheSong() throws Exception {
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 2, 1000, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 3, 2000, "Bravo", "Zed", "One", "2001");
        HostMedia.song(new File(dir.getRoot(), "c.wav"), 1, 3000, "Charlie", "Amy", "Two", "2010");
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        RecyclerView list = ((TabPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        // Newest first: the default sort is by date added, descending.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles);

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MusicBinder player = MusicService.getInstance().getPlaybackController();
        assertEquals("Bravo", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
    }
}
