/*
 * Process-wide store of boolean widget flags in the private MusicWidget preferences file, opened
 * through the application context on the first getInstance call.
 */
package com.r.rplayer.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.r.rplayer.BaseApplication;

public class WidgetPreferences {

    private String prefsName = "MusicWidget";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static WidgetPreferences instance;
    private WidgetPreferences() {
        prefs = BaseApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    public static WidgetPreferences getInstance() {
        if (instance == null) {
            synchronized (WidgetPreferences.class) {
                if (instance == null) {
                    instance = new WidgetPreferences();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        // Keys never written read as false, so a widget variant counts as disabled until onEnabled
        // runs.
        return prefs.getBoolean(key, false);
    }
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit writes synchronously, so the flag is on disk before the caller continues.
        editor.commit();
    }


}
