package com.r.rplayer.song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.host.HostMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The songs tab's play-all button. */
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
        songs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha", player.getCurrentSong().getTitle());

        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bravo", player.getCurrentSong().getTitle());
        assertEquals(0, player.getCurrentIndex());
        assertTrue(player.isPlaying());
    }
}
