/*
 * Checks ActivityRecent in its two modes, play history and recently added. Each is opened from a
 * side-bar item of ActivityMain by building the activity from the intent the click records. Added
 * dates are set relative to the current time in seconds, so a date far in the past keeps a song
 * out of recently added. The tests cover what each list holds and plays, and clearing the history.
 * They also check that an album's list is unchanged after a recently added song is played, and
 * that rows reached by scrolling show the default cover when their song has none.
 */
package com.r.rplayer.rencent;

import static com.r.rplayer.LibraryTabsTest.isDefaultCover;
import static com.r.rplayer.LibraryTabsTest.row;
import static com.r.rplayer.LibraryTabsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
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
import com.r.rplayer.musiclist.ActivityMusicList;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.LyricsAlbumUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Play history and recently added, opened from the side bar of ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecentTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static ActivityRecent open(ActivityMain main, int item) {
        main.findViewById(item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityRecent.class, intent).setup().get();
    }

    @Test
    public void aPlayedSongIsInTheHistoryNewSongsAreRecentAndBothPlayUntilTheHistoryIsCleared() throws Exception {
        // Dates are in seconds: Alpha is an hour old, Bravo a minute old, and Charlie sits at
        // 1000, long before.
        long now = System.currentTimeMillis() / 1000;
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 5, now - 3600, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 5, now - 60, "Bravo", "Zed", "One", "2001");
        HostMedia.song(new File(dir.getRoot(), "c.wav"), 1, 1000, "Charlie", "Amy", "Two", "2010");
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        MusicBinder player = MusicService.getInstance().getPlaybackController();
        ViewPager pager = main.findViewById(R.id.view_pager);
        RecyclerView songs = ((TabPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerView);
        // Newest first: Charlie, the oldest, is the last row; played to its end it goes into the history.
        row(songs, 3, R.id.item_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Bravo", player.getCurrentSong().getTitle());

        ActivityRecent history = open(main, R.id.ll_recent);
        assertEquals("Play history", ((TextView) history.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = history.findViewById(R.id.recyclerView);
        // Bravo, now playing, is not yet in the history.
        assertEquals(Collections.singletonList("Charlie"), titles(list));
        row(list, 1, R.id.item_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Charlie", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());

        ActivityRecent added = open(main, R.id.ll_recent_add);
        list = added.findViewById(R.id.recyclerView);
        // Charlie, dated 1000, is left out of recently added, which lists newest first.
        assertEquals(Arrays.asList("Bravo", "Alpha"), titles(list));
        // Play all from header row 0 starts with Bravo.
        row(list, 0, R.id.iv_play_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bravo", player.getCurrentSong().getTitle());

        main.findViewById(R.id.ll_clear_history).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).yesButton.performClick();
        // Clearing empties the stored history, and a history screen opened afterwards lists
        // nothing.
        assertEquals(0, AudioUtils.getRecentPlays(main).size());
        assertEquals(0, titles((RecyclerView) open(main, R.id.ll_recent).findViewById(R.id.recyclerView)).size());
    }

    @Test
    public void anAlbumListedAfterPlayingTheRecentlyAddedShowsItsOwnSongs() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Alpha and Bravo are a minute old, so both are recently added; Charlie is old and shares
        // album One with Alpha.
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 5, now - 60, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 5, now - 60, "Bravo", "Zed", "Two", "2001");
        HostMedia.song(new File(dir.getRoot(), "c.wav"), 5, 1000, "Charlie", "Amy", "One", "2010");
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        RecyclerView albums = ((TabPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerView);
        // Adding 1 turns the index among titles into an adapter position past header row 0.
        int one = titles(albums).indexOf("One") + 1;
        // A song of album One is played from its list, then one of the recently added.
        RecyclerView album = openAlbum(main, albums, one);
        List<String> songs = titles(album);
        row(album, 1, R.id.item_container).performClick();
        RecyclerView added = open(main, R.id.ll_recent_add).findViewById(R.id.recyclerView);
        row(added, 1, R.id.item_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopened, album One lists the same songs as before the recently added song was played.
        assertEquals(songs, titles(openAlbum(main, albums, one)));
    }

    private static RecyclerView openAlbum(ActivityMain main, RecyclerView albums, int position) {
        row(albums, position, R.id.item_container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityMusicList.class, intent).setup().get().findViewById(R.id.recyclerView);
    }

    @Test
    public void rowsScrolledOntoSongsWithoutACoverShowTheDefaultCover() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 14; i++) {
            // Dates step back one minute per song, so Maple0 is the newest and sits at row 1.
            HostMedia.song(new File(dir.getRoot(), "Maple" + i + ".wav"), 1, now - 60 * i, "Maple" + i, "Amy", "One", "2001");
        }
        // The four newest, the first rows, have saved covers.
        for (int i = 0; i < 4; i++) {
            // Maple0 to Maple3 take rows 1 to 4.
            LyricsAlbumUtils.savePicture("Maple" + i + ".wav", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        }
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        RecyclerView list = open(main, R.id.ll_recent_add).findViewById(R.id.recyclerView);
        // Waits up to about 2 s for row 4's saved cover, so the covers have loaded before the
        // scroll.
        for (int i = 0; i < 100 && isDefaultCover(list, 4); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 40; i++) {
            // Forty steps of 40 px scroll 1600 px in all, so row holders are rebound onto songs
            // that have no cover.
            list.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int position = 5; position <= 14; position++) {
            // A row scrolled out of view has no holder and passes; a bound row must show the
            // default cover.
            assertTrue("row " + position, list.findViewHolderForAdapterPosition(position) == null || isDefaultCover(list, position));
        }
        // Row 14, the last, must be bound, which shows the scroll reached the end.
        assertTrue(list.findViewHolderForAdapterPosition(14) != null);
    }
}
