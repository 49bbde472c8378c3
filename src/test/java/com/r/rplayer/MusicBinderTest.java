/*
 * Runs the music service's player from a real start of ActivityMain on three or four generated WAV
 * files, and checks playback, fades, seeking, skipping, play modes, saved state and outside
 * controls. start() writes the songs into a temporary folder and records every ShadowMediaPlayer
 * as it is created, so a test can read volume and state. It then starts the program through
 * StartMain and keeps the service's playback controller. Time moves only through idle(), which
 * runs the main looper's tasks that are due, so a fade or the end of a song happens only once a
 * test idles long enough. Each test must call start first, because player and players are filled
 * there.
 */
package com.r.rplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.session.MediaSession;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.r.rplayer.host.HostMedia;
import com.r.rplayer.host.HostSession;
import com.r.rplayer.playinterface.ActivityPlay;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.util.AudioUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The player of the service the program starts: playback, play modes, saved state and its controls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSession.Session.class, HostSession.Controller.class})
public class MusicBinderTest {
    // Each test gets a fresh folder for its song files, and the folder is removed after the test.
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    // Shadows in creation order; a test takes the last one as the media player in use right after
    // start.
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<ActivityMain> main;
    // The service's playback controller, set by start; it stays null until then.
    private MusicBinder player;

