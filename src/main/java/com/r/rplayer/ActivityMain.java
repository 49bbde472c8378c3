/*
 * Hosts the main library screen: five tab fragments in a ViewPager, a side drawer and a search box
 * that filters the song tab. The library is read on a worker thread once storage permission is
 * held. After that every tab is refreshed and the playback service is started, whose callback
 * stores its controller in player; play actions are ignored while player is still null. The song
 * tab reports clicks, deletes and sheet changes back through PlaybackCallback. A broadcast
 * receiver and static flags checked in onResume bring the tabs up to date after data changes
 * elsewhere, and a one-second task keeps the side bar current while the screen is resumed.
 */
package com.r.rplayer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.album.AlbumFragment;
import com.r.rplayer.artist.ArtistFragment;
import com.r.rplayer.decoration.ScrollHideListener;
import com.r.rplayer.dialog.MessageDialog;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.playinterface.ActivityPlay;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;
import com.r.rplayer.song.SongFragment;
import com.r.rplayer.songfolder.SongFolderFragment;
import com.r.rplayer.songsheet.SongSheetFragment;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.PermissionUtils;
import com.r.rplayer.util.ThreadPoolUtil;
import com.r.rplayer.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 主界面：五个音乐库标签页和侧边栏
 */
public class ActivityMain extends BaseActivity implements View.OnClickListener, PlaybackCallback {
    public static boolean openedFromFile;
    /**
     * Static flags that can be raised without a reference to this activity. onResume acts on them
     * and clears them: needRefreshPlaylist reloads the song sheets, and either of the other two
     * redraws the song list and its play mode.
     */
    public static boolean needRefreshPlaylist;
    public static boolean needRefreshPlayingList;
    public static boolean needRefreshSongList;
    /**
     * Set only by the MusicService.start callback in loadData and null until then; every use in
     * this class checks for null first.
     */
    private MusicBinder player;
    private DrawerLayout drawerLayout;
    private SideBarContainer sideBar;
    private EditText searchText;
    /**
     * 创建界面时的主题，侧边栏切换主题后据此重新创建界面
     */
    private String themeName;
    /**
     * 创建界面时的网格列数，设置里改了列数后据此重建网格
     */
    private String gridNumber;
    /**
     * Created once per activity instance and held directly, so the pager, loadData and the
     * callbacks all reach the same fragment objects.
     */
    private final SongFragment songFragment = new SongFragment();
    private final AlbumFragment albumFragment = new AlbumFragment();
    private final ArtistFragment artistFragment = new ArtistFragment();
    private final SongFolderFragment folderFragment = new SongFolderFragment();
    private final SongSheetFragment sheetFragment = new SongSheetFragment();
    /**
     * Built with the activity on the main thread, so sideBarTask runs there and may touch views.
     */
    private final Handler handler = new Handler();

