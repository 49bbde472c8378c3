/*
 * Tests the floating lyric window from its opening to its closing. lyricsButton sends the
 * notification's lyrics broadcast and finds the overlay window among the service window manager's
 * views; touch sends a press, move and release; click presses a control and idles one second. The
 * single test shows the lines as the song plays, moves the window, styles its text, locks and
 * unlocks it, closes it, and opens it again to check that its place, colour and size were kept.
 * Every later step works on the same window and playback clock, so the order of the steps matters.
 */
package com.r.rplayer.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.util.LyricsAlbumUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** The floating lyric window over other apps, turned on from the notification's lyrics button. */
@RunWith(RobolectricTestRunner.class)
public class FloatingLyricWindowTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** The lyrics button of the notification, as its PendingIntent sends it; returns the floating window. */
    private View lyricsButton() {
        // The action and the button id 5 are what the notification's lyrics button sends; the
        // package is set so that only this app receives the broadcast.
        app.sendBroadcast(new Intent("action_music_notification_button_click").setPackage(app.getPackageName())
                .putExtra("extra_music_notification_button_id", 5));
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager manager = (WindowManager) MusicService.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // The window is the one added with the overlay type, and null comes back when no such
        // window is added.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    private static void touch(View window, float x, float y, float toX, float toY) {
        // Press, move and release are 50 ms apart on one gesture whose times start at the same
        // moment.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static void click(View window, int id) {
        window.findViewById(id).performClick();
        // Each click is followed by one second of clock time, which also moves the play position
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsTheLinesOfTheSongMovesLocksKeepsItsStyleAndCloses() throws Exception {
        String[][] songs = {{"a.wav", "Alpha"}, {"b.wav", "Bravo"}};
        // Song i has added time 1000 * i, so "Bravo" has the later time.
        for (int i = 0; i < songs.length; i++) {
            HostMedia.song(new File(dir.getRoot(), songs[i][0]), 20, 1000 * i, songs[i][1], "Amy", "One", "1999");
            File lrc = new File(LyricsAlbumUtils.getLrcPath(songs[i][0]));
            lrc.getParentFile().mkdirs();
            try (FileWriter out = new FileWriter(lrc)) {
                // Each song has a first line at 0 s and a second line at 3 s.
                out.write("[00:00.00]" + songs[i][1] + " one\n[00:03.00]" + songs[i][1] + " two\n");
            }
        }
        StartMain.start(dir.getRoot());
        MusicBinder player = MusicService.getInstance().getPlaybackController();
        // The user has let the program draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        View window = lyricsButton();
        assertTrue(AppPrefs.isFloatLrcEnabled(app));
        TextView line = window.findViewById(R.id.lrc);
        // The window opens on Bravo's first line.
        assertEquals("Bravo one", line.getText().toString());

        click(window, R.id.play_pause);
        // Three more seconds of playback reach the 3 s line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isPlaying());
        assertEquals("Bravo two", line.getText().toString());
        click(window, R.id.next);
        assertEquals("Alpha one", line.getText().toString());

        // A drag of 30 right and 290 down moves the window by the same amount, to x 30 and y 290.
        touch(window, 10, 10, 40, 300);
        assertEquals(30, params(window).x);
        assertEquals(290, params(window).y);
        // A press and release at one point, with no movement, is a tap.
        touch(window, 50, 50, 50, 50); // a tap shows the controls
        assertEquals(View.VISIBLE, window.findViewById(R.id.group).getVisibility());
        click(window, R.id.setting);
        click(window, R.id.color3);
        click(window, R.id.scale_up);
        click(window, R.id.scale_up);
        assertEquals(app.getColor(R.color.lrc_color3), line.getCurrentTextColor());
        // Two size steps give a text size of 21.
        assertEquals(21f, line.getTextSize(), 0.01f);

        click(window, R.id.lock);
        assertEquals(app.getString(R.string.toast_unlock_lrc), ShadowToast.getTextOfLatestToast());
        assertTrue((params(window).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        // A drag while locked leaves y at 290.
        touch(window, 40, 300, 40, 100);
        assertEquals(290, params(window).y);
        // With the window open, the lyrics button unlocks it rather than adding a second window.
        lyricsButton(); // unlocks
        assertFalse(AppPrefs.isFloatLrcLocationLocked(app));
        assertEquals(0, params(window).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        click(window, R.id.close);
        assertFalse(AppPrefs.isFloatLrcEnabled(app));
        // Closing removes the window from its parent and turns the preference off.
        assertNull(window.getParent());
        // Opened again, it keeps its place, colour and size.
        window = lyricsButton();
        line = window.findViewById(R.id.lrc);
        // The clicks since "next" have each added a second, so Alpha is past 3 s and its second
        // line shows.
        assertEquals("Alpha two", line.getText().toString());
        assertEquals(290, params(window).y);
        assertEquals(app.getColor(R.color.lrc_color3), line.getCurrentTextColor());
        assertEquals(21f, line.getTextSize(), 0.01f);
    }
}
