/*
 * Shows one set of songs, chosen by a data-set type and value passed through start, and lets the
 * user play, add to, remove from and delete them. The activity keeps its own songs list, shared
 * with SongListAdapter, and uses the playback controller it takes from MusicService when created.
 * isPlayingSet records whether this set is the one the player currently uses, matched against the
 * type and value stored in AppPrefs. While it is, each change to songs is pushed to the player by
 * refreshPlaybackList and announced with an "action_data_set_change" broadcast. Sheet edits also
 * reload DataModel's song sheets and set ActivityMain.needRefreshPlaylist.
 */
package com.r.rplayer.musiclist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.BaseActivity;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.PlaybackCallback;
import com.r.rplayer.R;
import com.r.rplayer.decoration.ScrollHideListener;
import com.r.rplayer.dialog.MusicSelectDialog;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.playinterface.ActivityPlay;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.StatusBarUtil;
import com.r.rplayer.util.ToastUtil;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.TouchScrollBar;

import java.io.File;
import java.util.ArrayList;

/**
 * 列表界面
 */

public class ActivityMusicList extends BaseActivity implements View.OnClickListener, PlaybackCallback {
    /**
     * Read only in onResume, where it makes the screen re-read the play mode; this class never
     * resets it.
     */
    public static boolean needsReload;
    private ImageView addButton;
    private MusicSelectDialog addSongDialog;
    private TouchScrollBar scrollBar;
    private ImageView floatingButton;
    private RecyclerView recyclerView;
    private MusicBinder playbackQueue;
    /**
     * The same list object is given to the adapter, so edits appear after notifyDataSetChanged; it
     * is cleared and refilled, never replaced.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private SongListAdapter songAdapter;
    /**
     * True when the player's list came from this set; opening from a file always makes it false at
     * start.
     */
    private boolean isPlayingSet;
    private int playMode;
    private String dataSetType;
    private String dataSetValue;

    /**
     * Needs playbackQueue already set, so onCreate calls it after fetching the controller. When
     * this set is playing, the player's own list is shown, so the rows match the player's indexes.
     */
    private void loadExtras() {
        dataSetType = getIntent().getStringExtra("extra_data_set_type");
        dataSetValue = getIntent().getStringExtra("extra_data_set_value");
        if (ActivityMain.openedFromFile || !(TextUtils.equals(dataSetType, AppPrefs.getCurrentDataSetType(this))
                && TextUtils.equals(dataSetValue, AppPrefs.getCurrentDataSetValue(this)))) {
            isPlayingSet = false;
        } else {
            isPlayingSet = true;
        }
        // Falls back to querying the set when the player is missing or holds no list.
        if (!isPlayingSet || playbackQueue == null || playbackQueue.getPlaylistItems() == null) {
            songs.addAll(AudioUtils.getSongsByType(this, dataSetType, dataSetValue));
        } else {
            songs.addAll(playbackQueue.getPlaylistItems());
        }
        songAdapter = new SongListAdapter(songs, this, playMode, dataSetType);
        // Only a song sheet gives the adapter a title; the removal code later uses that title as
        // the sheet name.
        if (TextUtils.equals(dataSetType, "data_type_song_sheet")) {
            songAdapter.setTitle(dataSetValue);
        }
        songAdapter.setListener(this);
    }

