/*
 * Drives ActivityMain's side bar on a one-song library: opening the drawer, starting the settings,
 * donate and online search screens, showing the sleep-timer countdown, switching the dark theme,
 * and exiting. slide() stands in for the frames the drawer needs to move. After the dark switch,
 * the screen is recreated once the drawer closes, so the test reads the new activity from the
 * controller before checking its views.
 */
package com.r.rplayer;

import static com.r.rplayer.LibraryTabsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.search.ActivitySearch;
import com.r.rplayer.setting.ActivityDonate;
import com.r.rplayer.setting.ActivitySetting;
import com.r.rplayer.setting.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The side bar of ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Lets the drawer slide: Robolectric draws no frames, and the slide moves on each frame's computeScroll. */
    private static void slide(DrawerLayout drawer) {
        // 60 steps of 16 ms give about 960 ms of sliding, with computeScroll called after each.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static String started(ActivityMain main, int item) {
        main.findViewById(item).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the start
        // caused by its own click.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void itOpensItsScreensCountsDownSwitchesToDarkAndExits() throws Exception {
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 2, 1000, "Alpha", "Amy", "One", "1999");
        ActivityController<ActivityMain> controller = StartMain.start(dir.getRoot());
        ActivityMain main = controller.get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.iv_menu).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        assertEquals(ActivitySetting.class.getName(), started(main, R.id.ll_setting));
        assertEquals(ActivityDonate.class.getName(), started(main, R.id.ll_donate));
        assertEquals(View.GONE, main.findViewById(R.id.ll_online_search).getVisibility());
        AppPrefs.setOnlineSearchShown(main, true);
        // Pausing and resuming makes the side bar read the online search preference again and show
        // its row.
        controller.pause().resume();
        assertEquals(ActivitySearch.class.getName(), started(main, R.id.ll_online_search));

        // A ten-minute sleep timer counts down in the side bar each second.
        main.getPlayer().setStopTimer(true, 600000, System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView countdown = main.findViewById(R.id.tv_countdown_time);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("Stops in 9 min 59 s", countdown.getText().toString());

        // The dark switch changes the theme; the screen takes it on when the drawer closes.
        Switch dark = main.findViewById(R.id.switch_darkMode);
        dark.setPressed(true);
        dark.performClick();
        assertEquals("dark", AppPrefs.getThemeName(main));
        main.onBackPressed();
        slide(drawer);
        // The controller now holds the recreated activity, which must be a different object from
        // the old screen.
        ActivityMain darkMain = controller.get();
        assertNotSame(main, darkMain);
        assertTrue(((Switch) darkMain.findViewById(R.id.switch_darkMode)).isChecked());
        ViewPager pager = darkMain.findViewById(R.id.view_pager);
        // The recreated screen's first tab still lists the one song.
        List<String> songs = titles(((TabPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerView));
        assertEquals(Collections.singletonList("Alpha"), songs);
        dark = darkMain.findViewById(R.id.switch_darkMode);
        dark.setPressed(true);
        dark.performClick();
        // Switching dark off sets the theme name back to "0".
        assertEquals("0", AppPrefs.getThemeName(main));

        // Exit: the screen closes and the service is told to stop (its receiver then ends the
        // process, so the broadcast is not delivered here).
        darkMain.findViewById(R.id.ll_out).performClick();
        assertTrue(darkMain.isFinishing());
        List<Intent> sent = shadowOf(darkMain.getApplication()).getBroadcastIntents();
        // The stop broadcast must be the last one the program sent.
        assertEquals("action_stop_services", sent.get(sent.size() - 1).getAction());
    }
}
