/*
 * Exercises the five pager tabs of ActivityMain against songs written by HostMedia: sorting and
 * pull-to-refresh on songs, opening albums, artists, folders and sheets into ActivityMusicList,
 * and creating, refusing, deleting and filling song sheets. The static helpers scroll a list to a
 * row and idle the looper before reading it, because RecyclerView only binds rows it has laid out;
 * LibraryReloadTest reuses isDefaultCover.
 */
package com.r.rplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.dialog.CreateNewDialog;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.musiclist.ActivityMusicList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The five library tabs of ActivityMain, started as StartMain starts it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(ActivityMain main, int tab) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Tabs go 0 songs, 1 albums, 2 artists, 3 folders, 4 song sheets, as the tests below use
        // them.
        return ((TabPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerView);
    }

    /** The titles of a list's rows, scrolling to each. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i, R.id.tv_title);
            // Rows without a tv_title, such as the header at position 0, are skipped, so index i
            // in the result is adapter position i + 1 when a header leads.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        // Scrolling back to the top leaves the header bound for callers that click it next.
        row(list, 0, R.id.tv_title);
        return titles;
    }

    /** A view of the row at a position, once the list has scrolled to show it. */
    public static <T extends View> T row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        // The scroll only takes effect after a layout pass, which idling the main looper runs;
        // without it the holder could be null.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps a row and returns the titles ActivityMusicList lists for the screen it was asked to start. */
    private static List<String> open(ActivityMain main, RecyclerView list, int position) {
        row(list, position, R.id.item_container).performClick();
        // Under Robolectric the tap only records the intent; it is checked and then used to build
        // ActivityMusicList by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMusicList.class.getName(), intent.getComponent().getClassName());
        return titles(Robolectric.buildActivity(ActivityMusicList.class, intent).setup().get()
                .findViewById(R.id.recyclerView));
    }

    /** Whether the cover of the row at a position shows the default image. */
    public static boolean isDefaultCover(RecyclerView list, int position) {
        ImageView cover = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_header);
        // Compares the resource the drawable was created from, so a cover decoded from a file
        // reads as false.
        return shadowOf(cover.getDrawable()).getCreatedFromResId() == R.drawable.ic_music_default;
    }

    public static String toast() {
        // Null when no toast has been shown since the last ShadowToast.reset, which the sheet
        // checks rely on.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void songsSortByEachTypeBothWaysAndReloadOnAPull() throws Exception {
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 2, 3000, "Alpha", "Zed", "Mid", "1999");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 3, 1000, "Bravo", "Amy", "Zoo", "2001");
        HostMedia.song(new File(dir.getRoot(), "c.wav"), 1, 2000, "Charlie", "Max", "Apple", "2010");
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        RecyclerView songs = list(main, 0);
        // Each type of the sort popup: the first tap sorts descending, the second ascending.
        String[][] orders = {{"Charlie", "Bravo", "Alpha"}, {"Alpha", "Charlie", "Bravo"},
                {"Bravo", "Alpha", "Charlie"}, {"Bravo", "Alpha", "Charlie"}, {"Alpha", "Charlie", "Bravo"}};
        // Each row of orders is the descending order of one popup type; types 2 and 3 happen to
        // give the same order for these songs.
        for (int type = 0; type < 5; type++) {
            List<String> descending = Arrays.asList(orders[type]);
            for (int tap = 0; tap < 2; tap++) {
                // The sort button sits on the header row, so every round first scrolls back to row
                // 0.
                row(songs, 0, R.id.iv_is_asc).performClick();
                idle();
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                RecyclerView sorts = popup.getContentView().findViewById(R.id.recyclerView);
                // Popup rows are indexed by sort type, so type picks which sort is applied.
                sorts.findViewHolderForAdapterPosition(type).itemView.performClick();
                idle();
                // Copied so that reversing never alters the descending list or the orders table
                // behind it.
                List<String> expected = new ArrayList<>(descending);
                if (tap == 1) {
                    Collections.reverse(expected);
                }
                assertEquals("type " + type, expected, titles(songs));
            }
        }

        // A pull on the list reads the folder again: a new song shows up.
        HostMedia.song(new File(dir.getRoot(), "d.wav"), 1, 4000, "Delta", "Bob", "Mid", "2020");
        // The list's parent is the SwipeRefreshLayout, which receives the drag directly.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) songs.getParent();
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moving from y 10 to 800 in 50-pixel steps pulls far past the trigger distance, so the
        // release starts a refresh.
        for (int y = 50; y <= 800; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 800, 0));
        // Robolectric runs the spinner's animation but not the view's end call, which starts the refresh.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(refresh, "mCircleView"), "onAnimationEnd");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The last sort chosen was type 4 ascending, Bravo, Charlie, Alpha, and it survives the
        // reload with Delta placed second.
        assertEquals(Arrays.asList("Bravo", "Delta", "Charlie", "Alpha"), titles(songs));
    }

    @Test
    public void albumsArtistsFoldersAndSheetsOpenTheirSongs() throws Exception {
        // Two folders give the folders tab two rows: pop holds Bravo and Charlie, rock holds
        // Alpha.
        File pop = dir.newFolder("pop");
        File rock = dir.newFolder("rock");
        HostMedia.song(new File(rock, "a.wav"), 2, 1000, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(pop, "b.wav"), 3, 2000, "Bravo", "Zed", "One", "2001");
        HostMedia.song(new File(pop, "c.wav"), 1, 3000, "Charlie", "Amy", "Two", "2010");
        ActivityMain main = StartMain.start(dir.getRoot()).get();

        for (int tab = 1; tab <= 2; tab++) {
            RecyclerView list = list(main, tab);
            row(list, 0, R.id.iv_type).performClick();
            idle();
            // Grid by default; the header's switch turns it into a list.
            assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
            List<String> names = titles(list);
            String name = tab == 1 ? "One" : "Amy";
            // Album One and artist Amy each hold two songs; the +1 steps over the header that
            // titles left out.
            List<String> songs = open(main, list, names.indexOf(name) + 1);
            // The songs screen's order is not under test, so both sides are sorted before
            // comparing.
            Collections.sort(songs);
            assertEquals(tab == 1 ? Arrays.asList("Alpha", "Bravo") : Arrays.asList("Alpha", "Charlie"), songs);
        }

        RecyclerView folders = list(main, 3);
        // The two folder rows have no fixed order, so the row whose path ends in pop is found
        // first.
        int popRow = ((TextView) row(folders, 1, R.id.tv_path)).getText().toString().endsWith("pop") ? 1 : 2;
        List<String> popSongs = open(main, folders, popRow);
        Collections.sort(popSongs);
        assertEquals(Arrays.asList("Bravo", "Charlie"), popSongs);

        // Song sheets: an empty or a taken name is refused and the dialog stays open.
        RecyclerView sheets = list(main, 4);
        // Each step's expected toast; null means the name was accepted without a message, and the
        // dialog must then have closed.
        String[] toasts = {"Enter a song list name", null, "A song list with this name exists", null};
        String[] names = {"", "Road", "Road", "Home"};
        for (int i = 0; i < names.length; i++) {
            row(sheets, 0, R.id.create_new).performClick();
            CreateNewDialog dialog = (CreateNewDialog) ShadowDialog.getLatestDialog();
            dialog.editName.setText(names[i]);
            // Clearing earlier toasts keeps an old message from satisfying a null expectation.
            ShadowToast.reset();
            dialog.yesButton.performClick();
            idle();
            assertEquals(toasts[i], toast());
            assertEquals(toasts[i] != null, dialog.isShowing());
        }
        assertEquals(Arrays.asList("Road", "Home"), titles(sheets));
        // A long click on Road opens its popup, whose delete entry removes it and leaves Home
        // alone.
        row(sheets, 1, R.id.item_container).performLongClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        idle();
        assertEquals(Arrays.asList("Home"), titles(sheets));

        // A song goes into the sheet from its menu on the songs tab; the sheet then opens with it.
        RecyclerView songs = list(main, 0);
        row(songs, 1, R.id.iv_menu).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_to_song_sheet).performClick();
        idle();
        // Only Home remains as a sheet, so the chooser's row 0 is Home.
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        row(choices, 0, R.id.item_container).performClick();
        idle();
        assertEquals("Added", toast());
        // Home, at row 1 of the sheets tab, must open with exactly the song at the top of the
        // songs tab, the one whose menu was used.
        assertEquals(Arrays.asList(titles(songs).get(0)), open(main, sheets, 1));
    }
}