    /**
     * 别的界面改变了播放列表或删除了文件后重新加载音乐库
     */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions registered in onCreate arrive here: a deleted file needs a full
            // reload of the library, while a data-set change only needs the song list redrawn.
            if (TextUtils.equals(intent.getAction(), "action_file_deleted")) {
                loadData();
            } else {
                songFragment.refreshAdapter();
            }
        }
    };

    /**
     * 每秒刷新侧边栏的进度和睡眠倒计时
     */
    private final Runnable sideBarTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                sideBar.updateProgress();
                sideBar.setInSleepMode(player.isStopTimerActive());
                if (player.isStopTimerActive()) {
                    sideBar.updateCountdown(player.getStopAt(), player.getStopAtTime());
                }
            }
            // Reposts itself even while player is null, so the side bar starts updating as soon as
            // the service connects; only onPause ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    public MusicBinder getPlayer() {
        return player;
    }

    /**
     * 在后台线程读取音乐库，完成后刷新各标签页并启动播放服务
     */
    private void loadData() {
        // DataModel.initData runs on a pool thread, and the fragments are touched only after
        // returning to the UI thread.
        ThreadPoolUtil.execute(() -> {
            DataModel.initData(getApplicationContext());
            runOnUiThread(() -> {
                // The load can outlast the activity, for example across recreate after a theme
                // change; then nothing is refreshed and no service start is requested.
                if (isDestroyed()) return;
                songFragment.refreshSongs();
                albumFragment.refreshAlbums();
                artistFragment.refreshArtists();
                folderFragment.reloadFolders();
                sheetFragment.reloadSheets(true);
                // Runs after every load, including reloads after a delete, so a service start is
                // requested each time and the callback overwrites player.
                MusicService.start(this, service -> player = service.getPlaybackController());
            });
        });
    }

    /**
     * The recent-play history is cleared only by the yes button, which then closes the dialog; any
     * other way of closing it leaves the history unchanged.
     */
    public void showClearHistoryDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.messageText.setText(R.string.dialog_clear_history);
        dialog.yesButton.setOnClickListener(v -> {
            AudioUtils.clearRecentPlay();
            dialog.cancel();
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 标签页是本界面自己的 Fragment：重建时（如换主题后）不恢复旧的 Fragment
        super.onCreate(null);
        themeName = AppPrefs.getThemeName(this);
        gridNumber = AppPrefs.getGridNumber(this);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        sideBar = findViewById(R.id.side_bar);
        searchText = findViewById(R.id.et_search);
        View floatingButton = findViewById(R.id.floatingActionButton);
        floatingButton.setOnClickListener(this);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(songFragment, getString(R.string.tab_song));
        adapter.addFragment(albumFragment, getString(R.string.tab_album));
        adapter.addFragment(artistFragment, getString(R.string.tab_artist));
        adapter.addFragment(folderFragment, getString(R.string.tab_folder));
        adapter.addFragment(sheetFragment, getString(R.string.tab_list));
        ViewPager viewPager = findViewById(R.id.view_pager);
        // Keeps all four other tabs attached while one is shown, so loadData and onResume can
        // refresh tabs that are off screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        // A single listener shared by all five tabs, so scrolling any of the lists acts on the
        // same floating button.
        ScrollHideListener scrollListener = new ScrollHideListener(floatingButton);
        songFragment.setScrollListener(scrollListener);
        albumFragment.setScrollListener(scrollListener);
        artistFragment.setScrollListener(scrollListener);
        folderFragment.setScrollListener(scrollListener);
        sheetFragment.setScrollListener(scrollListener);
        // Only the song tab reports back to this activity through PlaybackCallback.
        songFragment.setListener(this);
        // 搜索框：有关键字时歌曲页只列出搜索结果
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so "  love " searches for "love", and text made only of spaces counts
                // as empty: the filter becomes null and the list leaves flat mode.
                String key = s.toString().trim();
                songFragment.setFilteredSongs(key.isEmpty() ? null : AudioUtils.searchSongs(DataModel.songs, key));
                songFragment.setFlat(!key.isEmpty());
                // Switches to the song tab so the results are visible no matter which tab was
                // open.
                viewPager.setCurrentItem(0);
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                // 侧边栏切换了夜间模式后重新创建界面
                if (!TextUtils.equals(themeName, AppPrefs.getThemeName(ActivityMain.this))) {
                    recreate();
                }
            }
        });
        // Registered for the whole life of the activity and unregistered in onDestroy, so changes
        // made while another screen is on top are still picked up.
        IntentFilter filter = new IntentFilter("action_data_set_change");
        filter.addAction("action_file_deleted");
        registerReceiver(dataReceiver, filter);
        // Without permission the load waits for onRequestPermissionsResult, which handles the
        // result whatever the request code.
        if (PermissionUtils.hasStoragePermission(this)) {
            loadData();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the read permission, decides; an empty result, as from a
        // cancelled request, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadData();
        } else {
            ToastUtil.showToast(this, getString(R.string.toast_no_external_read_write_permission));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The side bar is re-read from preferences on every resume, because they may have changed
        // while this screen was paused.
        sideBar.refreshDarkMode();
        sideBar.setSearchVisible(AppPrefs.isOnlineSearchShown(this));
        // Paired with removeCallbacks in onPause, so only one chain of sideBarTask runs at a time.
        handler.post(sideBarTask);
        // Example: the grid was built for "2" and the preference now says "3". The three grid tabs
        // are rebuilt once, and the new value is stored so later resumes do nothing.
        if (!TextUtils.equals(gridNumber, AppPrefs.getGridNumber(this))) {
            gridNumber = AppPrefs.getGridNumber(this);
            albumFragment.updateGridLayout();
            artistFragment.applyGridSpan();
            sheetFragment.rebuildAdapter();
        }
        // Each flag is cleared before its work is done, so a flag raised again later triggers
        // another refresh.
        if (needRefreshPlaylist) {
            needRefreshPlaylist = false;
            DataModel.loadSongSheets(this);
            sheetFragment.reloadSheets(true);
        }
        if (needRefreshSongList || needRefreshPlayingList) {
            needRefreshSongList = false;
            needRefreshPlayingList = false;
            songFragment.refreshAdapter();
            songFragment.setPlayMode(AppPrefs.getPlayMode(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(sideBarTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dataReceiver);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.floatingActionButton:
                ActivityPlay.launch(this, v);
                break;
            default:
                break;
        }
    }

    /**
     * 排序改变或下拉刷新：重新读取歌曲列表
     */
    @Override
    public void onReloadSongs() {
        // Sort settings are reloaded before the songs, so a changed order reaches the list that
        // loadSongs builds. Only the song tab is refreshed; the other tabs keep their data.
        DataModel.loadSortSettings(this);
        DataModel.loadSongs(this);
        songFragment.refreshSongs();
    }

    /**
     * 点击歌曲：播放当前列出的歌曲列表中的第position首
     */
    @Override
    public void onPlaySong(int position, Song song) {
        if (player == null) {
            return;
        }
        // position indexes the list the song tab shows: the search results while the box has text,
        // otherwise the whole library. Example: with results [B, D], position 1 plays D.
        ArrayList<Song> list = searchText.length() > 0 ? songFragment.getFilteredSongs() : DataModel.songs;
        player.setPlaylist(list);
        // A reference comparison: true only when the library list object itself became the
        // playlist, not a search result.
        player.setDefaultList(list == DataModel.songs);
        AppPrefs.setCurrentDataSetType(this, "data_type_default");
        AppPrefs.setCurrentDataSetValue(this, "");
        player.prepareAndPlay(position, true);
    }

    /**
     * 删除歌曲文件
     */
    @Override
    public void onDeleteSong(int position, Song song) {
        File file = new File(song.getFileUrl());
        // A file that is already gone counts as deleted, so the library is still reloaded. If the
        // delete fails, nothing changes and no message is shown.
        if (!file.exists() || file.delete()) {
            loadData();
        }
    }

    /**
     * 把歌曲从歌单移除（主界面的歌曲列表不属于歌单）
     */
    @Override
    public void onRemoveFromSheet(int position, Song song) {
    }

    /**
     * 把歌曲加入歌单
     */
    @Override
    public boolean onAddToSheet(int position, Song song, String songSheetName) {
        // On success the sheets are re-read and the sheet tab is redrawn so the new entry shows. A
        // false result is reported to the user as the song already being in the sheet.
        if (AudioUtils.addSongToSheet(songSheetName, song)) {
            DataModel.loadSongSheets(this);
            sheetFragment.reloadSheets(true);
            ToastUtil.showToast(this, getString(R.string.toast_add_success));
            return true;
        }
        ToastUtil.showToast(this, getString(R.string.toast_already_exists));
        return false;
    }

    /**
     * 切换播放模式
     */
    @Override
    public void onPlayModeChanged(int playMode) {
        // A mode change made before the service connects is dropped here.
        if (player != null) {
            player.setPlayMode(playMode);
        }
    }
}
