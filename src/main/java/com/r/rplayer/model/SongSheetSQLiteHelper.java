/*
 * Creates and upgrades the SQLite database that stores song sheets, the songs in each sheet and
 * recently played songs, and hands out one shared helper. getInstance builds the helper lazily
 * from the application context using double-checked locking, and writableDatabase opens the
 * database through it. onCreate makes all three tables at the current version; onUpgrade brings
 * older databases to the same shape. Songs refer to their sheet by name, which is unique in
 * songSheet.
 */
package com.r.rplayer.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.r.rplayer.BaseApplication;

/**
 * 数据库类
 */

public class SongSheetSQLiteHelper extends SQLiteOpenHelper {
    /**
     * The unique sheet name is the column the song table's foreign key points to.
     */
    private static String createSongSheetSql = "create table songSheet (" +
            "id integer primary key autoincrement," +
            "songSheetName text unique," +//歌单名
            "addTime integer not null)";//歌单创建时间
    /**
     * One row per song per sheet, holding a copy of the song's metadata and path rather than a
     * reference to another table.
     */
    private static String createSongSql = "create table song (" +
            "id integer primary key autoincrement," +
            "songSheetName text," +//外键 歌单名
            "fileName text not null," +//文件名(有后缀)
            "title text not null," +//标题
            "duration integer not null," +//时长
            "album text not null," +//专辑名
            "singer text not null," +//歌手
            "year text not null," +//发行时间
            "type text not null," +//文件类型
            "fileUrl text not null," +//文件路径
            "size text not null," +//文件大小(M)
            "sizeLong long," +//文件大小(字节)
            "addTime integer not null," +//歌曲被添加到歌单的时间
            "constraint songSheet_song_songSheetName foreign key(songSheetName) references songSheet(songSheetName))";
    /**
     * Same columns as song, without the sheet name.
     */
    private static String createRecentSql = "create table recentPlay (" +
            "id integer primary key autoincrement," +
            "fileName text not null," +//文件名(有后缀)
            "title text not null," +//标题
            "duration integer not null," +//时长
            "album text not null," +//专辑名
            "singer text not null," +//歌手
            "year text not null," +//发行时间
            "type text not null," +//文件类型
            "fileUrl text not null," +//文件路径
            "size text not null," +//文件大小(M)
            "sizeLong long," +//文件大小(字节)
            "addTime integer not null)";
    private static SongSheetSQLiteHelper instance;

    private SongSheetSQLiteHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
    }

    /**
     * 构造方法()
     */
    public SongSheetSQLiteHelper(Context context) {
        // Schema version 3. Raising it requires a matching step in onUpgrade.
        this(context, "song_sheet.db", null, 3);
    }

    /**
     * The first open runs onCreate or onUpgrade as the file's stored version requires.
     */
    public static SQLiteDatabase writableDatabase() {
        return getInstance().getWritableDatabase();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a helper.
     */
    public static SongSheetSQLiteHelper getInstance() {
        if (instance == null) {
            synchronized (SongSheetSQLiteHelper.class) {
                if (instance == null) {
                    instance = new SongSheetSQLiteHelper(BaseApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSongSheetSql);
        db.execSQL(createSongSql);
        db.execSQL(createRecentSql);
        Log.d("SongSheetSQLiteHelper", "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the step of each version crossed. Version 2 adds recentPlay; version 3 adds sizeLong to
        // song and to a recentPlay made at version 2 (createRecentSql already has it).
        if (oldVersion < 2) {
            db.execSQL(createRecentSql);
        }
        if (oldVersion < 3) {
            // Example: upgrading from 1 creates recentPlay with sizeLong already present, then
            // adds sizeLong to song. Because oldVersion is 1, recentPlay is not altered, which
            // would fail with a duplicate column.
            db.execSQL("ALTER TABLE 'song' add 'sizeLong' long");
            if (oldVersion == 2) {
                db.execSQL("ALTER TABLE 'recentPlay' add 'sizeLong' long");
            }
        }
        Log.d("SongSheetSQLiteHelper", "onUpgrade");
    }
}
