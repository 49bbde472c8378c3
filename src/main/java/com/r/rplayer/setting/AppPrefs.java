/*
 * Keeps the player's persisted settings and playback state in one private SharedPreferences file
 * named rplayer_preferences, exposed as static typed getters and setters. Each accessor pairs a
 * key constant with a default. Reads go through the private getInt, getString or getBoolean
 * helpers, and writes go through the public putInt, putString and putBoolean, all sharing the
 * instance cached by getPreferences. Several defaults come from string or color resources, so
 * those getters need a Context that can reach resources. The sort setters also copy their value
 * into static fields of DataModel, and a few getters turn stored strings into numbers or flags.
 */
package com.r.rplayer.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.r.rplayer.R;
import com.r.rplayer.model.DataModel;

public class AppPrefs {
    /**
     * Null until the first getPreferences call, then reused by every accessor for the life of the
     * process.
     */
    private static SharedPreferences preferences;

    static {
        Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void setVersion(Context context, int version){
        putInt(context, KEY_VERSION, version);
    }

    /**
     * Returns 0 until setVersion has stored a value.
     */
    public static int getVersion(Context context){
        return getPreferences(context).getInt(KEY_VERSION, 0);
    }

    /**
     * Stored under a different key from the default theme, so the current theme and the default
     * theme can differ.
     */
    public static void setThemeName(Context context, String value){
        putString(context, KEY_THEME, value);
    }

    /**
     * Falls back to the pref_default_theme string resource when nothing is stored; getDefaultTheme
     * uses the same resource under its own key.
     */
    public static String getThemeName(Context context){
        return getString(context, KEY_THEME, context.getResources().getString(R.string.pref_default_theme));
    }

    public static void setFolderPath(Context context, String value){
        putString(context, KEY_FOLDER_PATH, value);
    }

    public static String getFolderPath(Context context){
        // An empty string means no folder path has been saved.
        return getString(context, KEY_FOLDER_PATH, "");
    }

    public static void setDefaultTheme(Context context, String value){
        putString(context, KEY_DEFAULT_THEME, value);
    }

    public static String getDefaultTheme(Context context){
        return getString(context, KEY_DEFAULT_THEME, context.getResources().getString(R.string.pref_default_theme));
    }

    /**
     * Updates DataModel.ascending before persisting, so code reading DataModel sees the new order
     * at once while the apply write finishes in the background.
     */
    public static void setSortAscending(Context context, boolean isAsc){
        DataModel.ascending = isAsc;
        putBoolean(context, KEY_SORT_ASC, isAsc);
    }

    /**
     * Reads only the stored flag and leaves DataModel untouched; false when never set.
     */
    public static boolean isSortAscending(Context context){
        return getBoolean(context, KEY_SORT_ASC, false);
    }

    /**
     * True only when the stored or default album style is exactly "circular". TextUtils.equals
     * returns false for a null style instead of throwing.
     */
    public static boolean isCircularStyle(Context context){
        String albumStyle = AppPrefs.getPlayInterfaceAlbumStyle(context);
        if (TextUtils.equals(albumStyle, "circular")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Like setSortAscending, keeps DataModel.sortType in step with the stored value.
     */
    public static void setSortType(Context context, int type){
        DataModel.sortType = type;
        putInt(context, KEY_SORT_TYPE, type);
    }

    public static int getSortType(Context context){
        // Defaults to 1 when no sort type has been saved.
        return getInt(context, KEY_SORT_TYPE, 1);
    }

    public static boolean isPresetReverbEnabled(Context context){
        // Reverb counts as enabled (true) until it is explicitly turned off.
        return getBoolean(context, KEY_PRESETREVERB, true);
    }

    public static void setPresetReverbEnabled(Context context, boolean isEnabled){
        putBoolean(context, KEY_PRESETREVERB, isEnabled);
    }

    public static void setPresetReverbPosition(Context context, int position){
        putInt(context, KEY_PRESETREVERB_POSITION, position);
    }

    public static int getPresetReverbPosition(Context context){
        // Defaults to position 0 when unset.
        return getInt(context, KEY_PRESETREVERB_POSITION, 0);
    }

    /**
     * Uses commit rather than apply, so the value is on disk before the method returns instead of
     * being queued. setCrashOccurred does the same.
     */
    public static void setCrashInfo(Context context, String info){
        getPreferences(context).edit().putString(KEY_CRASH_INFO, info).commit();
    }

    public static String getCrashInfo(Context context){
        return getString(context, KEY_CRASH_INFO, "");
    }

    /**
     * Uses apply, so the new value is visible to readers at once, but the disk write happens later
     * in the background. putString and putBoolean behave the same way.
     */
    public static void putInt(Context context, String key, int val){
        getPreferences(context).edit().putInt(key, val).apply();
    }

    public static void setCrashOccurred(Context context, boolean hasCrash){
        getPreferences(context).edit().putBoolean( KEY_CRASH_OCCUR, hasCrash).commit();
    }

    public static boolean isCrashOccurred(Context context){
        // False unless setCrashOccurred(true) has been stored.
        return getBoolean(context, KEY_CRASH_OCCUR, false);
    }

    private static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putString(Context context, String key, String val){
        getPreferences(context).edit().putString(key, val).apply();
    }

    private static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean val){
        getPreferences(context).edit().putBoolean(key, val).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    /**
     * Creates the instance once from the application context, so later calls ignore the context
     * they pass. PreferenceHelper opens the same file name, so values it writes are readable here.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            context = context.getApplicationContext();
            preferences = context.getSharedPreferences("rplayer_preferences", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setFinalSongPath(Context context, String value){
        putString(context, KEY_FINAL_SONG_PATH, value);
    }

    public static String getFinalSongPath(Context context){
        // An empty string means no final song path has been recorded.
        return getString(context, KEY_FINAL_SONG_PATH, "");
    }

    public static void setArtistLayoutType(Context context, int type){
        putInt(context, KEY_DEFAULT_ARTIST_LAYOUT_TYPE, type);
    }

    public static int getArtistLayoutType(Context context){
        // Both the artist and album layout types default to 1.
        return getInt(context, KEY_DEFAULT_ARTIST_LAYOUT_TYPE, 1);
    }

    public static void setAlbumLayoutType(Context context, int type){
        putInt(context, KEY_DEFAULT_ALBUM_LAYOUT_TYPE, type);
    }

    public static int getAlbumLayoutType(Context context){
        return getInt(context, KEY_DEFAULT_ALBUM_LAYOUT_TYPE, 1);
    }

    public static void setMusicPlaying(Context context, boolean playing){
        putBoolean(context, KEY_MUSIC_PLAYING, playing);
    }

    public static boolean isMusicPlaying(Context context){
        // Persisted flag, false when never written; it reflects only the last setMusicPlaying
        // call.
        return getBoolean(context, KEY_MUSIC_PLAYING, false);
    }

    public static void setPlayMode(Context context, int playMode){
        putInt(context, KEY_PLAY_MODE, playMode);
    }

    public static int getPlayMode(Context context){
        // Play mode and play position both default to 0.
        return getInt(context, KEY_PLAY_MODE, 0);
    }

    public static void setPlayPosition(Context context, int position){
        putInt(context, KEY_PLAY_POSITION, position);
    }

    public static int getPlayPosition(Context context){
        return getInt(context, KEY_PLAY_POSITION, 0);
    }

    public static String getColorMode(Context context){
        // Default comes from the pref_default_color_mode resource; this class has no setter for
        // this key.
        return getString(context, KEY_COLOR_MODE, context.getResources().getString(R.string.pref_default_color_mode));
    }

    public static String getGridNumber(Context context){
        return getString(context, KEY_PREF_GRID_NUMBER, context.getResources().getString(R.string.pref_default_grid_numbers));
    }

    /**
     * Maps the stored grid string to a column count. Only "2" through "7" are recognised, and any
     * other string, such as "8" or "", keeps the initial 2. For example, a stored "4" gives 4.
     */
    public static int getGridColumnCount(Context context){
        String grids = AppPrefs.getGridNumber(context);
        int numbers = 2;
        switch (grids){
            case "2":
                numbers = 2;
                break;
            case "3":
                numbers = 3;
                break;
            case "4":
                numbers = 4;
                break;
            case "5":
                numbers = 5;
                break;
            case "6":
                numbers = 6;
                break;
            case "7":
                numbers = 7;
                break;
        }
        return numbers;
    }

    public static void setOnlineSearchShown(Context context, boolean isChecked){
        putBoolean(context, KEY_SHOW_ONLINE_SEARCH, isChecked);
    }
    public static boolean isOnlineSearchShown(Context context){
        // Online search and the visual animation both default to off.
        return getBoolean(context, KEY_SHOW_ONLINE_SEARCH, false);
    }
    public static void setVisualAnimShown(Context context, boolean isChecked){
        putBoolean(context, KEY_SHOW_VISUAL_ANIM, isChecked);
    }
    public static boolean isVisualAnimShown(Context context){
        return getBoolean(context, KEY_SHOW_VISUAL_ANIM, false);
    }

    /**
     * The artist and album tab flags both default to true and have no setter here. They change
     * only through code that writes the same keys directly, for example through putBoolean or
     * PreferenceHelper.
     */
    public static boolean isArtistTabShown(Context context){
        return getBoolean(context, KEY_SHOW_ARTIST_TAB, true);
    }
    public static boolean isAlbumTabShown(Context context){
        return getBoolean(context, KEY_SHOW_ALBUM_TAB, true);
    }

    /**
     * These are the names values are stored under. Renaming one orphans what was already saved
     * under the old name, which then reads back as the default.
     */
    private static final String KEY_VERSION = "pref_version";
    private static final String KEY_DEFAULT_THEME = "pref_default_theme2";
    private static final String KEY_THEME = "pref_theme2";
    private static final String KEY_SORT_ASC = "pref_sort_is_asc";
    private static final String KEY_SORT_TYPE = "pref_sort_type";
    private static final String KEY_FOLDER_PATH = "pref_show_folder_path";
    private static final String KEY_COLOR_MODE = "pref_color_selection_mode2";
    private static final String KEY_PRESETREVERB = "pref_is_presetreverb";
    private static final String KEY_PRESETREVERB_POSITION = "pref_presetreverb_position";
    private static final String KEY_CRASH_INFO = "pref_crash_info";
    private static final String KEY_CRASH_OCCUR = "pref_crash_occur";
    private static final String KEY_DEFAULT_ARTIST_LAYOUT_TYPE = "pref_artist_layout_type";
    private static final String KEY_DEFAULT_ALBUM_LAYOUT_TYPE = "pref_album_layout_type";
    private static final String KEY_MUSIC_PLAYING = "music_is_playing";
    private static final String KEY_FINAL_SONG_PATH = "pref_final_song_path";
    private static final String KEY_PLAY_MODE = "pref_play_mode";
    private static final String KEY_PLAY_POSITION = "pref_play_position";
    private static final String KEY_PREF_GRID_NUMBER = "pref_grid_number2";
    private static final String KEY_SHOW_ONLINE_SEARCH = "pref_show_online_search";
    private static final String KEY_SHOW_VISUAL_ANIM = "pref_show_visual_anim";
    private static final String KEY_SHOW_ARTIST_TAB = "pref_show_artist_tab";
    private static final String KEY_SHOW_ALBUM_TAB = "pref_show_album_tab";





    public static void setCurrentDataSetType(Context context, String value){
        putString(context, KEY_CURRENT_DATA_SET_TYPE, value);
    }

    public static String getCurrentDataSetType(Context context){
        // When unset, the data set type reads as "data_type_default" and its value as an empty
        // string.
        return getString(context, KEY_CURRENT_DATA_SET_TYPE, "data_type_default");
    }

    public static void setCurrentDataSetValue(Context context, String value){
        putString(context, KEY_CURRENT_DATA_SET_VALUE, value);
    }

    public static String getCurrentDataSetValue(Context context){
        return getString(context, KEY_CURRENT_DATA_SET_VALUE, "");
    }

    private static final String KEY_CURRENT_DATA_SET_TYPE = "pref_current_data_set_type";

    private static final String KEY_CURRENT_DATA_SET_VALUE = "pref_current_data_set_value";


    public static String getPlayHistoryNumber(Context context){
        return getString(context, KEY_PREF_PLAY_HISTORY_NUMBER, context.getResources().getString(R.string.pref_default_history_numbers));
    }

    /**
     * Same pattern as getGridColumnCount. Only "50" to "200" in steps of 25 are recognised, and
     * anything else yields 50. For example, "125" gives 125 and "60" gives 50.
     */
    public static int getPlayHistoryCount(Context context){
        String count = AppPrefs.getPlayHistoryNumber(context);
        int number = 50;
        switch (count){
            case "50":
                number = 50;
                break;
            case "75":
                number = 75;
                break;
            case "100":
                number = 100;
                break;
            case "125":
                number = 125;
                break;
            case "150":
                number = 150;
                break;
            case "175":
                number = 175;
                break;
            case "200":
                number = 200;
                break;
        }
        return number;
    }

    /**
     * 播放界面的背景风格
     */
    public static String getPlayInterfaceBackgroundStyle(Context context){
        String defValue = context.getResources().getString(R.string.pref_default_play_interface_background_style);
        return getString(context, KEY_PLAY_INTERFACE_BACKGROUND_STYLE, defValue);
    }

    /**
     * isCircularStyle reads this value; the default comes from the
     * pref_default_play_interface_album_style resource.
     */
    public static String getPlayInterfaceAlbumStyle(Context context){
        String defValue = context.getResources().getString(R.string.pref_default_play_interface_album_style);
        return getString(context, KEY_PLAY_INTERFACE_ALBUM_STYLE, defValue);
    }

    public static boolean isEqualizerEnabled(Context context){
        // The equalizer is off by default.
        return getBoolean(context, KEY_EQUALIZER_ENABLE, false);
    }

    public static void setEqualizerEnabled(Context context, boolean enabled){
        putBoolean(context, KEY_EQUALIZER_ENABLE, enabled);
    }

    private static final String KEY_EQUALIZER_ENABLE = "pref_equalizer_enable";
    public static void setVirtualValue(Context context, int value){
        putInt(context, KEY_VIRTUAL_VALUE, value);
    }

    /**
     * Stored as a plain int with default 0. This class applies no range check, so it returns
     * whatever was written.
     */
    public static int getVirtualValue(Context context){
        return getInt(context, KEY_VIRTUAL_VALUE, 0);
    }

    private static final String KEY_VIRTUAL_VALUE = "pref_virtual_value";
    public static void setBassBoostValue(Context context, int value){
        putInt(context, KEY_BASSBOOST_VALUE, value);
    }

    /**
     * Stored as a plain int with default 0, with no range check here.
     */
    public static int getBassBoostValue(Context context){
        return getInt(context, KEY_BASSBOOST_VALUE, 0);
    }

    private static final String KEY_BASSBOOST_VALUE = "pref_bassboost_value";


    public static void setEqualizerCustomValue(Context context, String value){
        putString(context, KEY_EQUALIZER_CUSTOM_VALUE, value);
    }

    /**
     * Custom equalizer settings are kept as a single string, empty when none have been saved.
     * Callers decide its format.
     */
    public static String getEqualizerCustomValue(Context context){
        return getString(context, KEY_EQUALIZER_CUSTOM_VALUE, "");
    }

    private static final String KEY_EQUALIZER_CUSTOM_VALUE = "pref_equalizer_custom_value";

    public static int getFloatLrcSize(Context context){
        // Floating lyric text size is 19 when never set.
        return getInt(context, KEY_FLOAT_LRC_SIZE, 19);
    }

    public static int getFloatLrcColor(Context context){
        // The default color is read from the lrc_color1 resource on every call that finds nothing
        // stored.
        return getInt(context, KEY_FLOAT_LRC_COLOR, context.getResources().getColor(R.color.lrc_color1));
    }

    public static boolean isFloatLrcLocationLocked(Context context){
        // The floating lyric position is unlocked by default.
        return getBoolean(context, KEY_FLOAT_LRC_LOCATION_LOCK, false);
    }

    public static void setFloatLrcLocationLocked(Context context, boolean locked){
        putBoolean(context, KEY_FLOAT_LRC_LOCATION_LOCK, locked);
    }


    public static void setFloatLrcColor(Context context, int color){
        putInt(context, KEY_FLOAT_LRC_COLOR, color);
    }

    public static void setFloatLrcSize(Context context, int size){
        putInt(context, KEY_FLOAT_LRC_SIZE, size);
    }

    public static void setFloatLrcLocationX(Context context, int x){
        putInt(context, KEY_FLOAT_LRC_LOCATION_X, x);
    }

    /**
     * The X and Y coordinates each default to 0.
     */
    public static int getFloatLrcLocationX(Context context){
        return getInt(context, KEY_FLOAT_LRC_LOCATION_X, 0);
    }

    public static void setFloatLrcLocationY(Context context, int y){
        putInt(context, KEY_FLOAT_LRC_LOCATION_Y, y);
    }

    public static int getFloatLrcLocationY(Context context){
        return getInt(context, KEY_FLOAT_LRC_LOCATION_Y, 0);
    }

    public static boolean isFloatLrcEnabled(Context context){
        // Floating lyrics are off until enabled.
        return getBoolean(context, KEY_FLOAT_LRC_ENABLE, false);
    }

    public static void setFloatLrcEnabled(Context context, boolean enabled){
        putBoolean(context, KEY_FLOAT_LRC_ENABLE, enabled);
    }

    /**
     * These two flags, like the filter and screen-on flags below, have no setter in this class and
     * default to false.
     */
    public static boolean isCloseAfterEnd(Context context){
        return getBoolean(context, KEY_IS_CLOSE_AFTER_END, false);
    }
    public static boolean isCloseTimeOver(Context context){
        return getBoolean(context, KEY_IF_CLOSE_TIME_OVER, false);
    }

    public static String getNotificationStyle(Context context){
        // The default comes from the pref_default_notification_style resource.
        return getString(context, KEY_NOTIFICATION_STYLE, context.getResources().getString(R.string.pref_default_notification_style));
    }

    public static boolean isFilterEnabled(Context context){
        return getBoolean(context, KEY_FILTER, false);
    }

    public static boolean isScreenOn(Context context){
        return getBoolean(context, KEY_SCREEN_ON, false);
    }

    private static final String KEY_PLAY_INTERFACE_BACKGROUND_STYLE = "play_interface_background_style";
    private static final String KEY_PLAY_INTERFACE_ALBUM_STYLE = "pref_play_interface_album_style";
    private static final String KEY_PREF_PLAY_HISTORY_NUMBER = "pref_play_history_number";
    private static final String KEY_IS_CLOSE_AFTER_END = "close_after_end";
    private static final String KEY_IF_CLOSE_TIME_OVER = "pref_if_close_time_over";
    private static final String KEY_NOTIFICATION_STYLE = "pref_notification_style2";
    private static final String KEY_FILTER = "pref_filter";
    private static final String KEY_SCREEN_ON = "pref_screen_on";


    private static final String KEY_FLOAT_LRC_COLOR = "pref_float_lrc_color";
    private static final String KEY_FLOAT_LRC_SIZE = "pref_float_lrc_size";
    private static final String KEY_FLOAT_LRC_LOCATION_LOCK = "pref_float_lrc_location_lock";
    private static final String KEY_FLOAT_LRC_LOCATION_X = "pref_enable_float_lrc_location_x";
    private static final String KEY_FLOAT_LRC_LOCATION_Y = "pref_enable_float_lrc_location_y";
    private static final String KEY_FLOAT_LRC_ENABLE = "pref_enable_float_lrc";
}
