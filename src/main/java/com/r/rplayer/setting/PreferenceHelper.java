/*
 * Reads and writes values with their types decided at runtime, in the same rplayer_preferences
 * file as AppPrefs, for code that passes keys and values as plain Objects. getValue and putValue
 * choose the SharedPreferences call from the runtime type of the default or the value, covering
 * Integer, Long, String and Boolean. The typed helpers share one lazily cached instance.
 */
package com.r.rplayer.setting;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    /**
     * Created on the first getPreferences call and reused afterwards.
     */
    private static SharedPreferences preferences;

    /**
     * The default's type decides which getter runs: 0 reads an int and 0L reads a long. If the key
     * holds a value of a different type, SharedPreferences throws ClassCastException. Any other
     * default type, or null, returns null without reading.
     */
    public static Object getValue(Context context, String key, Object defValue){
        if (defValue instanceof Integer){
            return getInt(context, key, (Integer) defValue);
        }else if (defValue instanceof Long){
            return getLong(context, key, (Long)defValue);
        }else if (defValue instanceof String){
            return getString(context, key, (String)defValue);
        }else if (defValue instanceof Boolean){
            return getBoolean(context, key, (Boolean) defValue);
        }
        return null;
    }

    /**
     * Values of any other type, and null, are silently not written.
     */
    public static void putValue(Context context, String key, Object value){

        if (value instanceof Integer){
            putInt(context, key, (Integer) value);
        }else if (value instanceof Long){
            putLong(context, key, (Long)value);
        }else if (value instanceof String){
            putString(context, key, (String)value);
        }else if (value instanceof Boolean){
            putBoolean(context, key, (Boolean)value);
        }
    }


    private static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }
    private static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    private static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            context = context.getApplicationContext();
            preferences = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        }
        return preferences;
    }
    /**
     * Each writer uses apply, so the in-memory value updates at once and the disk write follows in
     * the background.
     */
    public static void putBoolean(Context context, String key, boolean val){
        getPreferences(context).edit().putBoolean(key, val).apply();
    }

    public static void putInt(Context context, String key, int val){
        getPreferences(context).edit().putInt(key, val).apply();
    }

    public static void putLong(Context context, String key, long val){
        getPreferences(context).edit().putLong(key, val).apply();
    }

    public static void putString (Context context, String key, String val){
        getPreferences(context).edit().putString(key, val).apply();
    }

    /**
     * Must match the name used in AppPrefs.getPreferences so both classes see the same
     * keys.
     */
    protected static String getPreferencesName() {
        return "rplayer_preferences";
    }
}