    /** Songs newest first, as the library lists them: Charlie 5 s, Bravo 4 s, Alpha 3 s (and Delta 2 s). */
    private void start(boolean fourSongs) throws Exception {
        // The newest-first order puts Charlie at index 0, Bravo at 1, Alpha at 2 and Delta at 3,
        // as playAt, the queue item ids and getCurrentIndex show below.
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 3, 1000, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 4, 2000, "Bravo", "Zed", "One", "2001");
        HostMedia.song(new File(dir.getRoot(), "c.wav"), 5, 3000, "Charlie", "Amy", "Two", "2010");
        if (fourSongs) {
            HostMedia.song(new File(dir.getRoot(), "d.wav"), 2, 500, "Delta", "Zed", "Two", "1990");
        }
        // The listener must be set before StartMain.start, or the players the service creates
        // would not be recorded.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        main = StartMain.start(dir.getRoot());
        // getInstance has a service only after StartMain has created one for the program's
        // request.
        player = MusicService.getInstance().getPlaybackController();
    }

    // idleFor moves the looper's clock forward and runs every task due by then, so a check after
    // idle(n) sees the player n ms later.
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String title() {
        return player.getCurrentSong().getTitle();
    }

    @Test
    public void playsPausesResumesSeeksAndSkipsWithFadesAndTheSessionFollowing() throws Exception {
        start(false);
        // Taken right after start, so this is the player loaded with Charlie; the later checks on
        // skipping go through player and the session instead.
        ShadowMediaPlayer media = players.get(players.size() - 1);
        // A client of the session the service publishes.
        MediaControllerCompat client = new MediaControllerCompat(app, MusicService.getInstance().getSessionToken());
        assertEquals("Charlie", title());

        // The fade-in goes from silence to full volume in about half a second: 0 at once, about
        // 0.5 after 250 ms, and 1 after 550 ms.
        player.play();
        assertEquals(0f, media.getLeftVolume(), 0);
        idle(250);
        assertEquals(0.5f, media.getLeftVolume(), 0.1f);
        idle(300);
        assertEquals(1f, media.getLeftVolume(), 0);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, client.getPlaybackState().getState());
        assertEquals("Charlie", client.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Amy", client.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));

        // Paused at once for the session; the sound fades out and then the player pauses.
        player.pause();
        // isPlaying and the session switch to paused before the fade-out has run; the shadow is
        // still STARTED until the fade ends.
        assertFalse(player.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, client.getPlaybackState().getState());
        idle(250);
        assertEquals(State.STARTED, media.getState());
        assertEquals(0.5f, media.getLeftVolume(), 0.1f);
        idle(300);
        assertEquals(State.PAUSED, media.getState());
        // With the player paused, the position must stay the same across a full second of idling.
        int at = player.getPosition();
        idle(1000);
        assertEquals(at, player.getPosition());

        // Resuming starts at full volume at once, with no fade-in.
        player.resume();
        assertEquals(State.STARTED, media.getState());
        assertEquals(1f, media.getLeftVolume(), 0);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, client.getPlaybackState().getState());
        // After seeking to 3000 and idling 10 ms the position is about 3010 (within 20), so the
        // clock runs from the seek point.
        player.seekTo(3000);
        idle(10);
        assertEquals(3010, player.getPosition(), 20);

        player.playNext();
        idle(10);
        assertEquals("Bravo", title());
        assertEquals("Bravo", client.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // The active queue item id is the song's index in the list, and Bravo's index is 1.
        assertEquals(1, client.getPlaybackState().getActiveQueueItemId());
        player.playPrevious();
        idle(10);
        assertEquals("Charlie", title());
        assertTrue(player.isPlaying());

        // The end of a song plays the next and records the ended one in the recent plays.
        assertTrue(AudioUtils.getRecentPlays(app).isEmpty());
        // Charlie lasts 5 s, so 4500 plus 600 ms of idling reaches 5100 and passes its end, which
        // sets off completion.
        player.seekTo(4500);
        idle(600);
        assertEquals("Bravo", title());
        assertTrue(player.isPlaying());
        assertEquals("Charlie", AudioUtils.getRecentPlays(app).get(0).getTitle());
    }

    @Test
    public void restoresTheSavedSongPlayModeAndPositionAtTheNextStart() throws Exception {
        start(false);
        // Index 1 is Bravo.
        player.playAt(1);
        idle(10);
        player.seekTo(2000);
        // The play screen switches the mode (loop → shuffle → repeat one) and saves the position when left.
        ActivityController<ActivityPlay> play = Robolectric.buildActivity(ActivityPlay.class).setup();
        play.get().findViewById(R.id.play_mode).performClick();
        play.get().findViewById(R.id.play_mode).performClick();
        // Playback keeps running through this idle, which is why the saved position is checked as
        // a range.
        idle(400);
        play.pause().stop().destroy();
        int saved = AppPrefs.getPlayPosition(app);
        // The position is read when the play screen is left, about 410 ms of playing after the
        // seek, so it falls between 2000 and 2500 rather than at 2000.
        assertTrue(String.valueOf(saved), saved >= 2000 && saved < 2500);

        // Ending the screen and destroying the service directly means the next start builds a new
        // service, and that service must read the saved state back.
        main.pause().stop().destroy();
        MusicService.getInstance().onDestroy();
        start(false);
        assertEquals("Bravo", title());
        // Two clicks from loop (0) lead through shuffle (1) to repeat one (2), the same numbers
        // setPlayMode takes below.
        assertEquals(2, player.getPlayMode());
        assertEquals(saved, player.getPosition());
        // The song and position come back, but playback stays paused until asked.
        assertFalse(player.isPlaying());
    }

    @Test
    public void aSongWhoseFileIsGoneIsSkippedWithANotice() throws Exception {
        start(false);
        // The shadow throws FileNotFoundException when Bravo's file is set as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(player.getPlaylistItems().get(1).getFileUrl()),
                new FileNotFoundException());
        player.playAt(1);
        idle(10);
        // The unplayable Bravo (1) is passed over for the next index, Alpha (2), and playback
        // carries on.
        assertEquals("Alpha", title());
        assertTrue(player.isPlaying());
        assertEquals(app.getString(R.string.toast_song_unplayable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playModesLoopShuffleAndRepeatOnePickTheNextSong() throws Exception {
        start(true);
        // Loop: wraps both ways.
        player.playAt(3);
        idle(10);
        player.playNext();
        idle(10);
        // In loop mode, next from the last index wraps to 0, and previous from 0 wraps back to 3.
        assertEquals(0, player.getCurrentIndex());
        player.playPrevious();
        idle(10);
        assertEquals(3, player.getCurrentIndex());

        // Repeat one: next and the song's end keep the song.
        player.setPlayMode(2);
        // In repeat one, the next index of index 2 is the current index, 3.
        assertEquals(3, player.getNextIndex(2));
        // Delta lasts 2 s and started about 20 ms earlier, so 2100 ms passes its end, and the same
        // song starts again from under 500 ms.
        idle(2100);
        assertEquals("Delta", title());
        assertTrue(player.isPlaying());
        assertTrue(player.getPosition() < 500);

        // Shuffle: a new order of all songs, followed forward and back, each once a round.
        player.setPlayMode(1);
        // The order must hold each of 0 to 3 exactly once, checked as a set so the shuffled order
        // itself doesn't matter.
        int[] order = player.getShuffleOrder();
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), new HashSet<>(Arrays.asList(order[0], order[1], order[2], order[3])));
        int p = 0;
        // p is found rather than assumed, because the current song can sit anywhere in the order.
        while (order[p] != player.getCurrentIndex()) {
            p++;
        }
        // Four steps visit order[p+1] to order[p+4] modulo 4 and end on the starting song; with p
        // = 2 they visit order[3], order[0], order[1] and order[2].
        for (int i = 1; i <= 4; i++) {
            player.playNext();
            idle(10);
            assertEquals(order[(p + i) % 4], player.getCurrentIndex());
        }
        player.playPrevious();
        idle(10);
        // After four steps the place is p again, so previous goes to (p + 3) % 4.
        assertEquals(order[(p + 3) % 4], player.getCurrentIndex());
    }

    @Test
    public void controllerBroadcastsHeadsetAndSessionControlsDriveThePlayer() throws Exception {
        start(false);
        // The commands go in this order: play starts Charlie, next moves to Bravo, pre goes back
        // to Charlie, and pause stops, so only the first three (i < 3) leave it playing.
        String[] commands = {"extra_play", "extra_next", "extra_pre", "extra_pause"};
        String[] titles = {"Charlie", "Bravo", "Charlie", "Charlie"};
        for (int i = 0; i < 4; i++) {
            app.sendBroadcast(new Intent("action_music_controller").putExtra("extra_data", commands[i]));
            idle(10);
            assertEquals(commands[i], titles[i], title());
            assertEquals(commands[i], i < 3, player.isPlaying());
        }
        // Lets the fade-out after pause finish before the headset checks.
        idle(600);

        // A headset plug with state 1 starts playback; state 0 pauses it, and 600 ms lets the
        // fade-out end.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(10);
        assertTrue(player.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(600);
        assertFalse(player.isPlaying());

        HostSession.command(MediaSession.Callback::onPlay);
        idle(10);
        assertTrue(player.isPlaying());
        HostSession.command(MediaSession.Callback::onSkipToNext);
        idle(10);
        assertEquals("Bravo", title());
        HostSession.command(MediaSession.Callback::onSkipToPrevious);
        idle(10);
        assertEquals("Charlie", title());
        // After a 2500 seek and 10 ms of idling, the position is about 2510.
        HostSession.command(c -> c.onSeekTo(2500));
        idle(10);
        assertEquals(2510, player.getPosition(), 20);
        // Queue item 2 is Alpha, matching the list index.
        HostSession.command(c -> c.onSkipToQueueItem(2));
        idle(10);
        assertEquals("Alpha", title());
        HostSession.command(MediaSession.Callback::onPause);
        idle(600);
        assertFalse(player.isPlaying());

        // Another installed app's stop broadcast does not reach the service (which would end the process).
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(other);
        // The broadcast is sent from the other package's context, so it carries that sender; if
        // the service still has the same controller, it was neither stopped nor replaced.
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("action_stop_services"));
        idle(10);
        assertEquals(player, MusicService.getInstance().getPlaybackController());
    }
}
