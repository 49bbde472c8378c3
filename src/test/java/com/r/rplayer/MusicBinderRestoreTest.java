package com.r.rplayer;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.r.rplayer.host.HostMedia;
import com.r.rplayer.setting.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The player at the program's start goes back to where the last run left off. */
@RunWith(RobolectricTestRunner.class)
public class MusicBinderRestoreTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void theLastSongIsPreparedAtItsSavedPosition() throws Exception {
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 20, 1000, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(dir.getRoot(), "b.wav"), 20, 2000, "Bravo", "Zed", "One", "2001");
        Application app = RuntimeEnvironment.getApplication();
        // As the last run left them: the song the player had, the place ActivityPlay saved.
        AppPrefs.setFinalSongPath(app, new File(dir.getRoot(), "a.wav").getAbsolutePath());
        AppPrefs.setPlayPosition(app, 12000);
        StartMain.start(dir.getRoot());
        MusicBinder player = MusicService.getInstance().getPlaybackController();
        assertEquals("Alpha", player.getCurrentSong().getTitle());
        assertEquals(12000, player.getPosition());
    }
}