    /**
     * 设置状态栏样式
     */
    private void applyStatusBarStyle() {
        if (TextUtils.equals(AppPrefs.getThemeName(this), "white") || isLightTheme) {
            StatusBarUtil.setStatusBarStyle(this, false);
        } else {
            StatusBarUtil.setStatusBarStyle(this, true);
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        addButton = findViewById(R.id.iv_add);
        ImageView back = findViewById(R.id.iv_back);
        TextView title = findViewById(R.id.tv_title);
        title.setText(dataSetValue);
        floatingButton = findViewById(R.id.floatingActionButton);

        back.setOnClickListener(this);
        // Only song sheets can have songs added, so other sets hide the button.
        if (TextUtils.equals(dataSetType, "data_type_song_sheet")) {
            addButton.setOnClickListener(this);
        } else {
            addButton.setVisibility(View.GONE);
        }
        floatingButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(songAdapter);
        ScrollHideListener listener = new ScrollHideListener(floatingButton);
        listener.setFixedHeight(300);
        recyclerView.addOnScrollListener(listener);

        scrollBar = findViewById(R.id.scroll_bar);
        scrollBar.setIndicator(new AlphabetIndicator(this), true);
    }

    /**
     * 跳转
     */
    public static void start(Context context, String dataType, String value) {
        Intent intent = new Intent(context, ActivityMusicList.class);
        intent.putExtra("extra_data_set_type", dataType);
        intent.putExtra("extra_data_set_value", value);
        context.startActivity(intent);
    }

    /**
     * Keeps the current song if it is still in songs by moving the player's index to it. Example:
     * the current song is at 5 and row 2 is removed, so it is now at 4 and the index becomes 4. If
     * the current song is gone, or there was none, playback restarts at row 0, playing only if it
     * was playing. Without a player nothing happens, including the broadcast.
     */
    private void refreshPlaybackList() {
        if (playbackQueue != null) {
            Song curSong = playbackQueue.getCurrentSong();
            playbackQueue.setPlaylist(songs);
            playbackQueue.setDefaultList(false);
            int listIndex = curSong != null ? AudioUtils.indexOfSong(curSong.getFileUrl(), songs) : -1;
            if (listIndex == -1) {
                playbackQueue.prepareAndPlay(0, playbackQueue.isPlaying());
            } else if (listIndex != playbackQueue.getCurrentIndex()) {
                playbackQueue.setCurrentIndex(listIndex);
            }
            Intent intent = new Intent("action_data_set_change");
            // Limits the broadcast to this app's own receivers.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onReloadSongs() {
    }

    @Override
    public boolean onAddToSheet(int position, Song song, String songSheetName) {
        //判断歌曲是否已经存在
        boolean success = AudioUtils.addSongToSheet(songSheetName, song);
        if (success) {
            DataModel.loadSongSheets(this);
            ActivityMain.needRefreshPlaylist = true;
            AudioUtils.addSongToSheet(songSheetName, song);
            if (!ActivityMain.openedFromFile && TextUtils.equals("data_type_song_sheet", AppPrefs.getCurrentDataSetType(this))
                    && TextUtils.equals(songSheetName, AppPrefs.getCurrentDataSetValue(this))) {
                if (playbackQueue != null) {
                    Song curSong = playbackQueue.getCurrentSong();
                    ArrayList<Song> list = AudioUtils.getSongsInSheet(this, songSheetName);
                    playbackQueue.setPlaylist(list);
                    int listIndex = curSong != null ? AudioUtils.indexOfSong(curSong.getFileUrl(), list) : -1;
                    if (listIndex == -1) {
                        playbackQueue.prepareAndPlay(0, playbackQueue.isPlaying());
                    } else if (listIndex != playbackQueue.getCurrentIndex()) {
                        playbackQueue.setCurrentIndex(listIndex);
                    }
                }
            }
            ToastUtil.showToast(this, getResources().getString(R.string.toast_add_success));
            return true;
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.toast_already_exists));
            return false;
        }
    }

