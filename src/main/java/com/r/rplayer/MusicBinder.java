/*
 * Drives a single MediaPlayer over an in-memory playlist. Controls from the notification, headset,
 * widgets and the media-control receiver all end in play, pause, playNext or playPrevious. Each
 * song is opened by prepareAndPlay and prepared asynchronously; onPrepared marks the player ready,
 * applies any pending seek and starts it if asked, and onCompletion moves on according to the play
 * mode. State changes are pushed to the media session, the notification, the home-screen widgets
 * and the floating lyric window. The constructor restores the last queue from AppPrefs, a Handler
 * runs the stop timer and the widget progress loop, and release tears everything down.
 */
package com.r.rplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.r.rplayer.lyric.FloatingLyricWindow;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.model.HeadsetPlugReceiver;
import com.r.rplayer.model.MusicControlReceiver;
import com.r.rplayer.model.MusicNotification;
import com.r.rplayer.model.WidgetButtonReceiver;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioEffects;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.MediaSessionController;
import com.r.rplayer.util.SystemUtil;
import com.r.rplayer.util.VolumeFader;
import com.r.rplayer.widget.MusicAppWidget;
import com.r.rplayer.widget.MusicAppWidgetAutoColor;
import com.r.rplayer.widget.MusicAppWidgetDark;
import com.r.rplayer.widget.MusicAppWidgetDarkSmall;
import com.r.rplayer.widget.MusicAppWidgetLight;
import com.r.rplayer.widget.MusicAppWidgetLightSmall;
import com.r.rplayer.widget.MusicAppWidgetSmall;
import com.r.rplayer.widget.WidgetPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;

/**
 * 音乐播放核心类
 * 负责：
 * 1. 音频播放的核心控制（播放、暂停、停止、上一曲、下一曲等）
 * 2. 播放列表管理（随机、循环、历史记录等）
 * 3. 多个子组件的协调（通知、会话、广播接收器、均衡器、歌词窗口等）
 * 4. 播放状态持久化
 */
