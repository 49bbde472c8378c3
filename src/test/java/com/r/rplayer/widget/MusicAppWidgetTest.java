/*
 * Places each of the seven MusicAppWidget providers in turn while the player service runs, and
 * drives the player with each widget's buttons. It checks the title, artist, play/pause icon and
 * progress that each widget shows. The HostWidgets shadows take over the widget manager and
 * broadcasts, and HostMedia serves three 20-second songs. The first widget is pressed before the
 * service exists and starts it; the activity is then started and stopped. Each later style is
 * registered alone, checked and unregistered. Every round ends with Charlie current and playing,
 * which is what the next round's first assertions expect.
 */
package com.r.rplayer.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.host.HostWidgets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The seven home-screen widgets, each placed as the launcher places it while the player runs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWidgets.Manager.class, HostWidgets.Broadcasts.class})
public class MusicAppWidgetTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** The play/pause icon's resource, named without the auto-colour style's "_white". */
    private static String icon(View widget) {
        int res = shadowOf(((ImageView) widget.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
        // Stripping _white lets the coloured and white icons of the same button compare as one
        // name.
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res).replace("_white", "");
    }

    /** The widget's views as the launcher shows them now: a full update replaces them. */
    private static View shown(int widget) {
        // Views are recreated on every update, so callers fetch them again after each press
        // instead of holding an old View.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget);
    }

    private static void press(View widget, int id) {
        widget.findViewById(id).performClick();
        // One second on the main looper lets the broadcasts and service work posted by the click
        // run before the test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void eachStyleShowsTheSongAndItsButtonsDriveThePlayer() throws Exception {
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 20, 1000, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 20, 2000, "Bravo", "Zed", "One", "2001");
        HostMedia.song(new File(dir.getRoot(), "c.wav"), 20, 3000, "Charlie", "Max", "Two", "2010");
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // Robolectric hands an explicit broadcast to every receiver whose filter takes its action;
        // a device hands it to the named provider alone, so each provider is registered alone.
        List<ShadowApplication.Wrapper> providers = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof MusicAppWidget) {
                providers.add(w);
                // Unregistered now, then registered again one at a time in the loop.
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
        assertEquals(7, providers.size());

        // Before the program has run, any button of a widget starts the player and it plays.
        HostMedia.serve(app, dir.getRoot());
        app.registerReceiver(providers.get(0).broadcastReceiver, providers.get(0).intentFilter);
        int widget = widgets.createWidget(MusicAppWidget.class, R.layout.music_app_widget);
        press(shown(widget), R.id.next);
        // The press asked to start MusicService. Building the service from that intent and
        // creating it is what brings the player up.
        Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService()).create();
        shadowOf(Looper.getMainLooper()).idle();
        MusicBinder player = MusicService.getInstance().getPlaybackController();
        assertTrue(player.isPlaying());
        assertEquals("Charlie", text(shown(widget), R.id.tv_title));

        // The program runs and the user leaves it for the home screen.
        StartMain.start(dir.getRoot()).pause().stop();
        // A cached process importance makes the app look as it does after the user has left it for
        // the home screen.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        for (ShadowApplication.Wrapper provider : providers) {
            MusicAppWidget style = (MusicAppWidget) provider.broadcastReceiver;
            if (provider != providers.get(0)) { // the first style's widget is placed already
                app.registerReceiver(provider.broadcastReceiver, provider.intentFilter);
                // getLayoutId gives each style its own layout to place.
                widget = widgets.createWidget(style.getClass(), style.getLayoutId());
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(style.getClass().getSimpleName(), "Charlie", text(shown(widget), R.id.tv_title));
            assertEquals("Max", text(shown(widget), R.id.tv_artist));
            // Read before the press, so the icon and state can be checked from either starting
            // state. After the first round it is always true, since each round ends playing.
            boolean playing = player.isPlaying();
            assertEquals(playing ? "ic_pause_notification" : "ic_play_notification", icon(shown(widget)));

            press(shown(widget), R.id.play_pause);
            assertEquals("Charlie", player.getCurrentSong().getTitle());
            assertEquals(!playing, player.isPlaying());
            assertEquals(playing ? "ic_play_notification" : "ic_pause_notification", icon(shown(widget)));
            press(shown(widget), R.id.next);
            // Next from Charlie gives Bravo, and pre brings Charlie back. Playback is on again
            // after pre even when play/pause had just paused it.
            assertEquals("Bravo", player.getCurrentSong().getTitle());
            assertEquals("Zed", text(shown(widget), R.id.tv_artist));
            press(shown(widget), R.id.pre);
            assertEquals("Charlie", text(shown(widget), R.id.tv_title));
            assertTrue(player.isPlaying());

            // Four more seconds of play must move the bar to at least 2000 of its 20000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            ProgressBar progress = shown(widget).findViewById(R.id.progressBar);
            assertEquals(20000, progress.getMax());
            assertTrue(progress.getProgress() >= 2000);
            assertEquals("Charlie", text(shown(widget), R.id.tv_title));

            shown(widget).findViewById(R.id.root_view).performClick();
            assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Unregistered so that the next style's provider is the only one receiving the widget
            // broadcasts.
            app.unregisterReceiver(provider.broadcastReceiver);
        }
    }
}
