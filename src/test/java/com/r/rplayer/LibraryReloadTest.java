/*
 * Checks that library screens rebuild from disk after a change instead of keeping stale rows or
 * covers. Songs are written with HostMedia into a temporary folder before or after StartMain
 * launches ActivityMain; a refresh is triggered by calling the SwipeRefreshLayout's stored
 * listener through reflection, and the main looper is then advanced so the reload can finish.
 * awaitCover polls for covers that appear only after real time passes.
 */
package com.r.rplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.dialog.CreateNewDialog;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.LyricsAlbumUtils;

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
        // Only the rock song exists when the activity starts, so each tab's starting count leaves
        // out the pop song written next.
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter();
        // The second song differs in album, artist and folder, so albums, artists and folders each
        // gain exactly one row.
        HostMedia.song(new File(dir.newFolder("pop"), "b.wav"), 3, 2000, "Bravo", "Zed", "Two", "2001");
        for (int tab = 1; tab <= 3; tab++) {
            RecyclerView list = tabs.getItem(tab).getView().findViewById(R.id.recyclerView);
            int rows = list.getAdapter().getItemCount();
            // Where the pull gesture ends: the refresh view calls its listener.
            SwipeRefreshLayout refresh = tabs.getItem(tab).getView().findViewById(R.id.swiperefreshlayout);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
            // A full second of looper time lets delayed reload steps run before the count is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("tab " + tab, rows + 1, list.getAdapter().getItemCount());
        }

        RecyclerView songs = tabs.getItem(0).getView().findViewById(R.id.recyclerView);
        songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_menu).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_to_song_sheet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser's list is captured before a sheet is created, so a final count of one shows
        // that the open chooser updated itself rather than being reopened.
        RecyclerView sheets = chooser.findViewById(R.id.recyclerView);
        chooser.findViewById(R.id.iv_create).performClick();
        CreateNewDialog create = (CreateNewDialog) ShadowDialog.getLatestDialog();
        create.editName.setText("Road");
        create.yesButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sheets.getAdapter().getItemCount());
    }

    @Test
    public void aReloadShowsTheNewCountsAndACellTakingAnotherPlaceShowsNoCoverOfTheOneBefore() throws Exception {
        File cedar = new File(dir.getRoot(), "Cedar.wav");
        HostMedia.song(cedar, 2, 1000, "Cedar", "Zed", "Wood", "1999");
        // The cover is keyed by the file name, which is why the Song added to Road below carries
        // the same name.
        LyricsAlbumUtils.savePicture("Cedar.wav", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        // Cedar's album, artist and sheet Road show Cedar's cover; sheet Home has none.
        AudioUtils.createSongSheet(null, "Road");
        AudioUtils.createSongSheet(null, "Home");
        Song song = new Song();
        song.setFileName("Cedar.wav");
        song.setFileUrl(cedar.getPath());
        AudioUtils.addSongToSheet("Road", song);
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        TabPagerAdapter tabs = (TabPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter();
        for (int tab = 1; tab <= 2; tab++) {
            // Waiting on the album and artist tabs makes sure Cedar's cover is in a cell before
            // the reload, so a leftover cover would be seen.
            awaitCover((RecyclerView) tabs.getItem(tab).getView().findViewById(R.id.recyclerView));
        }
        // Cedar goes and two songs come: after a pull their albums and artists fill the cells, with no cover.
        assertTrue(cedar.delete());
        HostMedia.song(new File(dir.getRoot(), "Alder.wav"), 2, 2000, "Alder", "Amy", "Field", "2001");
        HostMedia.song(new File(dir.getRoot(), "Larch.wav"), 2, 2000, "Larch", "Bob", "Lake", "2001");
        for (int tab = 1; tab <= 2; tab++) {
            RecyclerView list = tabs.getItem(tab).getView().findViewById(R.id.recyclerView);
            SwipeRefreshLayout refresh = tabs.getItem(tab).getView().findViewById(R.id.swiperefreshlayout);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View header = list.findViewHolderForAdapterPosition(0).itemView;
            // Two rows, not three, show that the deleted Cedar's album and artist are gone.
            assertEquals(tab == 1 ? "2 albums" : "2 artists", ((TextView) header.findViewById(R.id.tv_number)).getText().toString());
            // Rows 1 and 2 now show songs other than the one whose cover they showed before, so
            // both showing the default proves the old image was cleared on rebind.
            assertTrue(LibraryTabsTest.isDefaultCover(list, 1) && LibraryTabsTest.isDefaultCover(list, 2));
        }

        // A long press on Road shows its delete menu and does not open the sheet as well.
        RecyclerView sheets = tabs.getItem(4).getView().findViewById(R.id.recyclerView);
        awaitCover(sheets);
        View road = sheets.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_container);
        long down = SystemClock.uptimeMillis();
        road.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding the press for a second of looper time passes the long-press timeout before the
        // release is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        road.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity means the release did not also count as a click that opens the
        // sheet.
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With Road deleted Home moves to row 1, and its default cover shows that Road's cover was
        // not kept.
        assertEquals("Home", ((TextView) sheets.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(LibraryTabsTest.isDefaultCover(sheets, 1));
    }

    private static void awaitCover(RecyclerView list) throws InterruptedException {
        // Polls at most 100 times with 20 ms of real sleep each, about two seconds, and returns
        // without failing if the cover never appears.
        for (int i = 0; i < 100 && LibraryTabsTest.isDefaultCover(list, 1); i++) {
            Thread.sleep(20);
            // Sleeping lets real time pass, and idling then runs anything waiting on the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