    @Override
    public void onRemoveFromSheet(int position, Song song) {
        songs.remove(position);
        Log.d("ActivityMusicList", "onRemove: " + song.getFileUrl());
        if (isPlayingSet) {
            refreshPlaybackList();
        }
        // Only a song sheet loses the song in the database; any other set just drops the row from
        // this screen.
        if (songAdapter.isSongSheet()) {
            AudioUtils.removeSongFromSheet(songAdapter.getTitle(), song);
            DataModel.loadSongSheets(this);
            ActivityMain.needRefreshPlaylist = true;
        }
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaySong(int position, Song song) {
        if (playbackQueue != null) {
            if (!isPlayingSet) {
                if (playbackQueue.isPlaying()) {
                    playbackQueue.pausePlayer();
                }
                playbackQueue.setPlaylist(songs);
                playbackQueue.setDefaultList(false);
                playbackQueue.prepareAndPlay(position, true);
                isPlayingSet = true;
                Intent intent = new Intent("action_data_set_change");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                AppPrefs.setCurrentDataSetType(this, dataSetType);
                AppPrefs.setCurrentDataSetValue(this, dataSetValue);
            } else {
                // The queue is replaced only when another screen has since given it other songs.
                if (!playbackQueue.getPlaylistItems().equals(songs)) {
                    playbackQueue.setPlaylist(songs);
                    playbackQueue.setDefaultList(false);
                    AppPrefs.setCurrentDataSetType(this, dataSetType);
                    AppPrefs.setCurrentDataSetValue(this, dataSetValue);
                    Intent intent = new Intent("action_data_set_change");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
                // position is valid here because the player's list now equals songs.
                playbackQueue.playAt(position);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floatingActionButton:
                ActivityPlay.launch(this, v);
                break;
            case R.id.iv_add:
                // The dialog is built once and reused. After a selection, the list is reloaded
                // from the sheet in the database rather than patched, then pushed to the player
                // and the shared sheet data.
                if (addSongDialog == null) {
                    addSongDialog = new MusicSelectDialog(this, dataSetValue);
                    addSongDialog.setSelectionListener(() -> {
                        songs.clear();
                        songs.addAll(AudioUtils.getSongsInSheet(ActivityMusicList.this, dataSetValue));
                        if (isPlayingSet && playbackQueue != null) {
                            refreshPlaybackList();
                        }
                        songAdapter.notifyDataSetChanged();
                        scrollBar.requestLayout();
                        DataModel.loadSongSheets(ActivityMusicList.this);
                        ActivityMain.needRefreshPlaylist = true;
                    });
                }
                addSongDialog.showWithSelection(songs);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playMode = AppPrefs.getPlayMode(this);
        if (MusicService.getInstance() != null) {
            playbackQueue = MusicService.getInstance().getPlaybackController();
        }
        setContentView(R.layout.activity_musiclist);
        loadExtras();
        initViews();
        applyStatusBarStyle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playbackQueue = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A play mode changed elsewhere reaches the adapter only when needsReload is set.
        if (needsReload) {
            int playMode = AppPrefs.getPlayMode(this);
            if (this.playMode != playMode) {
                this.playMode = playMode;
                songAdapter.setPlayMode(this.playMode);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDeleteSong(int pos, Song song) {
        File file = new File(song.getFileUrl());
        boolean deleted = true;
        if (file.exists()) {
            deleted = file.delete();
        }
        Log.d("ActivityMusicList", "onDeleted: success: " + deleted + " path: " + song.getFileUrl());
        if (deleted) {
            // Asks the system media scanner to rescan the path so it drops the deleted file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
            // Tells this app's own receivers that a file was removed.
            Intent deletedIntent = new Intent("action_file_deleted");
            deletedIntent.setPackage(getPackageName());
            sendBroadcast(deletedIntent);
            // From here the same list, player and sheet updates as onRemoveFromSheet apply.
            songs.remove(pos);
            if (isPlayingSet) {
                refreshPlaybackList();
            }
            if (songAdapter.isSongSheet()) {
                AudioUtils.removeSongFromSheet(songAdapter.getTitle(), song);
                DataModel.loadSongSheets(this);
                ActivityMain.needRefreshPlaylist = true;
            }
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Without a player the mode is ignored and playMode is left unchanged.
     */
    @Override
    public void onPlayModeChanged(int mode) {
        if (playbackQueue != null) {
            playMode = mode;
            playbackQueue.setPlayMode(playMode);
        }
    }
}
