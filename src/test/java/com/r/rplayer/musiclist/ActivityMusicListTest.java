/*
 * Exercises ActivityMusicList as a song sheet and as an album. Each is reached by tapping a row of
 * an ActivityMain tab and building the activity from the intent that tap records. The first test
 * fills an empty sheet through the multi-select dialog and checks the letter scroll bar, playing
 * from a row and from the play-all header, removal, file deletion, and adding from an album. The
 * second deletes rows quickly while a local music API server supplies a cover, to check that a
 * rebound row never shows an earlier song's cover. Rows go by adapter position: row 0 holds the
 * play-all button and titles start at 1.
 */
package com.r.rplayer.musiclist;

import static com.r.rplayer.LibraryTabsTest.isDefaultCover;
import static com.r.rplayer.LibraryTabsTest.row;
import static com.r.rplayer.LibraryTabsTest.titles;
import static com.r.rplayer.LibraryTabsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.dialog.MessageDialog;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.host.MusicApiServer;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.LyricsAlbumUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** A song sheet's list and an album's list, each opened from its tab of ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMusicListTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Runs every due main-looper task, so the dialogs, popups and list updates posted by a click
     * take effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the row's menu and taps one of its items. */
    private static void menu(ActivityMusicList screen, RecyclerView list, int position, int item) {
        // The popup is the application's latest one, and idling afterwards lets the item's action
        // finish.
        row(list, position, R.id.iv_menu).performClick();
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle();
    }

    private static RecyclerView tab(ActivityMain main, int tab) {
        // Tab 1 lists albums and tab 4 lists song sheets; getItem returns the fragment whose view
        // holds the list.
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((TabPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerView);
    }

    private static ActivityMusicList open(ActivityMain main, int tab, int position) {
        row(tab(main, tab), position, R.id.item_container).performClick();
        // The row's click only records the intent, so the screen is built from it and taken
        // through setup here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityMusicList.class, intent).setup().get();
    }

    @Test
    public void aSheetFillsPlaysLosesAndDeletesSongsAndAnAlbumAddsToIt() throws Exception {
        String[] names = {"Kiwi", "Apple", "Fig", "Banana", "Grape", "Cherry", "Lemon"};
        for (int i = 0; i < names.length; i++) {
            // Durations run from 1 to 7 seconds and added dates from 1000 to 1006. i % 6 == 0 puts
            // Kiwi and Lemon in album One and the rest in Two.
            HostMedia.song(new File(dir.getRoot(), names[i] + ".wav"), 1 + i, 1000 + i, names[i], names[i],
                    i % 6 == 0 ? "One" : "Two", "2001");
        }
        // The empty sheet Road exists before the main screen starts, so it shows in tab 4 at row
        // 1.
        AudioUtils.createSongSheet(null, "Road");
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        ActivityMusicList sheet = open(main, 4, 1);
        RecyclerView list = sheet.findViewById(R.id.recyclerView);
        assertEquals(0, titles(list).size());

        // Multi-select: the add button lists the library; the ticked songs make up the sheet.
        sheet.findViewById(R.id.iv_add).performClick();
        idle();
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The dialog's list has no header row. Ticking rows 0 to 5 leaves out only its last row,
        // Lemon, as the expected sheet shows.
        for (int i = 0; i < names.length - 1; i++) {
            row(choices, i, R.id.item_container).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        List<String> songs = Arrays.asList("Apple", "Banana", "Cherry", "Fig", "Grape", "Kiwi");
        assertEquals(songs, titles(list));
        assertEquals(songs, inSheet(AudioUtils.getSongsInSheet(sheet, "Road")));

        // Letter index: dragging the bar to its end shows the letter of the last song.
        View bar = sheet.findViewById(R.id.scroll_bar);
        long now = SystemClock.uptimeMillis();
        // A touch on the bar's last pixel row maps to the last song, Kiwi. The indicator's private
        // label is read by reflection, and the up event ends the drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() - 1, 0));
        Object indicator = ReflectionHelpers.getField(bar, "indicator");
        assertEquals("K", ReflectionHelpers.getField(indicator, "label"));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, bar.getHeight() - 1, 0));

        MusicBinder player = MusicService.getInstance().getPlaybackController();
        // Row 3 is Cherry, the third title, and a row tap plays it at once.
        row(list, 3, R.id.item_container).performClick();
        idle();
        assertEquals("Cherry", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
        // The play-all button in header row 0 starts from the first song, Apple.
        row(list, 0, R.id.iv_play_all).performClick();
        idle();
        assertEquals("Apple", player.getCurrentSong().getTitle());

        // Song info, then removal from the sheet, then deletion of the file.
        menu(sheet, list, 1, R.id.information);
        // Row 1 is Apple, whose title the info dialog shows.
        assertEquals("Apple", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        menu(sheet, list, 1, R.id.remove);
        ((MessageDialog) ShadowDialog.getLatestDialog()).yesButton.performClick();
        idle();
        // Remove drops Apple from the stored sheet only, and its file stays on disk.
        assertEquals(songs.subList(1, 6), inSheet(AudioUtils.getSongsInSheet(sheet, "Road")));
        assertTrue(new File(dir.getRoot(), "Apple.wav").exists());
        // Row 1 is now Banana, whose deletion removes both the file and the row.
        menu(sheet, list, 1, R.id.delete);
        ((MessageDialog) ShadowDialog.getLatestDialog()).yesButton.performClick();
        idle();
        assertFalse(new File(dir.getRoot(), "Banana.wav").exists());
        assertEquals(songs.subList(2, 6), titles(list));

        // An album's list adds a song to the sheet once; the second time is refused.
        // Album One holds Kiwi and Lemon, newest first; Lemon is not in the sheet yet.
        ActivityMusicList album = open(main, 1, titles(tab(main, 1)).indexOf("One") + 1);
        RecyclerView albumList = album.findViewById(R.id.recyclerView);
        String[] toasts = {"Added", "Already in this song list"};
        for (String expected : toasts) {
            // Row 1 of album One is Lemon, and row 0 of the sheet dialog is Road, the only sheet.
            menu(album, albumList, 1, R.id.add_to_song_sheet);
            row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 0, R.id.item_container).performClick();
            idle();
            assertEquals(expected, toast());
        }
        // A refused add leaves the sheet dialog open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Lemon takes its title's place after Kiwi.
        assertEquals(Arrays.asList("Cherry", "Fig", "Grape", "Kiwi", "Lemon"), inSheet(AudioUtils.getSongsInSheet(album, "Road")));
    }

    @Test
    public void aRowBoundToAnotherSongShowsNoCoverOfTheSongsBefore() throws Exception {
        File songs = dir.newFolder("songs");
        File api = dir.newFolder("api");
        String[] names = {"Birch", "Hazel", "Fir", "Yew"};
        for (int i = 0; i < names.length; i++) {
            // Each song lasts 2 seconds, with dates from 4000 down to 1000, so album Wood lists
            // Birch, Hazel, Fir, Yew, newest first.
            HostMedia.song(new File(songs, names[i] + ".wav"), 2, 4000 - 1000 * i, names[i], "Amy", "Wood", "2001");
        }
        // Birch, the first row, has a saved cover, the music API has one for Fir, Hazel and Yew have none.
        Bitmap cover = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        LyricsAlbumUtils.savePicture("Birch.wav", cover);
        // The server serves files from api: a copy of Fir.wav and a PNG cover with the same base
        // name.
        Files.copy(new File(songs, "Fir.wav").toPath(), new File(api, "Fir.wav").toPath());
        try (FileOutputStream out = new FileOutputStream(new File(api, "Fir.png"))) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityMain main = StartMain.start(songs).get();
        ActivityMusicList album = open(main, 1, 1);
        RecyclerView list = album.findViewById(R.id.recyclerView);
        // Waits up to about 2 s for row 1, Birch, to show its saved cover before anything is
        // deleted.
        for (int i = 0; i < 100 && isDefaultCover(list, 1); i++) {
            idle(20);
        }
        // The server starts only after the list has loaded, so no lookup reaches it before the
        // deletes.
        MusicApiServer server = MusicApiServer.start(api);
        try {
            // Deleting Birch binds its row to Hazel, and the next row to Fir, whose cover lookup starts.
            delete(album, list);
            assertEquals("Hazel", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title)).getText().toString());
            // Hazel has no cover anywhere, so its row must not keep Birch's.
            assertTrue(isDefaultCover(list, 1));
            // Deleting Hazel at once binds Fir's row to Yew before the lookup ends.
            delete(album, list);
            // Waits up to 5 s for Fir's fetched cover to be saved, then 1 s more so any late bind
            // of it has run.
            for (int i = 0; i < 250 && LyricsAlbumUtils.getAlbumPicFile("Fir.wav") == null; i++) {
                idle(20);
            }
            for (int i = 0; i < 50; i++) {
                idle(20);
            }
            assertEquals(Arrays.asList("Fir", "Yew"), titles(list));
            // Yew, at row 2, must show the default cover rather than the one fetched for Fir.
            assertTrue(isDefaultCover(list, 2));
        } finally {
            server.stop();
            // The API addresses are reset in finally, whether or not the checks passed.
            System.setProperty("rplayer.musicApi", "http://127.0.0.1:9");
            System.setProperty("rplayer.lyricApi", "http://127.0.0.1:9");
        }
    }

    /** Deletes the first song from its menu, with no wait between the taps. */
    private static void delete(ActivityMusicList screen, RecyclerView list) {
        // Position 1 is looked up afresh on each call, so the second call acts on whichever song
        // has moved up to the top.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_menu).performClick();
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).yesButton.performClick();
        idle();
    }

    private static void idle(long ms) throws InterruptedException {
        // The sleep gives other threads time to post their results before the looper runs them.
        Thread.sleep(ms);
        idle();
    }

    /**
     * Returns a stored sheet's titles in the order getSongsInSheet gives.
     */
    private static List<String> inSheet(List<com.r.rplayer.song.Song> songs) {
        String[] titles = new String[songs.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = songs.get(i).getTitle();
        }
        return Arrays.asList(titles);
    }
}