public class MusicBinder extends Binder implements MusicNotification.PlaybackListener,
        HeadsetPlugReceiver.PlugStateListener,
        WidgetButtonReceiver.WidgetControlListener,
        MusicControlReceiver.MusicControlListener {

    /**
     * The owning service supplies the Context for prefs, broadcasts, receivers and toasts. release
     * sets it to null, so no method that touches it may run after release.
     */
    private MusicService service;

    // 播放相关状态
    private MediaPlayer mediaPlayer;          // 核心播放器
    /**
     * Set only in onPrepared, and cleared by releasePlayer and prepareAndPlay. canPlay,
     * getPosition and getDuration check it so they never query a player that has no prepared
     * source.
     */
    private boolean prepared;                 // 是否已准备完毕
    /**
     * Copied from autoStart in prepareAndPlay and read in onPrepared, where it decides whether
     * resume runs.
     */
    private boolean startOnPrepared;          // 准备后自动开始
    /**
     * seekTo and loadPlaylist set this before preparation completes; onPrepared then seeks to
     * savedPosition and clears it.
     */
    private boolean seekPending;              // 是否需要seek
    private int failedSongs;                  // songs in a row whose file could not be opened
    private int savedPosition;                // 记录的播放位置
    /**
     * Index into playlist, not into shuffleOrder. getCurrentSong bounds-checks it and returns null
     * outside 0..size-1.
     */
    private int currentIndex = 0;             // 当前播放歌曲在列表的索引
    /**
     * Play state reported to the session, notification and widgets. pause clears it while the
     * fade-out is still sounding, so for a moment it can differ from mediaPlayer.isPlaying().
     */
    private boolean playing;

    private int playMode = 0;                 // 播放模式：0列表循环，1乱序，2单曲循环
    /**
     * shuffleOrder[k] is the playlist index played k-th. Outside mode 1, updateShuffle fills it
     * with 0..size-1 in order, so the same lookup works in every mode.
     */
    private int[] shuffleOrder;               // 乱序时的顺序表

    private ArrayList<Song> playlist = new ArrayList<>();
    /**
     * Makes play push the session metadata once more on its first successful start. release also
     * clears it.
     */
    private boolean firstPlay = true;         // 是否首次播放
    private boolean defaultList;              // 是否为扫描到的全部歌曲列表

    /**
     * Written by the screen receiver and read by widgetUpdateTask, so no progress broadcasts are
     * sent while the screen is off.
     */
    private boolean screenOn = true;          // 屏幕是否亮屏

    // 外部功能控制
    private AudioEffects audioEffects;        // 均衡器
    private VolumeFader volumeController;     // 音量渐变控制
    private FloatingLyricWindow floatingWindow;

    private MediaSessionController sessionManager;
    private MediaSessionCompat mediaSession;
    private MusicNotification notification;
    private Intent albumActionIntent;         // 专辑更新广播
    private Intent widgetUpdateIntent;        // 小部件更新广播
    private Intent progressUpdateIntent;
    private HeadsetPlugReceiver headsetReceiver;
    private WidgetButtonReceiver widgetReceiver;
    private MusicControlReceiver controlReceiver;
    private BroadcastReceiver screenReceiver;

    private Handler handler;

    // 定时关闭相关
    private long stopAt = 0;
    /**
     * The stop timer is kept as two values: stopAt is its delay in milliseconds and stopAtTime the
     * timestamp the delay counts from. A caller reading both getters can work out when the stop
     * falls due.
     */
    private long stopAtTime = 0;
    private boolean stopTimerActive = false;
    /**
     * When set, the first run of stopTask does not pause; it reschedules itself near the end of
     * the current song.
     */
    private boolean closeAfterEnd = false;

    // 桌面小部件类
    private Class[] widgetClasses = {
            MusicAppWidget.class,
            MusicAppWidgetSmall.class,
            MusicAppWidgetAutoColor.class,
            MusicAppWidgetDark.class,
            MusicAppWidgetDarkSmall.class,
            MusicAppWidgetLight.class,
            MusicAppWidgetLightSmall.class
    };

    /**
     * Parallel to widgetClasses: entry i is the WidgetPreferences key telling whether
     * widgetClasses[i] is placed. Both arrays must keep the same length and order.
     */
    private String[] widgetAvailableKeys = {
            "music_appWidget_available",
            "music_appWidget_small_available",
            "music_appWidget_auto_available",
            "music_appWidget_dark_available",
            "music_appWidget_dark_small_available",
            "music_appWidget_light_available",
            "music_appWidget_light_small_available",
    };

    /**
     * All setup happens here through init, including restoring the last playlist and preparing its
     * saved song.
     */
    public MusicBinder(MusicService service) {
        this.service = service;
        init();
    }

    /**
     * 初始化音量渐变处理器
     * @param player MediaPlayer实例
     */
    private void setupVolumeCallback(MediaPlayer player) {
        // The fader only reports volumes; this listener applies them to the player captured as a
        // parameter. A player later rebuilt by initPlayer registers its own listener.
        volumeController.setListener(new VolumeFader.FadeListener() {
            @Override
            public void onVolumeChanged(float volume) {
                // 设置播放器音量
                try {
                    player.setVolume(volume, volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFadeOutComplete(float targetVolume) {
                // The end of a fade-out is where pause actually takes effect: the player is paused
                // here, then set back to full volume so a later start is not silent. If the player
                // already stopped, nothing is done.
                if (player.isPlaying()) {
                    player.pause();
                    sessionManager.updatePlaybackState();
                    player.setVolume(1f, 1f);
                }
            }

            @Override
            public void onFadeInComplete(float targetVolume) {
            }
        });
    }

    /**
     * 刷新悬浮歌词窗口内容
     */
    private void refreshFloatingWindow() {
        if (floatingWindow != null) floatingWindow.updateLyric();
    }

    /**
     * 更新所有桌面小部件
     */
    private void updateWidgets() {

        // For each widget class whose availability key is true, the shared intent is pointed at
        // that class's component and sent. That gives one broadcast per placed widget type, and
        // none when no widget is placed.
        for (int i = 0; i < widgetClasses.length; i++) {
            if (WidgetPreferences.getInstance().getBoolean(widgetAvailableKeys[i])) {
                MusicAppWidget.attachComponent(service, widgetUpdateIntent, widgetClasses[i]);
                // 发送广播给对应的 AppWidget
                service.sendBroadcast(widgetUpdateIntent);
            }
        }
    }

    /**
     * 向小部件发送播放进度更新，但不改变播放状态
     */
    private void sendProgressUpdate() {
        // Same walk as updateWidgets, but with the progress intent, so widgets receive only a new
        // position.
        for (int i = 0; i < widgetClasses.length; i++) {
            if (WidgetPreferences.getInstance().getBoolean(widgetAvailableKeys[i])) {
                MusicAppWidget.attachComponent(service, progressUpdateIntent, widgetClasses[i]);
                // 发送广播给对应的 AppWidget
                service.sendBroadcast(progressUpdateIntent);
            }
        }
    }

    /**
     * 释放播放器资源
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            // stop is skipped unless the player is prepared; reset and release run in any state.
            // After this the player must not be used again until initPlayer builds a new one.
            if (prepared) mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        prepared = false;
    }


    /**
     * 查找保存的歌曲
     */
    private int findSavedSongIndex() {
        // Returns the first song whose file path equals the stored path. It returns 0 when nothing
        // matches or no path was stored, so a restore falls back to the first song.
        String savedPath = AppPrefs.getFinalSongPath(service);
        int index = 0;
        if (getPlaylistItems() != null) {
            for (int i = 0; i < getPlaylistItems().size(); i++) {
                Song song = getPlaylistItems().get(i);
                if (TextUtils.equals(song.getFileUrl(), savedPath)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


    /**
     * 获取上一首歌曲索引
     */
    private int getPreviousIndex(int type) {
        // Mirrors getNextIndex, stepping backwards and wrapping from the first position to the
        // last. Example: with shuffleOrder {2,0,1} and currentIndex 2, the position found is 0,
        // which wraps to 2, and the result is shuffleOrder[2] = 1.
        int size = playlist.size();
        int index;
        if (playMode == 1) {
            // 在乱序表中查找当前歌曲的位置
            index = 0;
            for (int i = 0; i < playlist.size(); i++) {
                if (currentIndex == shuffleOrder[i]) {
                    index = i;
                }
            }
        } else {
            index = currentIndex;
        }
        // In mode 2 no case matches, so the current index comes back unchanged and the same song
        // is prepared again.
        switch (type) {
            case 1:     // 乱序: 从乱序列表中获取上一首序号
                index = (index == 0) ? (size - 1) : (index - 1);
                index = shuffleOrder[index];
                break;
            case 0: // 列表循环
                index = (index == 0) ? (size - 1) : (index - 1);
                break;
        }
        return index;
    }


    /**
     * 生成随机播放顺序
     */
    private void shuffleIndices(int size) {
        // Draws random values in 0..size-1 until every value has appeared. The set drops repeats,
        // and LinkedHashSet keeps first-seen order, which becomes the permutation. Example for
        // size 3: draws 1, 1, 2, 0 give {1, 2, 0}. shuffleOrder must already have length size.
        Random rand = new Random();
        HashSet<Integer> generated = new LinkedHashSet<>();
        while (generated.size() < size) {
            generated.add(rand.nextInt(size));
        }
        Iterator<Integer> iterator = generated.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            shuffleOrder[i] = iterator.next();
            i++;
        }
    }

    /**
     * 初始化 MusicBinder，包括播放器、会话、通知、广播接收器、均衡器等组件
     * 并在最后加载上次保存的播放列表
     */
    private void init() {
        // 1. 初始化主 Handler（用于 UI 定时更新，如进度条、歌词刷新、小部件刷新等）
        handler = new Handler();

        // 2. 初始化 MediaPlayer 并配置音量渐变、播放完成监听、准备监听等
        initPlayer();

        // 3. 初始化 MediaSessionController（系统媒体会话管理，支持锁屏、通知、蓝牙控制等）
        sessionManager = new MediaSessionController(service, this);
        // The session and the notification must exist before loadPlaylist runs, because
        // setPlaylist refreshes the session queue and playIndex updates metadata and the
        // notification.
        mediaSession = sessionManager.getSession();
        // Hands the session token to the service so outside media controllers can reach this
        // session.
        service.setSessionToken(mediaSession.getSessionToken());

        // 4. 初始化耳机插拔监听、通知构建、系统广播接收器
        controlReceiver = new MusicControlReceiver(service);
        controlReceiver.setListener(this);
        controlReceiver.register();

        // 通知栏
        notification = new MusicNotification(service, this, mediaSession);
        notification.showForMode(AppPrefs.getNotificationStyle(service));
        notification.registerReceiver();
        notification.setListener(this);

        headsetReceiver = new HeadsetPlugReceiver(service);  // 耳机插拔广播
        headsetReceiver.setListener(this);
        headsetReceiver.register();

        widgetReceiver = new WidgetButtonReceiver(service);  // 桌面小部件广播
        widgetReceiver.register();
        widgetReceiver.setListener(this);

        // 5. 初始化各种 Intent（用于发送广播、更新 UI、小部件等）
        albumActionIntent = new Intent("action_update_album");
        widgetUpdateIntent = new Intent("com.r.rplayer.action_update_music_widget");
        progressUpdateIntent = new Intent("com.r.rplayer.action_update_progressbar");

        // 6. 初始化均衡器（基于 MediaPlayer 的 AudioSessionId）
        audioEffects = new AudioEffects(service, mediaPlayer.getAudioSessionId());

        // 7. 检查是否开启了悬浮歌词，如果开启则显示悬浮窗口
        if (AppPrefs.isFloatLrcEnabled(service) && SystemUtil.hasOverlayPermission(service)) {
            if (floatingWindow == null) {
                floatingWindow = FloatingLyricWindow.getOrCreate(service);
            }
            floatingWindow.updateLyric();  // 更新歌词
            // No song is prepared yet at this point, so the play state shown comes from the saved
            // flag rather than from the player.
            floatingWindow.setPlaying(AppPrefs.isMusicPlaying(service));   // 更新播放状态
            floatingWindow.startRefresh(); // 启动定时刷新
        }

        //注册屏幕开关广播
        registerScreenReceiver();

        // 8. 最后再加载上次保存的播放列表和播放信息
        loadPlaylist();
    }

    /**
     * 从上次保存的状态中加载播放列表和播放设置：
     * - 播放状态（是否播放）
     * - 播放模式（顺序、随机、单曲等）
     * - 播放位置（进度）
     * - 停止时间设置
     * - 当前播放模块（如“全部”、“收藏”等）
     * - 历史播放列表（若存在）
     * 最终将加载后的播放列表设置为当前播放队列，并准备播放指定位置的歌曲
     */
    private void loadPlaylist() {
        // 1. 读取上次播放状态、模式等设置（从 SharedPreferences 中恢复）
        playing = AppPrefs.isMusicPlaying(service);                   // 上次播放状态
        // Read before setPlaylist, because updateShuffle builds a random order only when the mode
        // is 1.
        playMode = AppPrefs.getPlayMode(service);                     // 上次播放模式
        savedPosition = AppPrefs.getPlayPosition(service);            // 上次播放位置
        // onPrepared applies savedPosition once the restored song is ready.
        seekPending = true;                                           // 准备完成后跳到上次位置
        closeAfterEnd = AppPrefs.isCloseAfterEnd(service);            // 是否播放完关闭
        String dataType = AppPrefs.getCurrentDataSetType(service);    // 当前播放模块类型
        String dataValue = AppPrefs.getCurrentDataSetValue(service);  // 当前播放模块分类值

        // 2. 加载数据管理器中保存的数据（一般用于读取历史数据）
        DataModel.loadSortSettings(service);

        // 3. 尝试从 AudioUtils 获取符合条件的歌曲列表（一般是扫描到的：全部、收藏等）
        ArrayList<Song> newPlaylist = AudioUtils.getSongsByType(service, dataType, dataValue);
        // 4. 判断是否为默认列表（“扫描到的全部歌曲”）
        defaultList = TextUtils.equals(dataType, "data_type_default");
        // 5. 如果存在历史播放列表且大于0，则使用历史记录作为播放列表
        if (DataModel.historySongs.size() > 0) {
            // A non-empty history takes priority over the saved data set, and savedPosition is
            // cleared so the song starts from zero. The currentIndex set here is replaced below by
            // playIndex with the index found by path.
            newPlaylist = DataModel.historySongs;// 将播放列表改为历史记录
            currentIndex = 0; // 从第一首开始播放
            savedPosition = 0;// 播放位置置零
            defaultList = false; // 不再是“默认列表”
        } else if (newPlaylist.size() == 0) {
            // 6. 如果也没有历史记录，且默认列表为空，则使用全部歌曲（DataModel.songs）
            newPlaylist = DataModel.songs;// 将播放列表改为“全部”
            // Falls back to the full scan and stores that choice, so the next start reads the
            // default set directly.
            defaultList = true; // 标记为默认列表
            AppPrefs.setCurrentDataSetType(service, "data_type_default"); // 更新类型为“全部”
            AppPrefs.setCurrentDataSetValue(service, ""); // 分类值为空
        }

        // 7. 设置播放列表（内部会洗牌、更新 sessionManager 等）
        setPlaylist(newPlaylist);

        // 8. 定位要播放的歌曲（根据保存的路径）并准备播放，状态是playing
        int songIndex = findSavedSongIndex();// 找出保存的歌曲索引
        // The saved play flag becomes autoPlay, so playback restarts once the song is prepared
        // only if it was playing when state was saved.
        playIndex(songIndex, playing);

    }

    /**
     * 初始化音乐播放器：风格模式，监听器，音渐变控制器。
     */
    private void initPlayer() {
        // 1. 创建 MediaPlayer 实例
        mediaPlayer = new MediaPlayer();
        // 2. 设置播放流类型（一般为 STREAM_MUSIC 多媒体类型）
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 3. 初始化音量渐变控制器，用于淡入淡出处理
        volumeController = new VolumeFader();
        // 4. 配置音量渐变回调监听（用于动态调整播放器音量）
        setupVolumeCallback(mediaPlayer);
        // 5. 播放完成监听器（自动切下一首）
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // History is recorded only when currentIndex is a valid position, and never for
                // flagged songs.
                if (playlist != null && playlist.size() > currentIndex) {
                    // 添加到播放历史（最多 N 条）
                    if (!playlist.get(currentIndex).isFlagged()) {// 已标记的歌曲不记录历史
                        AudioUtils.addRecentPlay(service, playlist.get(currentIndex), AppPrefs.getPlayHistoryCount(service));
                    }
                }
                // 自动播放下一首
                currentIndex = getNextIndex(playMode);
                prepareAndPlay(currentIndex, true);
            }
        });
        // 6. 准备完成监听器
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // A song opened, so the failure run ends; a later run of unreadable files again
                // gets up to the list size in retries.
                failedSongs = 0;
                // The seek happens before resume, so playback starts at the restored spot.
                if (seekPending) {
                    // 恢复上次播放位置
                    mediaPlayer.seekTo(savedPosition);
                    seekPending = false;
                }
                // 如果设置为准备后自动播放
                if (startOnPrepared) {
                    // resume starts at the player's current volume, without the fade-in that play
                    // uses.
                    resume();
                }
            }
        });
    }

    /**
     * 检查当前是否满足可以播放的基本条件
     *
     * @return true - 可以播放；false - 不可播放
     */
    private boolean canPlay() {
        // playlist != null​：检查播放列表是否存在（避免NullPointerException）
        // ​playlist.size() > 0​：确保播放列表至少包含一首歌曲（空列表无法播放）
        // ​mediaPlayer != null​：检查媒体播放器是否已初始化（未初始化时不可播放）
        // ​prepared​：确保播放器已完成准备状态（即已加载媒体数据且可安全播放）
        // 注意：必须按上述顺序检查，避免在空指针或未准备好状态下调用方法
        return playlist != null && playlist.size() > 0 && mediaPlayer != null && prepared;
    }

    /**
     * 切换悬浮歌词窗口的显示/锁定状态
     * <p>
     * 根据当前配置：
     * - 若未启用悬浮歌词：尝试启用（需检查权限）
     * - 若已启用但被锁定：解锁窗口
     * - 若已启用未锁定：禁用窗口
     */
    private void toggleFloatingWindow() {
        boolean enabled = AppPrefs.isFloatLrcEnabled(service);                  // 当前是否启用悬浮歌词
        boolean locked = AppPrefs.isFloatLrcLocationLocked(service);            // 当前是否锁定位置

        // 尝试启用悬浮歌词（未启用状态）
        if (!enabled) {
            // 检查系统悬浮窗权限
            if (!SystemUtil.hasOverlayPermission(service)) {
                // Nothing is saved while permission is missing, so the next tap checks again.
                SystemUtil.requestOverlayPermission(service);   // 跳转到权限设置页
                Toast.makeText(service, R.string.toast_grant_floating_window_permission, Toast.LENGTH_SHORT).show();
            } else {
                AppPrefs.setFloatLrcEnabled(service, true); // 保存启用状态
                setFloatingWindow(true);                            // 显示悬浮窗
            }
        }
        // 处理锁定状态（已启用但被锁定，需解锁）
        else if (locked) {
            // Unlocking leaves the window enabled; only a further tap in the unlocked state
            // disables it.
            if (FloatingLyricWindow.getInstance() != null) {
                FloatingLyricWindow.getInstance().setLocked(false); // 解锁窗口
            }
        }
        // 禁用悬浮歌词（已启用且未锁定）
        else {
            AppPrefs.setFloatLrcEnabled(service, false);      // 保存禁用状态
            setFloatingWindow(false);                           // 隐藏悬浮窗
        }
    }

    private void registerScreenReceiver() {
        // 监听亮灭屏广播，屏幕息屏后暂停刷新歌词
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                    screenOn = true; // 屏幕点亮
                    // Refreshes widgets whose progress updates were skipped while the screen was
                    // off.
                    updateWidgets(); // 从息屏后开启，刷新桌面部件

                    // 从息屏后开启，刷新悬浮窗口
                    if (floatingWindow != null) {
                        floatingWindow.startRefresh();
                    }
                } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                    screenOn = false; // 屏幕息屏
                    // 息屏时停止刷新悬浮窗口
                    if (floatingWindow != null) {
                        floatingWindow.stopRefresh();
                    }
                }
            }
        };
        // One receiver is registered under two filters; the single unregisterReceiver in release
        // removes both registrations.
        service.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        service.registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * 控制悬浮歌词窗口的显示/隐藏
     *
     * @param enable true - 显示并启动刷新；false - 隐藏并释放资源
     */
    public void setFloatingWindow(boolean enable) {
        if (enable) {
            // 1. 创建或获取悬浮窗口实例（单例模式，避免重复创建）
            if (floatingWindow == null) {
                floatingWindow = FloatingLyricWindow.getOrCreate(service);
            }

            // 立即更新当前歌词文本（如有必要）
            floatingWindow.updateLyric();

            // 启动定期刷新（保持歌词实时更新）
            floatingWindow.startRefresh();
        } else {

            // 隐藏并释放资源
            if (floatingWindow != null) {

                // 释放资源（关闭窗口、停止定时任务等）
                floatingWindow.release();

                // 清空引用（防止内存泄漏）
                floatingWindow = null;
            }
        }
    }


    /**
     * 设置定时停止任务参数并启动定时器（当时间到达时暂停音乐播放）
     *
     * @param active                   true - 启动定时停止；false - 取消定时停止
     * @param milliSeconds             距离停止播放的毫秒数
     * @param currentTimeMilliseconds  计时开始的时间戳
     */
    public void setStopTimer(boolean active,long milliSeconds, long currentTimeMilliseconds) {
        // 设置是否启用播放完后自动暂停
        closeAfterEnd = AppPrefs.isCloseAfterEnd(service);
        //是否启用“定时停止”的动作
        stopTimerActive = active;
        // 设置定时停止的时间时间
        stopAt = milliSeconds;
        // 记录计时任务启动时间时间戳 (用于时间计算)
        stopAtTime = currentTimeMilliseconds;

        // 移除之前的任务，重置定时器状态
        handler.removeCallbacks(stopTask);
        // 如果定时停止处于激活状态，则启动定时任务
        if (active) {
            // Any earlier stopTask was just removed, so at most one is pending. With active false
            // the method only cancels the timer.
            handler.postDelayed(stopTask, milliSeconds);
        }
    }


    /**
     * Persists the mode and rebuilds shuffleOrder: switching to 1 draws a new random order, and
     * any other mode restores list order. currentIndex is untouched, so the current song keeps
     * playing.
     */
    public void setPlayMode(int mode) {
        this.playMode = mode;
        AppPrefs.setPlayMode(service, playMode);
        updateShuffle();
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * 设置播放列表
     *
     * @param list 播放列表
     */
    public void setPlaylist(ArrayList<Song> list) {
        // Copies the songs into the binder's own list, so later changes to the caller's list leave
        // the queue as it is; null gives an empty queue. updateShuffle then resizes shuffleOrder
        // to match.
        playlist.clear();
        if (list != null) {
            playlist.addAll(list);
        }
        updateShuffle();
    }

    /**
     * 在调整了播放列表后需要调用本方法。
     * 执行本方法后，如果播放模式为”乱序播放“，则会重新排列乱序表。
     */
    public void updateShuffle() {
        // With an empty list, shuffleOrder keeps its previous contents; the session queue is
        // refreshed either way.
        if (playlist.size() > 0) {
            shuffleOrder = new int[playlist.size()];
            if (playMode == 1) {
                shuffleIndices(playlist.size());
            } else {
                for (int i = 0; i < playlist.size(); i++) {
                    shuffleOrder[i] = i;
                }
            }
        }
        sessionManager.refreshQueue();
    }

    public AudioEffects getAudioEffects() {
        return audioEffects;
    }

    /**
     * 获取当前播放位置，若播放器未准备好则返回上次保存的位置
     *
     * @return 当前播放位置（毫秒）
     */
    public int getPosition() {
        // 如果播放器已准备好，则更新 savedPosition
        if (prepared) {
            // Caches the position so it can still be returned after the player is reset or while
            // the next song prepares.
            savedPosition = mediaPlayer.getCurrentPosition();
        }
        return savedPosition;
    }

    /**
     * 获取当前播放媒体的总时长
     *
     * @return 如果媒体已准备好，返回实际时长（毫秒）；若未准备好，返回最大整数值
     */
    public int getDuration() {
        if (prepared) {
            return mediaPlayer.getDuration();
        }
        // Integer.MAX_VALUE stands for an unknown length. stopTask avoids it by using the song's
        // own duration in that state.
        return Integer.MAX_VALUE;
    }

    public MusicNotification getNotification() {
        return notification;
    }

    /**
     * 定时停止任务
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            // 如果启用了播放完当前歌曲后停止：重新计时，等当前歌曲播放完再暂停
            if (closeAfterEnd) {
                int timeLeft;
                // 播放器已准备好时使用实际时长，否则使用歌曲信息中的时长
                if (prepared) {
                    // Example: a 240000 ms song at 100000 ms leaves 140000 ms; minus 2000 that is
                    // 138000 ms until the pause.
                    timeLeft = getDuration() - getPosition();
                } else {
                    Song song = getCurrentSong();
                    timeLeft = (song == null) ? 0 : song.getDuration() - getPosition();
                }
                // 减去2秒，然后取最大值（防止出现负数）
                timeLeft = Math.max(0, timeLeft - 2000);
                // 安排下一次定时停止执行
                stopAt = timeLeft;
                // The new delay and start time are stored so the getters describe the rescheduled
                // stop. closeAfterEnd is cleared so the next run takes the pause branch.
                stopAtTime = System.currentTimeMillis();
                stopTimerActive = true;
                closeAfterEnd = false;
                // 延迟 timeLeft 毫秒执行暂停任务（即等播放结束前再次暂停）
                handler.postDelayed(stopTask, timeLeft);
                Log.d("MusicBinder", "run: stop music after " + timeLeft + " ms");
            } else {
                // 时间到，调用 pause() 停止播放
                closeAfterEnd = AppPrefs.isCloseAfterEnd(service);
                // closeAfterEnd is reloaded from settings, so the next timer follows the current
                // preference again.
                stopAt = 0;
                stopTimerActive = false;
                // pause fades out rather than stopping at once. When the close-time setting is on,
                // the app exits 2000 ms after this.
                pause();

                // 播放时长到了，退出程序
                if (AppPrefs.isCloseTimeOver(service)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseApplication.getInstance() != null) {
                                BaseApplication.getInstance().exitApp();
                            }
                        }
                    }, 2000);
                }
            }
        }
    };

    public long getStopAt() {
        return stopAt;
    }

    public long getStopAtTime() {
        return stopAtTime;
    }

    /**
     * Returns the live list, not a copy. A caller that changes it must call updateShuffle
     * afterwards.
     */
    public ArrayList<Song> getPlaylistItems() {
        return playlist;
    }

    /**
     * 获取下一首歌曲的索引
     *
     * @param type 乱序播放 , 列表循环
     */
    public int getNextIndex(int type) {
        // Example: in list mode with size 3, currentIndex 2 wraps to 0. In shuffle mode with
        // {2,0,1} and currentIndex 0, the position found is 1, the next position is 2, and the
        // result is 1. type is passed apart from playMode so prepareAndPlay can ask for list order
        // in mode 2.
        int size = playlist.size();
        int index;
        if (playMode == 1) {
            // 在乱序表中查找当前歌曲的位置
            index = 0;
            // shuffleOrder is a permutation, so exactly one position matches and the missing break
            // changes nothing.
            for (int i = 0; i < playlist.size(); i++) {
                if (currentIndex == shuffleOrder[i]) {
                    index = i;
                }
            }
        } else {
            index = currentIndex;
        }
        switch (type) {
            case 1:// 乱序: 从乱序列表中获取下一首序号
                index = (index == size - 1) ? 0 : (index + 1);
                index = shuffleOrder[index];
                break;
            case 0: // 列表循环
                index = (index == size - 1) ? 0 : (index + 1);
                break;
        }
        return index;
    }

    /**
     * 乱序播放模式时，乱序播放的顺序
     */
    public int[] getShuffleOrder() {
        return shuffleOrder;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isStopTimerActive() {
        return stopTimerActive;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * @return 当前播放列表是否为默认列表（全部歌曲）
     */
    public boolean isDefaultList() {
        return defaultList;
    }

    public Song getCurrentSong() {
        // Bounds-checked, so a stale currentIndex after the list shrinks yields null instead of an
        // exception.
        if (playlist != null && currentIndex >=0 && playlist.size() > currentIndex) {
            return playlist.get(currentIndex);
        } else {
            return null;
        }
    }

    // -------------------------------------
    // --------------- 播放控制 ---------------
    // -------------------------------------
    /**
     * 切换播放/暂停
     */
    public void togglePlayPause() {
        if (!canPlay()) {
            return;
        }
        // Chooses by the player's real state, not by the playing flag.
        if (mediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * 播放/继续播放，带音量渐入效果
     */
    public void play() {
        if (!canPlay()) return;
        if (!mediaPlayer.isPlaying()) {
            // 立即设为静音，避免起始音量突变
            mediaPlayer.setVolume(0f, 0f);
            playing = true;
            mediaPlayer.start();
            // 启动音量渐入效果
            volumeController.fadeIn(0f, 1f);


            // A position under 300 ms counts as the start of a song, so the album broadcast, lyric
            // refresh and metadata update run only then and not when resuming mid-song.
            if (getPosition() < 300) {
                service.sendBroadcast(albumActionIntent);// 发送专辑切换广播
                refreshFloatingWindow();                    // 刷新悬浮窗

                sessionManager.updateMetadata();          // 更新会话元数据（歌手、专辑、封面、歌词）
            }

            sessionManager.updatePlaybackState();     // 更新播放状态
            notification.updateNotification();          // 更新通知栏显示状态
            updateWidgets();                            // 更新桌面小部件

            if (firstPlay) {
                sessionManager.updateMetadata();          // 首次播放时再次更新会话元数据
                firstPlay = false;
            }
        }
    }

    /**
     * 暂停/停止播放，带音量淡出效果
     */
    public void pause() {
        if (!canPlay()) return;
        if (mediaPlayer.isPlaying()) {
            // 启动音量渐出效果，动画结束后自动暂停（见setupVolumeCallback）
            volumeController.fadeOut(1f);
            // Cleared at once, so the session, notification and widgets show paused while the
            // sound is still fading.
            playing = false;
            sessionManager.updatePlaybackState();     // 更新播放状态
            notification.updateNotification();          // 更新通知栏显示状态
            updateWidgets();                            // 更新桌面小部件
        }
    }

    /**
     * 暂停/停止播放
     */
    public void pausePlayer() {
        // Pauses at once without a fade and leaves the player volume unchanged.
        if (!canPlay()) return;
        if (mediaPlayer.isPlaying()) {
            playing = false;
            mediaPlayer.pause();
            // UI updates are skipped when currentIndex lies outside the list.
            if (currentIndex < playlist.size()) {
                sessionManager.updatePlaybackState();     // 更新播放状态
                notification.updateNotification();          // 更新通知栏显示状态
                updateWidgets();                            // 更新桌面小部件
            }
        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        // Unlike play there is no fade, and metadata, the album broadcast and the lyric refresh
        // always run. onPrepared calls this method.
        if (canPlay() && !mediaPlayer.isPlaying()) {
            playing = true;
            mediaPlayer.start();

            sessionManager.updateMetadata();
            sessionManager.updatePlaybackState();     // 更新播放状态
            notification.updateNotification();          // 更新通知栏显示状态
            service.sendBroadcast(albumActionIntent);   // 发送专辑切换广播
            refreshFloatingWindow();                    // 刷新悬浮窗
            updateWidgets();                            // 更新桌面小部件
        }
    }

    /**
     * 播放指定索引的歌曲
     *
     * @param index    要播放歌曲的索引
     * @param autoPlay 是否自动开始播放
     */
    public void playIndex(int index, boolean autoPlay) {
        if (playlist.size() == 0) {
            return;
        }
        // Indexes past the end fall back to 0. A negative index reaches prepareAndPlay, which
        // resets the player and returns.
        if (index > playlist.size() - 1) {
            index = 0;
        }
        
        currentIndex = index;
        sessionManager.updateMetadata();              // 更新会话元数据（歌手、专辑、封面、歌词）
        notification.updateNotification();              // 更新通知栏显示状态
        prepareAndPlay(currentIndex, autoPlay);         // 准备并执行播放
        updateWidgets();
        // Starts widgetUpdateTask, which reposts itself every 2000 ms until release removes it.
        handler.post(widgetUpdateTask);
    }

    /**
     * 播放指定索引的歌曲
     */
    public void playAt(int index) {
        // Skips playIndex's clamping and UI refresh; an out-of-range index only resets the player.
        currentIndex = index;
        prepareAndPlay(currentIndex, true);
    }

    /**
     * 播放下一首歌曲
     */
    public void playNext() {
        // canPlay requires a prepared player, so next and previous are ignored while a song is
        // preparing or after every song failed.
        if (!canPlay()) return;
        currentIndex = getNextIndex(playMode);
        prepareAndPlay(currentIndex, true);
    }

    /**
     * 播放上一首歌曲
     */
    public void playPrevious() {
        if (!canPlay()) return;
        // 获取上一首歌曲索引
        currentIndex = getPreviousIndex(playMode);
        prepareAndPlay(currentIndex, true);
    }

    /**
     * 释放资源
     */
    public void release() {

        // Pending tasks are removed before the handler is dropped, because both tasks use it to
        // repost or to run.
        handler.removeCallbacks(widgetUpdateTask);
        // 取消尚未执行的定时停止任务
        handler.removeCallbacks(stopTask);
        handler = null;
        firstPlay = false;
        playing = false;
        mediaSession = null;
        releasePlayer();
        // 注销屏幕监听
        if (service != null) {
            // Unregistered before service is cleared, because the call needs the service.
            service.unregisterReceiver(screenReceiver);
        }
        service = null;

        playlist.clear(); // 清空播放列表

        // 解绑监听和回调器
        if (headsetReceiver != null) {
            headsetReceiver.release();
            headsetReceiver = null;
        }

        if (notification != null) {
            notification.cancel();
            notification.unregisterReceiver();
            notification.release();
            notification = null;
        }

        if (widgetReceiver != null) {
            widgetReceiver.release();
            widgetReceiver = null;
        }

        if (sessionManager != null) {
            sessionManager.release();
            sessionManager = null;
        }

        if (audioEffects != null) {
            audioEffects.release();
            audioEffects = null;
        }

        if (floatingWindow != null) {
            floatingWindow.release();
            floatingWindow = null;
        }

        if (controlReceiver != null) {
            controlReceiver.unregister();
            controlReceiver = null;
        }
    }

    @Override
    public void onNotificationPrevious() {
        playPrevious();
    }

    @Override
    public void onNotificationPlayPause() {
        togglePlayPause();
    }

    @Override
    public void onPrevious() {
        playPrevious();
    }

    @Override
    public void onUnplugged() {
        //有线耳机拔出后，暂停播放
        pause();
    }

    @Override
    public void onNotificationLyrics() {
        toggleFloatingWindow();
    }

    /**
     * Plugging a headset in starts playback only if a song is already prepared, because play
     * checks canPlay.
     */
    @Override
    public void onPlugged() {
        //有线耳机插入后，播放音乐
        play();
    }

    @Override
    public void onWidgetPrevious() {
        playPrevious();
    }

    public void setDefaultList(boolean defaultList) {
        this.defaultList = defaultList;
    }

    @Override
    public void onWidgetPlayPause() {
        togglePlayPause();
    }

    @Override
    public void onNext() {
        playNext();
    }

    @Override
    public void onPlay() {
        play();
    }

    @Override
    public void onPause() {
        pause();
    }

    public void setCloseAfterEnd(boolean closeAfterEnd) {
        this.closeAfterEnd = closeAfterEnd;
    }

    @Override
    public void onNotificationNext() {
        playNext();
    }

    @Override
    public void onWidgetNext() {
        playNext();
    }


    /**
     * 定时更新小部件进度条的 Runnable 任务
     * 每隔 2 秒执行一次以更新小部件进度条
     */
    private Runnable widgetUpdateTask = new Runnable() {
        @Override
        public void run() {
            boolean appInFront = SystemUtil.isAppInForeground(service);
            // Progress is sent only while playing, with the screen on and the app in the
            // background. The task reposts itself in every case, so it keeps polling while paused.
            if (isPlaying() && screenOn && !appInFront) {
                // 程序在后台时，执行向小部件更新播放进度的任务
                sendProgressUpdate();
            }
            // 安排下一次更新任务
            handler.postDelayed(this, 2000);
        }
    };


    /**
     * 设置指定位置开始播放
     * @param msec the offset in milliseconds from the start to seek to
     */
    public void seekTo(int msec) {
        // Stored in every case, so getPosition returns the requested value until the player is
        // prepared.
        savedPosition = msec;
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            seekPending = true;
        }
    }

    /**
     * 准备并播放歌曲
     * @param index 歌曲索引
     * @param autoStart 是否自动开始
     */
    public void prepareAndPlay(int index, boolean autoStart) {
        try {
            // If reset throws, a fresh player is built by initPlayer, which also attaches new
            // completion, prepared and fade listeners to it.
            mediaPlayer.reset();
        } catch (Exception e) {
            initPlayer();
            mediaPlayer.reset();
        }

        // A fade still running would go on with the reused player, and a fade-out would pause the
        // new song at its end, so it is replaced by one to full volume at once.
        volumeController.fadeIn(1f, 1f);
        // 更新当前播放索引
        currentIndex = index;
        // All flags are cleared before the bounds check, so an invalid index leaves an idle,
        // unprepared player.
        this.startOnPrepared = autoStart;
        this.playing = false;
        this.prepared = false;

        if (index < 0 || index >= playlist.size()) {
            return;
        }

        try {
            Song song = playlist.get(index);
            String path = song.getFileUrl();

            // A file path is preferred, and flagged songs without one use their content URI. A
            // song with neither gets no data source and stays unprepared without a toast. Only the
            // path branch stores the song for the next restore.
            if (!TextUtils.isEmpty(path)) {
                // 直接读取文件链接路径
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                // 记录本次歌曲播放，下次还原
                AppPrefs.setFinalSongPath(service, path);
            }else if (song.isFlagged()){
                // 已标记的文件，直接使用音频uri播放
                mediaPlayer.setDataSource(service, song.getUri());
                mediaPlayer.prepareAsync();
            }

        } catch (IOException e) {
            // Only IOException is caught here: the file is gone or unreadable. The user is told,
            // and with autoStart the next song follows (in repeat-one mode too), until every song
            // of the list has failed in a row; the player then stays unprepared.
            e.printStackTrace();
            Toast.makeText(service, R.string.toast_song_unplayable, Toast.LENGTH_SHORT).show();
            // Example: a list of 4 where every file is unreadable gives failedSongs values 1, 2
            // and 3, each followed by a retry; at 4 the chain stops, so each song is tried once.
            // seekPending is cleared so a restored position is not applied to a different song.
            if (autoStart && ++failedSongs < playlist.size()) {
                seekPending = false;
                // Mode 2 passes type 0, because type 2 would return the same failing index.
                prepareAndPlay(getNextIndex(playMode == 2 ? 0 : playMode), true);
            }
        }
    }

}
