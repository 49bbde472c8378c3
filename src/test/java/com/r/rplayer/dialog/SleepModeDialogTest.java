/*
 * Sets the sleep timer to one minute through the play screen's menu and checks its three outcomes
 * on a 100 s song: playback stops when the time is up; it stops near the end of the song that is
 * playing; or the app quits. Each case goes through playWithTimerOfOneMinute and then steps the
 * main looper's clock with idle, which is where the timer fires. The settings are changed in the
 * preferences between the cases, and each case depends on the state that the case before it left
 * behind.
 */
package com.r.rplayer.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.playinterface.ActivityPlay;
import com.r.rplayer.setting.PreferenceHelper;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The sleep timer set from the play screen's menu, in its three settings. */
@RunWith(RobolectricTestRunner.class)
public class SleepModeDialogTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set after the player starts, and used by the helper to restart the song.
     */
    private MusicBinder player;

    /**
     * Advances the looper's clock, running every task that falls due on the way.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Sets the timer to one minute in the dialog of the play screen's menu, leaves the screen (whose
     * cover, spinning while a song plays, would keep Robolectric's frames and clock running) and plays
     * the song from its start.
     */
    private void playWithTimerOfOneMinute() {
        ActivityController<ActivityPlay> screen = Robolectric.buildActivity(ActivityPlay.class).setup();
        ActivityPlay play = screen.get();
        // The menu button opens a popup window, and its timing entry opens the sleep dialog.
        play.findViewById(R.id.iv_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.timing).performClick();
        SleepModeDialog dialog = (SleepModeDialog) ShadowDialog.getLatestDialog();
        ((NumberPickerView) dialog.findViewById(R.id.numberPick_h)).setValue(0);
        ((NumberPickerView) dialog.findViewById(R.id.numberPick_m)).setValue(1);
        dialog.findViewById(R.id.yes).performClick();
        // Confirming closes the dialog, so the timer is armed from this moment.
        assertFalse(dialog.isShowing());
        screen.pause().stop().destroy();
        // Playing from position 0 makes each case measure from the song's start.
        player.playAt(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stopsAfterTheTimeAfterTheSongOrQuits() throws Exception {
        // A 100 s song leaves room for both the 60 s timer and the wait for the song's end.
        HostMedia.song(new File(dir.getRoot(), "long.wav"), 100, 1000, "Long", "Amy", "One", "1999");
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        player = MusicService.getInstance().getPlaybackController();

        // After the time.
        playWithTimerOfOneMinute();
        // At 59 s the timer has not fired, and by 61 s it has.
        idle(59);
        assertTrue(player.isPlaying());
        idle(2);
        assertFalse(player.isPlaying());

        // After the song that plays when the time is up: paused 2 s before its end.
        PreferenceHelper.putValue(app, "close_after_end", true);
        playWithTimerOfOneMinute();
        // The timer fires at 60 s but the song runs on; it is still playing at 97 s and has paused
        // by 100 s.
        idle(97);
        assertTrue(player.isPlaying());
        idle(3);
        assertFalse(player.isPlaying());
        // The paused position is 98500 ms, within 100 ms.
        assertEquals(98500, player.getPosition(), 100);

        // Quitting when the time is up: the screens close and the service is asked to stop 2 s after
        // the pause. That broadcast would end the process, so the looper is stepped only until it is sent.
        PreferenceHelper.putValue(app, "close_after_end", false);
        PreferenceHelper.putValue(app, "pref_if_close_time_over", true);
        // The clock is read before the timer is set, so the last assert measures from the same
        // start as the timer.
        long set = SystemClock.uptimeMillis();
        playWithTimerOfOneMinute();
        idle(61);
        assertFalse(player.isPlaying());
        // At 61 s playback has paused but the main screen is not closing yet.
        assertFalse(main.isFinishing());
        boolean stop = false;
        // Runs one task at a time and checks all broadcasts sent so far after each one; the
        // or-assign keeps the flag true once the stop action has been seen, which ends the loop.
        while (!stop) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                stop |= sent.getAction().equals("action_stop_services");
            }
        }
        assertTrue(main.isFinishing());
        // 60 s for the timer plus the 2 s wait before the stop broadcast gives 62000 ms, within
        // 100 ms.
        assertEquals(62000, SystemClock.uptimeMillis() - set, 100);
    }
}
