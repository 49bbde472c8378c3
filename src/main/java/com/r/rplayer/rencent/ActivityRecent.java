/*
 * Shows a list of songs loaded once in onCreate from AudioUtils: play history for type 0 or
 * recently added songs for type 1. A floating button opens the play screen. onCreate reads the
 * type from the launch intent and takes the playback controller from the running MusicService
 * before initViews builds the list, so both are set before any row can be tapped. Taps arrive at
 * onPlaySong through RecentAdapter. The first tap hands recentList to the controller, records a
 * default data-set type in AppPrefs and broadcasts action_data_set_change within the app package;
 * later taps play by position. The other PlaybackCallback methods do nothing here.
 */
package com.r.rplayer.rencent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.BaseActivity;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.PlaybackCallback;
import com.r.rplayer.R;
import com.r.rplayer.decoration.ScrollHideListener;
import com.r.rplayer.playinterface.ActivityPlay;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.StatusBarUtil;

import java.util.ArrayList;

/**
 * Lists either play history or recently added songs, chosen by the "extra_data_type" extra. Row
 * taps come back through PlaybackCallback.onPlaySong and start playback on the service's
 * controller.
 */
public class ActivityRecent extends BaseActivity implements View.OnClickListener, PlaybackCallback {

    /**
     * Filled once in initViews and shared by reference with RecentAdapter, then passed to
     * setPlaylist on the first tap. The positions the adapter reports index directly into it.
     */
    private ArrayList<Song> recentList = new ArrayList<>();
    //1 recent add 0 recent recent_play
    private int dataType;
    private RecyclerView recyclerView;
    private View floatingButton;
    /**
     * Null when MusicService had no instance at onCreate, and again after onDestroy; onPlaySong
     * checks it before doing anything.
     */
    private MusicBinder playbackController;
    /**
     * Set by the first tap, once recentList has been handed to the controller. Later taps then
     * only play from it, and re-send it only if the controller's list no longer holds its songs.
     */
    private boolean listChanged;

    /**
     * Chooses the status bar style flag from the theme: false for the "white" theme name or a
     * light theme, true otherwise. It reads isLightTheme from BaseActivity.
     */
    private void applyStatusBarStyle() {
        if (TextUtils.equals(AppPrefs.getThemeName(this), "white") ||isLightTheme) {
            StatusBarUtil.setStatusBarStyle(this, false);
        } else {
            StatusBarUtil.setStatusBarStyle(this, true);
        }
    }


    /**
     * Starts this screen from any Context, with dataType as its only extra.
     */
    public static void start(Context context, int dataType) {
        Intent recentIntent = new Intent(context, ActivityRecent.class);
        recentIntent.putExtra("extra_data_type", dataType);
        context.startActivity(recentIntent);
    }

    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        floatingButton = findViewById(R.id.floatingActionButton);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // Any value other than 0 or 1 loads nothing and keeps the title from the layout, so only
        // the header row shows.
        switch (dataType) {
            case 0:
                recentList.addAll(AudioUtils.getRecentPlays(this));
                tvTitle.setText(R.string.nav_play_history);
                break;
            case 1:
                recentList.addAll(AudioUtils.getRecentlyAddedSongs(this));
                tvTitle.setText(R.string.nav_recent_add);
                break;
            default:
                break;
        }
        ivBack.setOnClickListener(this);
        floatingButton.setOnClickListener(this);
        // Gives ScrollHideListener the floating button and a fixed height of 300, then attaches it
        // to the list's scroll events.
        ScrollHideListener listener = new ScrollHideListener(floatingButton);
        listener.setFixedHeight(300);
        recyclerView.addOnScrollListener(listener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets recentList itself, so the list is filled above first; nothing here
        // notifies the adapter of later changes.
        RecentAdapter adapter = new RecentAdapter(this, recentList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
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
        return false;
    }

    @Override
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public void onRemoveFromSheet(int position, Song song) {

    }

    @Override
    public void onDeleteSong(int position, Song song) {

    }

    @Override
    public void onPlaySong(int position, Song song) {
        if (playbackController != null) {
            if (!listChanged) {
                // The current track is paused before the playlist is swapped, so it is stopped
                // before prepareAndPlay loads the new position.
                if (playbackController.isPlaying()) {
                    playbackController.pausePlayer();
                }
                playbackController.setPlaylist(recentList);
                playbackController.setDefaultList(false);
                // No list screen holds this list, so none may take the playlist as its own.
                AppPrefs.setCurrentDataSetType(this, "data_type_default");
                AppPrefs.setCurrentDataSetValue(this, "");
                // Example: tapping the third song row passes position 2, an index into recentList,
                // because RecentAdapter subtracts its one header row before tagging the row.
                playbackController.prepareAndPlay(position, true);
                listChanged = true;
                //notify change data
                Intent intent = new Intent();
                intent.setAction("action_data_set_change");
                intent.setPackage(getPackageName());
                // setPackage limits the broadcast to this app's own receivers.
                sendBroadcast(intent);
            } else {
                // Another screen may have given the controller its own list since the first tap.
                if (!playbackController.getPlaylistItems().equals(recentList)) {
                    playbackController.setPlaylist(recentList);
                    playbackController.setDefaultList(false);
                    AppPrefs.setCurrentDataSetType(this, "data_type_default");
                    AppPrefs.setCurrentDataSetValue(this, "");
                    Intent intent = new Intent("action_data_set_change");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
                // Unlike the first tap, the current track is not paused before playAt.
                playbackController.playAt(position);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Back goes through onBackPressed; the floating button launches ActivityPlay with the
        // tapped view passed along.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.floatingActionButton:
                ActivityPlay.launch(this, v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews, which branches on it; a launch without the extra gets 0, play
        // history.
        dataType = getIntent().getIntExtra("extra_data_type", 0);
        // The controller is fetched only once here; if the service starts later, this screen keeps
        // a null controller until it is recreated.
        if (MusicService.getInstance() != null) {
            playbackController = MusicService.getInstance().getPlaybackController();
        }
        // Runs before setContentView.
        applyStatusBarStyle();
        setContentView(R.layout.activity_recent);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the controller makes any later onPlaySong call a no-op.
        this.playbackController = null;
    }
}
