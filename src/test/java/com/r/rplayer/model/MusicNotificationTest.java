/*
 * Drives the player notification through each of the three values of "pref_notification_style2".
 * It checks that the title follows the current song and that the previous, play/pause, next and
 * lyric buttons change the player. Style "0" is read through the notification's extras and
 * actions, and the other styles by inflating bigContentView and clicking its views; title and
 * press hide that difference. The service is recreated between styles because it reads the style
 * at start. The last step taps exit and steps the looper until the stop broadcast appears.
 */
package com.r.rplayer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.host.HostSession;
import com.r.rplayer.host.HostWidgets;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.setting.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;

/** The player notification in each style of the "pref_notification_style2" setting, and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSession.Session.class, HostSession.Controller.class, HostWidgets.Broadcasts.class})
public class MusicNotificationTest {
    /** The buttons in the order of the media style's actions: previous, play/pause, next, lyric, exit. */
    private static final int[] BUTTONS = {R.id.pre, R.id.play_pause, R.id.next, R.id.lrc, R.id.close};
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Notification shown() {
        // A repost under the same id replaces the notification, so id 1000 always gives the latest
        // one.
        return shadowOf(manager).getNotification(1000);
    }

    /** The title the notification shows: the media style's, or the title view of the big layout. */
    private String title(String style) {
        if (style.equals("0")) {
            return shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        }
        // Style "1" names its title view title and style "2" names it tv_title. apply inflates a
        // fresh copy, so each call reads the notification most recently posted.
        TextView title = shown().bigContentView.apply(app, new FrameLayout(app)).findViewById(style.equals("1") ? R.id.title : R.id.tv_title);
        return title.getText().toString();
    }

    /** Taps a button as the system does: its PendingIntent is sent (and, but for exit, delivered). */
    private void press(String style, int button) throws Exception {
        if (style.equals("0")) {
            shown().actions[button].actionIntent.send();
        } else {
            // The handler passed to apply receives each click's PendingIntent. It sends the intent
            // and returns true to mark the click handled, and a cancelled intent fails the test.
            shown().bigContentView.apply(app, new FrameLayout(app), (view, intent, response) -> {
                try {
                    intent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }).findViewById(BUTTONS[button]).performClick();
        }
        // After exit the looper is left alone, so the test can step it and stop once the stop
        // broadcast is sent. Every other button gets 10 ms of looper time to reach the player.
        if (button != 4) {
            idle(10);
        }
    }

    @Test
    public void eachStyleShowsTheSongAndItsButtonsActOnThePlayer() throws Exception {
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 3, 1000, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 4, 2000, "Bravo", "Zed", "One", "2001");
        // Grants the overlay permission that a floating window needs, ahead of the lyric button
        // presses below.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityMain main = null;
        for (String style : new String[]{"0", "1", "2"}) {
            PreferenceHelper.putValue(app, "pref_notification_style2", style);
            if (main == null) {
                // The first style starts the main screen, which also starts the service; later
                // styles only replace the service.
                main = StartMain.start(dir.getRoot()).get();
            } else {
                // The style is read when the service starts.
                MusicService.getInstance().onDestroy();
                // A new service is built and created after the old one's onDestroy, and 10 ms of
                // idling lets it post its notification in the new style.
                Robolectric.buildService(MusicService.class).create();
                idle(10);
            }
            MusicBinder player = MusicService.getInstance().getPlaybackController();
            String first = player.getCurrentSong().getTitle();
            // The current song is read from the player rather than assumed. With only two songs,
            // next and previous each move to the other one.
            String other = first.equals("Alpha") ? "Bravo" : "Alpha";
            assertEquals(style, first, title(style));

            // Button 2, next, must change both the player and the notification title; button 0,
            // previous, then brings back the first song.
            press(style, 2);
            assertEquals(style, other, player.getCurrentSong().getTitle());
            assertEquals(style, other, title(style));
            press(style, 0);
            assertEquals(style, first, title(style));
            // Three taps take the player from playing to paused, then playing, then paused again,
            // with 600 ms of looper time after each pause.
            press(style, 1);
            assertFalse(style, player.isPlaying());
            idle(600);
            press(style, 1);
            assertTrue(style, player.isPlaying());
            press(style, 1);
            assertFalse(style, player.isPlaying());
            idle(600);

            // The lyric button turns the floating lyric on, and off again.
            boolean floating = AppPrefs.isFloatLrcEnabled(app);
            // The state is read before the tap, so the check holds whichever way the previous
            // style left it.
            press(style, 3);
            assertEquals(style, !floating, AppPrefs.isFloatLrcEnabled(app));
        }

        // Exit closes the screens and asks the service to stop; that broadcast would end the process,
        // so the looper is stepped only until it is sent.
        press("2", 4);
        // At most 20 tasks are run. stop becomes true once any broadcast sent so far, all of which
        // getBroadcastIntents keeps, carries action_stop_services.
        boolean stop = false;
        for (int i = 0; i < 20 && !stop; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                stop |= sent.getAction().equals("action_stop_services");
            }
        }
        assertTrue(stop);
        // Exit also finishes the main screen started for style "0".
        assertTrue(main.isFinishing());
    }
}
