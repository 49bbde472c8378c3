package com.r.rplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.dialog.CreateNewDialog;
import com.r.rplayer.host.HostMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The library tabs and the sheet chooser reload what they show after a change. */
@RunWith(RobolectricTestRunner.class)
public class LibraryReloadTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void pullToRefreshShowsANewAlbumArtistAndFolderAndANewSheetShowsInTheChooser() throws Exception {
        HostMedia.song(new File(dir.newFolder("rock"), "a.wav"), 2, 1000, "Alpha", "Amy", "One", "1999");
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter();
        HostMedia.song(new File(dir.newFolder("pop"), "b.wav"), 3, 2000, "Bravo", "Zed", "Two", "2001");
        for (int tab = 1; tab <= 3; tab++) {
            RecyclerView list = tabs.getItem(tab).getView().findViewById(R.id.recyclerView);
            int rows = list.getAdapter().getItemCount();
            // Where the pull gesture ends: the refresh view calls its listener.
            SwipeRefreshLayout refresh = tabs.getItem(tab).getView().findViewById(R.id.swiperefreshlayout);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("tab " + tab, rows + 1, list.getAdapter().getItemCount());
        }

        RecyclerView songs = tabs.getItem(0).getView().findViewById(R.id.recyclerView);
        songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_menu).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_to_song_sheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView sheets = chooser.findViewById(R.id.recyclerView);
        chooser.findViewById(R.id.iv_create).performClick();
        CreateNewDialog create = (CreateNewDialog) ShadowDialog.getLatestDialog();
        create.editName.setText("Road");
        create.yesButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sheets.getAdapter().getItemCount());
    }
}
