/*
 * Resets the program's shared static state before each test's application starts, so a test never
 * sees the last test's singletons, preferences, database helper, notification, lyric window,
 * lists, image loader or crash handler. Each listed class has its self-typed static fields and
 * fields named "preferences" set to null through reflection. After that, DataModel is cleared,
 * Glide is torn down and the uncaught-exception handler is restored, and only then does
 * BaseApplication.onCreate run.
 */
package com.r.rplayer;

import com.r.rplayer.lyric.FloatingLyricWindow;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.model.MusicNotification;
import com.r.rplayer.model.SongSheetSQLiteHelper;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.setting.PreferenceHelper;
import com.r.rplayer.util.CrashHandler;
import com.r.rplayer.widget.WidgetPreferences;

/**
 * The application of every test (robolectric.properties). Robolectric makes a new application for
 * each test but keeps the program's classes, so the statics that hold the last test's preferences,
 * database, service and lists are let go here before the program starts again.
 */
public class TestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // The last test's MusicService is let go, not destroyed: its receivers went with that test's host.
        for (Class<?> owner : new Class<?>[]{MusicService.class, AppPrefs.class, PreferenceHelper.class, SongSheetSQLiteHelper.class,
                MusicNotification.class, FloatingLyricWindow.class, WidgetPreferences.class}) {
            for (java.lang.reflect.Field field : owner.getDeclaredFields()) {
                // Picks a static field whose type is the class itself, as a singleton holder, or a
                // field named "preferences".
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == owner
                        || field.getName().equals("preferences")) {
                    field.setAccessible(true);
                    try {
                        // The null target means a static field is written.
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        DataModel.clear();
        com.bumptech.glide.Glide.tearDown();
        // CrashHandler.init keeps the handler it finds; the last test's CrashHandler is not that one.
        if (Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance()) {
            try {
                java.lang.reflect.Field previous = CrashHandler.class.getDeclaredField("defaultHandler");
                previous.setAccessible(true);
                // Puts back the handler saved in the CrashHandler's defaultHandler field, so the
                // next init records that one rather than the last test's CrashHandler.
                Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) previous.get(CrashHandler.getInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs last, so the program starts on the state cleared above.
        super.onCreate();
    }
}
