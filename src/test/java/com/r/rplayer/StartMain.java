/*
 * Starts the program inside Robolectric much as a device would, for other tests and as a
 * standalone run that saves a picture of the screen. start() grants storage access, serves the
 * folder's audio as the media library, builds ActivityMain, and then pumps the main looper. In
 * that loop it creates MusicService from any start request the app makes, until the activity has a
 * player. The test method adds the music API on a folder, draws the decor view into a bitmap and
 * writes it as a PNG.
 */
package com.r.rplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.r.rplayer.host.HostMedia;
import com.r.rplayer.host.MusicApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start in its host, Robolectric: does the device's part and no more. It serves the
 * audio files of the folder named by -Drplayer.songs as the media library (granting storage access
 * as the user would), runs the music API stand-in on the folder named by -Drplayer.api (by default
 * the songs' folder),
 * starts ActivityMain as the launcher does, creates MusicService when the program asks for it, and
 * writes the screen to target/screen.png. Not part of the default test run:
 * mvn -q test -Dtest=StartMain -Drplayer.songs=FOLDER [-Drplayer.api=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    /** Starts ActivityMain on the songs of a folder and waits until its library and player are up. */
    public static ActivityController<ActivityMain> start(File songs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the program finds access already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HostMedia.serve(app, songs);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // Polls at most 3000 times, 10 ms apart (about 30 s), until the activity has a player.
        for (int i = 0; i < 3000 && controller.get().getPlayer() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                // Builds the requested service and delivers one start command with flags 0 and
                // start id 1.
                Robolectric.buildService(MusicService.class, service).create().startCommand(0, 1);
            }
        }
        // One last idle runs the work posted once the player has arrived.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        // With rplayer.songs unset, new File(null) throws NullPointerException, so the property is
        // required.
        File songs = new File(System.getProperty("rplayer.songs"));
        // With no rplayer.api set, the songs' folder is used.
        MusicApiServer.start(new File(System.getProperty("rplayer.api", songs.getPath())));
        View screen = start(songs).get().getWindow().getDecorView();
        // A bitmap the size of the decor view; NATIVE graphics mode makes the drawing produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
