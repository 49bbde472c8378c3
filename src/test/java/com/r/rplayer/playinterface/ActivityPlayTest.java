/*
 * Checks ActivityPlay against a live MusicService on two generated songs, Alpha and Bravo, with a
 * lyric written into Bravo's tags. The first test reads the title block and works play/pause, the
 * seek bar, play mode and volume. It then uses the menu's lyric, cover, info, equalizer and sleep
 * items, then next, previous and the playing list, checking each against the player or the views.
 * The second leaves the screen with work still pending and passes only if nothing fails after the
 * screen is gone. Audio effects are HostEffects shadows, and native graphics mode lets views draw
 * on real bitmaps.
 */
package com.r.rplayer.playinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.dialog.EqualizerDialog;
import com.r.rplayer.dialog.MusicInfoDialog;
import com.r.rplayer.dialog.SleepModeDialog;
import com.r.rplayer.host.HostEffects;
import com.r.rplayer.host.HostMedia;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The play screen as ActivityMain's floating button opens it, on two songs, one with an embedded lyric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostEffects.Bands.class, HostEffects.Reverb.class, HostEffects.Bass.class, HostEffects.Virtual.class})
public class ActivityPlayTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Lets the player's threads and the main looper run for a while. */
    private static void idle(int millis) throws Exception {
        // Runs ten rounds of a 10 ms sleep plus a tenth of the looper time. For example, idle(500)
        // sleeps 100 ms in all while advancing the main looper 500 ms, so other threads and posted
        // timers interleave.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 10));
        }
    }

    /** Opens the play screen the way ActivityMain does. */
    private static ActivityPlay open(ActivityMain main) throws Exception {
        return screen(main).get();
    }

    /** The same, with its controller to leave it by. */
    private static ActivityController<ActivityPlay> screen(ActivityMain main) throws Exception {
        main.findViewById(R.id.floatingActionButton).performClick();
        // The button's click only records the intent, so the screen is built from it here; 500 ms
        // of idling lets it bind the song.
        ActivityController<ActivityPlay> screen = Robolectric.buildActivity(ActivityPlay.class, shadowOf(main).getNextStartedActivity()).setup();
        idle(500);
        return screen;
    }

    private static int shown(View view) {
        // getCurrent gives the drawable a state list shows now, so its resource id reveals the
        // button's state.
        return shadowOf(((ImageView) view).getDrawable().getCurrent()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Every event gets down time 0, so a down, its moves and its up belong to one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Bravo, b.wav, with the lyric in its tags. */
    private void songWithLyric(String lyric) throws Exception {
        File b = new File(dir.getRoot(), "b.wav");
        HostMedia.song(b, 30, 2000, "Bravo", "Zed", "One", "2001");
        // HostMedia.song writes the file first; jaudiotagger then sets the lyric tag, and commit
        // writes it back to b.wav.
        AudioFile audio = AudioFileIO.read(b);
        audio.getTag().setField(FieldKey.LYRICS, lyric);
        audio.commit();
    }

    @Test
    public void showsTheSongAndItsControlsAct() throws Exception {
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 20, 1000, "Alpha", "Amy", "One", "1999");
        // The lines fall at 1, 10 and 20 seconds of the 30-second song.
        songWithLyric("[00:01.00]first\n[00:10.00]second\n[00:20.00]third");
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        MusicBinder player = MusicService.getInstance().getPlaybackController();
        // Position 0 is Bravo, the newer song, so the next title shown is Alpha.
        player.playAt(0);
        ActivityPlay play = open(main);
        View root = play.getWindow().getDecorView();
        assertEquals("Bravo Zed 0:30 Next: Alpha", text(root, R.id.tv_title) + " " + text(root, R.id.tv_artist)
                + " " + text(root, R.id.tv_duration) + " " + text(root, R.id.tv_next_title));
        assertTrue(((ImageView) play.findViewById(R.id.iv_background)).getDrawable() != null); // blurred cover

        // Play/pause and play mode show their state through their drawables.
        View playPause = play.findViewById(R.id.play_pause);
        // While the song plays, the button shows the pause drawable.
        assertEquals(R.drawable.ic_pause_notification, shown(playPause));
        playPause.performClick();
        idle(1000);
        assertEquals(false, player.isPlaying());
        assertEquals(R.drawable.ic_play_notification, shown(playPause));
        SeekBar seekBar = play.findViewById(R.id.play_ui_seek_bar);
        // A tap at the bar's middle seeks to about half of 30 s, and the check allows 1 s either
        // way around 15000 ms.
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15000, player.getPosition(), 1000);
        playPause.performClick();
        View mode = play.findViewById(R.id.play_mode);
        mode.performClick();
        // One tap moves the mode from 0 to 1, which the random drawable shows.
        assertEquals(1, player.getPlayMode());
        assertEquals(R.drawable.ic_play_mode_random, shown(mode));
        mode.performClick();
        mode.performClick();
        // Volume.
        AudioManager audioManager = play.getSystemService(AudioManager.class);
        // Volume starts at 5, so one tap of the up button should give exactly 6 on the stream and
        // on the volume bar.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        play.findViewById(R.id.iv_volume_up).performClick();
        assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, ((SeekBar) play.findViewById(R.id.seek_bar_volume)).getProgress());

        // Menu: the embedded lyric goes to the lyric page, where dragging to the first line and
        // tapping its play button seeks there.
        play.findViewById(R.id.iv_menu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.use_local_lyric).performClick();
        idle(300);
        View lrc = play.findViewById(R.id.lrc_view);
        // The lyric view is drawn once, onto a bitmap of its own size, before it is touched.
        lrc.draw(new Canvas(Bitmap.createBitmap(lrc.getWidth(), lrc.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(lrc, MotionEvent.ACTION_DOWN, 100, 10);
        touch(lrc, MotionEvent.ACTION_MOVE, 100, lrc.getHeight() - 10);
        touch(lrc, MotionEvent.ACTION_UP, 100, lrc.getHeight() - 10);
        touch(lrc, MotionEvent.ACTION_DOWN, 5, lrc.getHeight() / 2f);
        touch(lrc, MotionEvent.ACTION_UP, 5, lrc.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        // The seek was at 15 s, so a position under 2000 ms shows the first line, at 1 s, was
        // chosen.
        assertTrue(player.getPosition() < 2000);

        // Menu: no embedded cover here; song info; equalizer; sleep timer.
        menu.getContentView().findViewById(R.id.use_local_album).performClick();
        // Bravo has no embedded cover, so the custom toast's tv_toast holds the not-found text.
        idle(300);
        assertEquals(play.getString(R.string.toast_not_found_local_album),
                text(ShadowToast.getLatestToast().getView(), R.id.tv_toast));
        // The same popup's items are tapped again without reopening it, and each opens its own
        // dialog type.
        menu.getContentView().findViewById(R.id.information).performClick();
        assertEquals("Bravo", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MusicInfoDialog);
        menu.getContentView().findViewById(R.id.equalizer).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EqualizerDialog);
        menu.getContentView().findViewById(R.id.timing).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SleepModeDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Next, previous, and the playing list plays the row tapped.
        play.findViewById(R.id.next).performClick();
        idle(300);
        assertEquals("Alpha", text(root, R.id.tv_title));
        play.findViewById(R.id.pre).performClick();
        idle(300);
        assertEquals("Bravo", text(root, R.id.tv_title));
        play.findViewById(R.id.playing_list).performClick();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The dialog's list is measured and laid out at 320 by 400 here so that its view holders
        // exist; row 1 is Alpha.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 400);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(300);
        assertEquals("Alpha", text(root, R.id.tv_title));
        // Choosing from the list also starts playback.
        assertTrue(player.isPlaying());
    }

    @Test
    public void aLeftScreenStopsItsProgressLoopAndDropsALateLyric() throws Exception {
        songWithLyric("[00:01.00]first");
        ActivityMain main = StartMain.start(dir.getRoot()).get();
        // Bravo, the only song, starts playing before the screen opens.
        MusicService.getInstance().getPlaybackController().playAt(0);

        // The screen turns on while the play screen is in the background; then it is closed.
        ActivityController<ActivityPlay> screen = screen(main);
        View playPause = screen.get().findViewById(R.id.play_pause);
        // Pausing and stopping the screen first means the screen-on broadcast arrives while it is
        // in the background.
        screen.pause().stop();
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(300);
        screen.destroy();
        idle(600);
        // playPause was looked up before destroy, so its state is read from the view the gone
        // screen left behind.
        assertTrue(playPause.isSelected()); // no loop left to show the gone player as paused

        // The embedded lyric is asked for and the screen is left before it comes.
        screen = screen(main);
        screen.get().findViewById(R.id.iv_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.use_local_lyric).performClick();
        // The screen is destroyed right after the lyric request, before any result can arrive.
        screen.pause().stop().destroy();
        // The second of real time lets the lyric load finish, then the looper delivers its result
        // to the gone screen. No check follows, so the test fails only if that delivery throws.
        Thread.sleep(1000);
        idle(300);
    }
}
