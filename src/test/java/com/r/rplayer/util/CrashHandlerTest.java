/*
 * Starts a thread that dies of an IllegalStateException with an IOException cause, so the
 * application's default uncaught-exception handler runs. The test then checks the single log file
 * written under the external files dir and the crash preferences. Storage permissions are granted
 * first.
 */
package com.r.rplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.r.rplayer.setting.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The crash handler as BaseApplication installs it, on a thread that dies of an exception. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionWritesItsLogAndTheCrashPreferences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom", new IOException("disk gone"));
        });
        thread.start();
        // join returns only after the handler has finished, because the JVM runs the uncaught
        // handler on the dying thread before that thread ends.
        thread.join();

        File[] logs = new File(app.getExternalFilesDir(null), "log").listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("versionName=") && log.contains("IllegalStateException: boom")
                && log.contains("IOException: disk gone"));
        assertTrue(AppPrefs.isCrashOccurred(app));
        // The crash info is the log file's name, a blank line, then the log text.
        assertEquals(logs[0].getName() + "\n\n" + log, AppPrefs.getCrashInfo(app));
    }
}
