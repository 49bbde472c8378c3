/*
 * Full-screen now-playing screen that drives the playback controller taken from MusicService and
 * shows the current song's cover, lyrics, progress, volume and waveform. onCreate reads
 * preferences, builds the views and registers broadcasts. The pager fragment's onReady callback
 * then collects the fragment views and calls bindPlayer, which fetches the controller and
 * playlist, fills the screen through refreshUi and starts a 300 ms loop that moves the progress
 * bar and the lyric time. Lyrics and covers come first from a cache keyed by file name, then from
 * the audio file, then from an online search; each async result is posted to the main thread and
 * dropped once the activity is destroyed. A static flag set by launch tells the new instance
 * whether to run a postponed shared-element enter transition, and that choice also decides when
 * the water-ripple view is attached and which exit animation finish plays.
 */
package com.r.rplayer.playinterface;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.lrcview.LrcView;
import com.r.rplayer.ActivityMain;
import com.r.rplayer.BaseActivity;
import com.r.rplayer.MusicBinder;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.decoration.AutoFadeHelper;
import com.r.rplayer.dialog.EqualizerDialog;
import com.r.rplayer.dialog.LyricSearchDialog;
import com.r.rplayer.dialog.MusicInfoDialog;
import com.r.rplayer.dialog.PlayingListDialog;
import com.r.rplayer.dialog.SleepModeDialog;
import com.r.rplayer.dialog.SongSheetDialog;
import com.r.rplayer.effect.LiveEffectGLSurfaceView;
import com.r.rplayer.effect.impl.BitmapEffect;
import com.r.rplayer.lyric.FloatingLyricWindow;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.musiclist.ActivityMusicList;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioEffects;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.BitmapTool;
import com.r.rplayer.util.LyricsAlbumUtils;
import com.r.rplayer.util.StatusBarUtil;
import com.r.rplayer.util.ToastUtil;
import com.r.rplayer.views.CircleIndicator;
import com.r.rplayer.views.WaveFormView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Handles clicks for its own buttons, for the fragment buttons wired in onReady and for the popup
 * menu items, all dispatched by view id in onClick.
 */
public class ActivityPlay extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned in onReady from PlayUiFragment; it is null before that and again after onDestroy.
     */
    private ImageView albumView;
    /**
     * Comes from LrcFragment in portrait and from the activity layout (lrc_view2) in other
     * orientations; assigned in onReady.
     */
    LrcView lrcView;
    /**
     * Together with loveButton, taken from PlayUiFragment in onReady, so it stays null until the
     * fragment reports ready.
     */
    public ImageView playModeImage;
    public ImageView loveButton;
    private ImageView backgroundView;
    private SeekBar progressSeekBar;
    private SeekBar volumeSeekBar;
    private TextView currentPositionText;
    private TextView durationText;
    private TextView titleText;
    private TextView artistText;
    private TextView nextTitleText;
    /**
     * The running service's AudioEffects, read once in readPreferences; stays null if no service
     * instance exists at that moment, which turns the waveform off.
     */
    private AudioEffects visualizerHelper;
    private View nextTitleLayout;
    private LyricSearchDialog onlineSearchDialog;
    private PlayingListDialog playingListDialog;
    private SleepModeDialog timerDialog;
    private SongSheetDialog loveDialog;
    /**
     * Built once in initPopupMenu; menu actions dismiss it themselves, and the two loaders dismiss
     * it only on success.
     */
    private PopupWindow menuPopup;
    private MusicInfoDialog infoDialog;
    private View preButton;
    private View nextButton;
    private View playPauseButton;
    /**
     * Created only outside portrait; refreshUi restarts it on every refresh so the next-title row
     * shows again after a song change.
     */
    private AutoFadeHelper autoHideController;
    /**
     * Assigned only in bindPlayer, which runs after onReady has filled the view fields, so code
     * guarded by player != null can use lrcView, loveButton and albumView.
     */
    private MusicBinder player;
    public View searchButton;
    public View playingListButton;

    private EqualizerDialog equalizerDialog;
    /**
     * Loaded from AppPrefs in readPreferences; switchPlayMode keeps it in 0..2 and also uses it as
     * the image level of playModeImage.
     */
    private int playMode = 0;
    /**
     * Last known playback position; onPause writes it to AppPrefs.
     */
    private int lastPosition;
    private int currentPosition;
    /**
     * Placeholder cover that refreshUi shows while the real cover is still loading.
     */
    private Bitmap defaultBitmap;
    /**
     * Popup width measured in initPopupMenu, used in onClick to place the popup left of the menu
     * button's right edge.
     */
    private int menuWidth;

    private boolean useBlur;
    private boolean useWaterRipple;
    /**
     * The controller's list as read in bindPlayer, indexed with getCurrentIndex and getNextIndex.
     */
    private ArrayList<Song> playlist;
    private boolean waveFormEnabled;
    private WaveFormView waveFormView;
    /**
     * One receiver serves three filters; onDestroy unregisters it once, which removes all of them.
     */
    private BroadcastReceiver screenReceiver;

    private ViewGroup rootLayout;
    private ViewPager viewPager;
    private LiveEffectGLSurfaceView effectView;

    private PlayUiFragment mainFragment;
    private LrcFragment secondFragment;
    /**
     * Play state saved in onSaveInstanceState, applied to the fragment in initViewPager before the
     * player is bound.
     */
    private boolean wasPlaying;
    /**
     * Static so launch can set it before the new instance exists; onCreate copies it and onReady
     * clears it.
     */
    private static boolean fromTransition;
    // fromTransition as this instance was opened, for finish(); onReady resets the static.
    private boolean openedByTransition;
    private int orientation;
    private TabPagerAdapter pagerAdapter;
    private AudioManager audioManager;
    /**
     * Created together with the activity on the main thread, so every Runnable posted here runs on
     * the UI thread; it carries the progress loop and all async results.
     */
    Handler handler = new Handler();

    /**
     * Reposts itself every 300 ms for as long as it is posted, playing or not. Callers remove it
     * before posting because each post starts its own chain, and two chains would update the
     * screen twice as often.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                try {
                    // If getPosition throws, currentPosition keeps its previous value and the
                    // screen shows that.
                    currentPosition = player.getPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // lastPosition is updated here only while playing; onPause stores it in AppPrefs.
                lastPosition = currentPosition;
                // The max is set on every tick from the controller's duration, so it follows a new
                // song's length without waiting for refreshUi.
                progressSeekBar.setMax(player.getDuration());
                progressSeekBar.setProgress(currentPosition);
                currentPositionText.setText(AudioUtils.TIME_FORMAT.format(currentPosition));
                lrcView.updateTime(currentPosition);
                // Selected is the play button's playing look; the else branch clears it while
                // paused.
                playPauseButton.setSelected(true);
            } else {
                playPauseButton.setSelected(false);
            }
            // Repost happens in both branches, so the loop keeps polling while paused and picks up
            // playback started elsewhere.
            handler.postDelayed(progressUpdater, 300);
        }
    };

    /**
     * 切换播放模式
     */
    private void switchPlayMode() {
        // Does nothing until bindPlayer has found a non-empty playlist. The mode cycles 0 → 1 → 2
        // → 0; from 2, (2 + 1) % 3 = 0.
        if (isPlaylistReady()) {
            playMode = (playMode + 1) % 3;
            // 更新图标
            playModeImage.setImageLevel(playMode);
            // 更新播放器
            player.setPlayMode(playMode);
            // 更新下一曲信息
            if (nextTitleText != null) {
                // The next index depends on the new mode, so the label is recomputed only after
                // setPlayMode.
                String title = playlist.get(player.getNextIndex(playMode)).getTitle();
                String label = getResources().getString(R.string.next_title, title);
                nextTitleText.setText(label);
            }
            // 更新列表
            if (playingListDialog != null) {
                playingListDialog.refresh();
            }

            // 不要忘记更新音乐库列表的播放模式
            ActivityMusicList.needsReload = true;
            // 同时需要更新主界面的当前歌曲
            ActivityMain.needRefreshPlayingList = true;
        }
    }

    /**
     * Must run before initViews, which reads useWaterRipple, orientation, audioManager and
     * visualizerHelper. Both background flags come from one string, so at most one of them is
     * true; any other style leaves both false, and setAlbumBitmap then leaves the background
     * alone.
     */
    private void readPreferences() {
        String backgroundStyle = AppPrefs.getPlayInterfaceBackgroundStyle(this);
        this.useBlur = TextUtils.equals(backgroundStyle, "blur");
        this.useWaterRipple = TextUtils.equals(backgroundStyle, "blur_water_ripple");
        this.waveFormEnabled = AppPrefs.isVisualAnimShown(this);
        this.playMode = AppPrefs.getPlayMode(this);
        // Read once per instance; a configuration change recreates the activity, so the value is
        // read again there.
        orientation = this.getResources().getConfiguration().orientation;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_default);
        MusicService service = MusicService.getInstance();
        if (service != null) {
            visualizerHelper = service.getAudioEffects();
        }
    }

    /**
     * Builds the overflow popup once, measures it, and routes its five items to onClick.
     */
    private void initPopupMenu() {
        View popupMenuRoot = LayoutInflater.from(ActivityPlay.this).inflate(R.layout.popupwindow_playui_menu, null);
        menuPopup = new PopupWindow(popupMenuRoot, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        menuPopup.setTouchable(true);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.setAnimationStyle(R.style.popupWindowAnim);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Measured with unconstrained specs so the width is known before the popup is first shown.
        menuPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        menuWidth = menuPopup.getContentView().getMeasuredWidth();

        View useLocalAlbumMenuButton = popupMenuRoot.findViewById(R.id.use_local_album);
        View useLocalLyricMenuButton = popupMenuRoot.findViewById(R.id.use_local_lyric);
        View equalizerMenuButton = popupMenuRoot.findViewById(R.id.equalizer);
        View infoMenuButton = popupMenuRoot.findViewById(R.id.information);
        View timeMenuButton = popupMenuRoot.findViewById(R.id.timing);

        useLocalLyricMenuButton.setOnClickListener(this);
        useLocalAlbumMenuButton.setOnClickListener(this);
        infoMenuButton.setOnClickListener(this);
        equalizerMenuButton.setOnClickListener(this);
        timeMenuButton.setOnClickListener(this);
    }

    /**
     * Album-update broadcasts redraw the screen; screen on restarts the progress loop once bound;
     * screen off stops it.
     */
    private void registerReceivers() {
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "action_update_album")) {
                    refreshUi();
                } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                    // Only restarts once bound, because the loop reads player and lrcView.
                    if (player != null) {
                        handler.removeCallbacks(progressUpdater);
                        handler.post(progressUpdater);
                    }
                } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                    // Stops polling while the screen is off; ACTION_SCREEN_ON or onResume starts
                    // it again.
                    handler.removeCallbacks(progressUpdater);
                }
            }
        };
        registerReceiver(screenReceiver, new IntentFilter("action_update_album"));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * Binds the screen to the service's playback controller. If the controller or a non-empty
     * playlist is missing, no seek listener, search dialog or progress loop is set up, and the
     * controls stay inert.
     */
    private void bindPlayer() {
        // 获得一个MusicBinder对象
        MusicService musicService = MusicService.getInstance();
        if (musicService != null) {
            player = musicService.getPlaybackController();
        }

        // 必须要在MusicBinder不为null的情况下完成，不然不好搞
        if (player != null) {
            playlist = player.getPlaylistItems();
            if (playlist != null && playlist.size() > 0) {
                // Lets the user drag the lyrics and tap play on a line: the player seeks to that
                // line's time and starts if paused.
                lrcView.setDraggable(true, new LrcView.OnPlayClickListener() {
                    // 用其中的其中一个方法，提供的是跳到某个时间轴的功能
                    @Override
                    public boolean onPlayClick(LrcView lrcView, long time) {
                        player.seekTo((int) time);
                        if (!player.isPlaying()) {
                            player.play();
                        }
                        return true;
                    }
                });

                // 刷新用户界面
                refreshUi();

                // 启动进度条更新器
                handler.removeCallbacks(progressUpdater);
                // Removing first keeps a single loop when bindPlayer runs after onResume has
                // already posted it.
                handler.post(progressUpdater);

                // 程序设置进度时也会触发这个方法，只处理用户拖动
                progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The loop's own setProgress calls arrive with fromUser false, so only
                        // user drags seek.
                        if (fromUser) {
                            player.seekTo(seekBar.getProgress());
                            lrcView.updateTime(seekBar.getProgress());
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                // 搜索对话框回调
                onlineSearchDialog = new LyricSearchDialog(this, player);
                // Both callbacks post their work to the main handler and return early if the
                // activity is already destroyed.
                onlineSearchDialog.setListener(new LyricSearchDialog.SearchActionListener() {
                    // 歌词对话框确定的回调
                    @Override
                    public void onConfirm() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The download may finish after the screen is gone.
                                if (isDestroyed()) {
                                    return;
                                }
                                // Reads whatever the dialog stored in the lyric cache under the
                                // current song's file name, then pushes it to the floating lyric
                                // window as well.
                                int position = player.getCurrentIndex();
                                String lyricStr = LyricsAlbumUtils.readLrcByName(playlist.get(position).getFileName());
                                lrcView.loadLrc(lyricStr);
                                // 如果悬浮歌词存在，也要更新
                                if (FloatingLyricWindow.getInstance() != null) {
                                    FloatingLyricWindow.getInstance().setLyric(lyricStr);
                                }
                                // 显示歌词更新Toast
                                ToastUtil.showToast(ActivityPlay.this, getResources().getString(R.string.dialog_pic_lrc_download_success));
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // 封面对话框确定的回调
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) {
                                    return;
                                }
                                // Reads the cover the dialog cached for the current song; no toast
                                // appears if none was stored.
                                int position = player.getCurrentIndex();
                                Bitmap bitmap = LyricsAlbumUtils.getAlbumPic(playlist.get(position).getFileName());
                                if (bitmap != null) {
                                    setAlbumBitmap(bitmap);
                                    ToastUtil.showToast(ActivityPlay.this, getResources().getString(R.string.dialog_pic_lrc_download_success));
                                }
                                // 列表界面的封面也需要更新
                                ActivityMain.needRefreshSongList = true;
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Makes the window immersive through StatusBarUtil and, on Android P and later, lets content
     * extend into short-edge display cutouts.
     */
    private void setupWindowLayout() {
        // 用于全屏沉浸式
        StatusBarUtil.setStatusBarStyle(ActivityPlay.this, true);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Shared guard for every player action; a null player or a null or empty playlist makes these
     * clicks do nothing.
     */
    private boolean isPlaylistReady() {
        return player != null && playlist != null && playlist.size() > 0;
    }

    private void updatePlayPauseState() {
        mainFragment.setPlaying(player.isPlaying());
    }

    /**
     * Shows the cover, tints the circular frame with a color taken from the bitmap, and updates
     * whichever background the style selects.
     */
    final void setAlbumBitmap(Bitmap bitmap) {
        albumView.setImageBitmap(bitmap);
        if (albumView instanceof CircleImageView) {
            ((CircleImageView) albumView).setBorderColor(
                    BitmapTool.getDominantColor(bitmap, "1")
            );
        }

        Bitmap blurBitmap = null;

        // 图片模糊处理开销比较大，只有在用到时候才处理
        if (useBlur || useWaterRipple) {
            blurBitmap = BitmapTool.blurBitmap(this,
                    bitmap,
                    getResources().getInteger(R.integer.pic_blur_radius),
                    0.083333336F
            );
        }

        // 由哪个控件显示
        if (useWaterRipple) {
            // effectView is inflated only when useWaterRipple is set, so it is present in this
            // branch.
            effectView.setLiveEffectItem(new BitmapEffect(blurBitmap));
        } else if (useBlur) {
            backgroundView.setImageBitmap(blurBitmap);
        }
    }

    /**
     * Called once from onCreate after readPreferences; builds views, the popup, volume controls,
     * the waveform and the pager.
     */
    private void initViews() {
        // 用户是否要常亮
        if (AppPrefs.isScreenOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        initPopupMenu();

        // 水波纹效果
        if (useWaterRipple) {
            // Inflated here but not yet in the hierarchy; attachEffectView adds it later, either
            // in onReady or when the shared transition ends.
            effectView = (LiveEffectGLSurfaceView) LayoutInflater.from(this)
                    .inflate(R.layout.live_effect_glsurfaceview, null, false);
        }

        backgroundView = (ImageView) findViewById(R.id.iv_background);
        progressSeekBar = (SeekBar) findViewById(R.id.play_ui_seek_bar);
        currentPositionText = (TextView) findViewById(R.id.tv_current_position);
        durationText = (TextView) findViewById(R.id.tv_duration);
        titleText = (TextView) findViewById(R.id.tv_title);
        artistText = (TextView) findViewById(R.id.tv_artist);
        nextTitleText = (TextView) findViewById(R.id.tv_next_title);
        preButton = findViewById(R.id.pre);
        nextButton = findViewById(R.id.next);
        playPauseButton = findViewById(R.id.play_pause);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_menu).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextTitleLayout = findViewById(R.id.ll_next_title);
        // 横屏时，下一首歌标题自动淡出
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            autoHideController = new AutoFadeHelper(nextTitleLayout, 1000, 3000);
        }
        // 设置声音调节条
        volumeSeekBar = (SeekBar) findViewById(R.id.seek_bar_volume);
        // The seek bar spans 0..max of the music stream, so its progress equals the stream volume
        // index.
        int volumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(volumeMax);
        volumeSeekBar.setProgress(volume);
        // Unlike the progress bar, this has no fromUser check, so programmatic setProgress calls
        // also write their value to the stream.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), AudioManager.FLAG_SHOW_UI);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Ignore
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ignore
            }
        });

        // 点击调节音量
        View imageVolumeDown = findViewById(R.id.iv_volume_down);
        View imageVolumeUp = findViewById(R.id.iv_volume_up);
        // 大大小小音量的调整
        imageVolumeDown.setOnClickListener(this);
        imageVolumeUp.setOnClickListener(this);

        // waveFormView
        waveFormView = (WaveFormView) findViewById(R.id.wave_form_view);
        // The waveform needs an existing visualizer and the preference turned on; capture is
        // switched on here and switched off again in onDestroy.
        if (visualizerHelper != null && visualizerHelper.getVisualizer() != null && waveFormEnabled) {
            visualizerHelper.setCaptureEnabled(true);
            visualizerHelper.addWaveformListener(new AudioEffects.WaveformListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveForm, int samplingRate) {
                    waveFormView.setWaveData(waveForm);
                }
            });
        } else {
            // Hidden when any condition fails, so the layout never shows an empty waveform.
            waveFormView.setVisibility(View.GONE);
        }

        // 横屏时，viewPager会有所变化
        initViewPager();
    }

    /**
     * Portrait gets two pages, cover and lyrics; other orientations get only the cover page.
     */
    private void initViewPager() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mainFragment = new PlayUiFragment();
        pagerAdapter.addFragment(mainFragment, "");
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            secondFragment = new LrcFragment();
            pagerAdapter.addFragment(secondFragment, "");
        }
        viewPager = (ViewPager) findViewById(R.id.viewPaper);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages alive, so lrcView and the cover view survive paging.
        viewPager.setOffscreenPageLimit(2);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.circle_indicator);
        if (indicator != null) {
            indicator.setViewPager(viewPager);
        }
        // Restores the play button's look from saved state before the player is bound.
        mainFragment.setPlaying(wasPlaying);

        // Fills the view fields from the fragments, then binds the player and either starts the
        // postponed transition or attaches the ripple view. Everything that reads those fields
        // must run from here on.
        PlayInterfaceListener listener = new PlayInterfaceListener() {
            @Override
            public void onReady() {
                playingListButton = mainFragment.playingListButton;
                searchButton = mainFragment.searchButton;
                playModeImage = mainFragment.playModeButton;
                loveButton = mainFragment.loveButton;
                playModeImage.setImageLevel(playMode);
                playModeImage.setOnClickListener(ActivityPlay.this);
                loveButton.setOnClickListener(ActivityPlay.this);
                playingListButton.setOnClickListener(ActivityPlay.this);
                searchButton.setOnClickListener(ActivityPlay.this);
                albumView = mainFragment.albumView;
                if (secondFragment != null) {
                    // 只有左右结构才能点击右边
                    albumView.setOnClickListener(ActivityPlay.this);
                    lrcView = secondFragment.lrcView;
                } else {
                    lrcView = (LrcView) findViewById(R.id.lrc_view2);
                }

                // bindPlayer runs only with external storage permission; without it the views show
                // but never bind, and a toast explains why.
                if (ContextCompat.checkSelfPermission(ActivityPlay.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    bindPlayer();
                } else {
                    ToastUtil.showToast(ActivityPlay.this, getResources().getString(R.string.toast_no_external_read_write_permission));
                }

                // With a shared-element launch, the enter transition postponed in onCreate starts
                // only now that the views exist, and the ripple view waits for the transition to
                // end.
                if (fromTransition) {
                    setupSharedElementListener();
                    ActivityCompat.startPostponedEnterTransition(ActivityPlay.this);
                } else {
                    attachEffectView();
                }
                // Cleared so a later launch without a transition is not treated as one.
                fromTransition = false;
            }
        };
        // The listener goes to the last fragment added, yet onReady reads views from both
        // fragments.
        if (secondFragment != null) {
            secondFragment.setListener(listener);
        } else {
            mainFragment.setListener(listener);
        }
    }

    /**
     * Creates the equalizer dialog on first use and reuses it; onDestroy releases it.
     */
    private void showEqualizer() {
        if (equalizerDialog == null) {
            equalizerDialog = new EqualizerDialog(ActivityPlay.this);
        }
        equalizerDialog.show();
        menuPopup.dismiss();
    }

    /**
     * 获得歌曲信息放到infoDialog中
     */
    private void showInfo() {
        // Uses the controller's current list rather than the cached playlist; the dialog is
        // created once and refilled on each call.
        if (isPlaylistReady()) {
            int position = player.getCurrentIndex();
            Song songItem = player.getPlaylistItems().get(position);
            if (infoDialog == null) {
                infoDialog = new MusicInfoDialog(ActivityPlay.this, R.style.dialog2);
            }
            infoDialog.setSongInfo(songItem);
            infoDialog.show();
            menuPopup.dismiss();
        }
    }

    private void showPlayingList() {
        // The dialog is created once with the controller; switchPlayMode and refreshUi refresh it
        // while it exists.
        if (isPlaylistReady()) {
            if (playingListDialog == null) {
                playingListDialog = new PlayingListDialog(ActivityPlay.this, player);
            }
            playingListDialog.show();
        }
    }

    /**
     * 添加到收藏夹
     */
    private void showAddToFavorite() {
        // Created and given its listener only once, so later calls just show the same dialog.
        if (loveDialog == null) {
            loveDialog = new SongSheetDialog(ActivityPlay.this);
            loveDialog.setListener(new SongSheetDialog.SheetSelectListener() {
                @Override
                public boolean confirm(String sheetName) {
                    if (isPlaylistReady()) {
                        // 选中选项之后从播放列表中取出是哪个歌曲，驱动流程
                        int position = player.getCurrentIndex();
                        // A false result means the song is already in that sheet; the dialog then
                        // stays open and shows a toast.
                        if (AudioUtils.addSongToSheet(sheetName, playlist.get(position))) {
                            loveButton.setSelected(true);
                            // 需要更新歌单
                            DataModel.loadSongSheets(ActivityPlay.this);
                            ActivityMain.needRefreshPlaylist = true;
                            loveDialog.dismiss();
                            ToastUtil.showToast(ActivityPlay.this, getResources().getString(R.string.toast_add_success));
                            return true;
                        } else {
                            ToastUtil.showToast(ActivityPlay.this, getResources().getString(R.string.toast_already_exists));
                        }
                    }
                    // Returned when nothing was added, including when the playlist is not ready.
                    return false;
                }
            });
        }
        loveDialog.show();
    }

    /**
     * 启动播放界面
     */
    public static void launch(Activity activity, View albumView) {
        // Opens the play screen either with a shared-element transition from albumView under the
        // name "bar", for the circular style, or with a slide-up animation.
        Intent intent = new Intent(activity, ActivityPlay.class);
        if (AppPrefs.isCircularStyle(activity)) {
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, albumView, "bar");
            activity.startActivity(intent, optionsCompat.toBundle());
            // Set after startActivity; the new instance's onCreate runs later on the main thread,
            // so it sees the flag.
            fromTransition = true;
        } else {
            activity.startActivity(intent);
            // finish plays the matching close animation when the screen was not opened by the
            // transition.
            activity.overridePendingTransition(R.anim.activity_translate_y_open, R.anim.activity_remain_open);
        }
    }

    /**
     * 刷新用户界面，需要注意前面的检查
     */
    private void refreshUi() {
        // Redraws everything for the current song. The only check is player != null; playlist is
        // indexed with getCurrentIndex directly, so callers need a non-empty playlist from
        // bindPlayer.
        if (player != null) {
            int position = player.getCurrentIndex();
            Song playingMusic = playlist.get(position);
            String playingFileName = playingMusic.getFileName();

            // ui: 收藏
            loveButton.setSelected(AudioUtils.isSongInLibrary(playingFileName));
            // Covers state changes that happened while the screen was not polling.
            playPauseButton.setSelected(player.isPlaying());

            // ui: 下方tv
            titleText.setText(playingMusic.getTitle());
            artistText.setText(playingMusic.getArtist());
            if (nextTitleText != null) {
                String title = playlist.get(player.getNextIndex(playMode)).getTitle();
                String label = getResources().getString(R.string.next_title, title);
                nextTitleText.setText(label);
            }

            // ui: 上方进度条
            int duration = player.getDuration();
            progressSeekBar.setMax(duration);
            durationText.setText(AudioUtils.TIME_FORMAT.format(duration));

            // ui: lrc
            String lrcStr = LyricsAlbumUtils.readLrcByName(playingFileName);
            // Shows the cached lyrics at once, possibly empty, before the fallbacks below run.
            lrcView.loadLrc(lrcStr);

            // Fallback chain: embedded lyrics in the audio file first, then an online search,
            // whose result is read back from the cache by file name.
            if (TextUtils.isEmpty(lrcStr)) {
                AudioUtils.loadLyricsAsync(playingMusic.getFileUrl(), new AudioUtils.LyricsCallback() {
                    @Override
                    public void onLyricsResult(boolean success, String lrcText) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed()) {
                                    if (TextUtils.isEmpty(lrcText)) {
                                        LyricsAlbumUtils.searchSongInfoAsync(ActivityPlay.this, playingFileName, false, true,
                                                new LyricsAlbumUtils.PathCallback() {
                                            @Override
                                            public void onResult(String picUrl, String lyric) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!isDestroyed()) {
                                                            // 刷新歌词
                                                            String str = LyricsAlbumUtils.readLrcByName(playingFileName);
                                                            lrcView.loadLrc(str);
                                                            if (FloatingLyricWindow.getInstance() != null) {
                                                                FloatingLyricWindow.getInstance().setLyric(str);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // Caching the embedded text means the next refresh finds
                                        // it in the first step.
                                        LyricsAlbumUtils.saveLrc(playingFileName, lrcText);
                                        lrcView.loadLrc(lrcText);
                                        if (FloatingLyricWindow.getInstance() != null) {
                                            FloatingLyricWindow.getInstance().setLyric(lrcText);
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }

            // ui: 专辑封面
            Bitmap bitmap = LyricsAlbumUtils.getAlbumPic(playingFileName);
            // Cover chain: cache first; otherwise show the default at once, then try the file,
            // then an online search read back from the cache.
            if (bitmap != null) {
                setAlbumBitmap(bitmap);
            } else {
                // 同时开启自己的线程请求数据之
                setAlbumBitmap(defaultBitmap);

                // The default goes up before loading starts, so the previous song's cover does not
                // stay on screen.
                LyricsAlbumUtils.getBmpFromPathAsync(this, playingFileName, playingMusic.getFileUrl(),
                        new LyricsAlbumUtils.BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isDestroyed()) {
                                            if (bitmap == null) {
                                                LyricsAlbumUtils.searchSongInfoAsync(ActivityPlay.this, playingFileName, true, false,
                                                        new LyricsAlbumUtils.PathCallback() {
                                                    @Override
                                                    public void onResult(String picUrl, String lyric) {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (!isDestroyed()) {
                                                                    // 刷新封面
                                                                    Bitmap newbitmap = LyricsAlbumUtils.getAlbumPic(playingFileName);
                                                                    if (newbitmap != null) {
                                                                        setAlbumBitmap(newbitmap);
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {
                                                setAlbumBitmap(bitmap);
                                            }
                                        }
                                    }
                                });
                            }
                        });
            }
            // 更新播放暂停按钮
            mainFragment.setPlaying(player.isPlaying());
        }

        // 自动隐藏下一曲
        if (autoHideController != null) {
            // Runs even without a player, so the fading row restarts on any refresh.
            autoHideController.restart();
        }

        // 更新当前歌曲正在在列表中播放的下标
        if (playingListDialog != null) {
            // Moves the highlight in the playing list to the current index.
            playingListDialog.updateSelection();
        }
    }

    /**
     * 加载歌曲内嵌的歌词
     * 将歌词缓存到缓存目录
     */
    private void loadEmbeddedLyrics() {
        // Reads lyrics embedded in the current song's file; on success it shows them, updates the
        // floating window, caches them by file name and closes the menu, otherwise it shows a
        // toast and leaves the menu open.
        if (isPlaylistReady()) {
            int position = player.getCurrentIndex();
            final String fileName = player.getPlaylistItems().get(position).getFileName();
            AudioUtils.loadLyricsAsync(player.getPlaylistItems().get(position).getFileUrl(),
                    new AudioUtils.LyricsCallback() {
                        @Override
                        public void onLyricsResult(boolean success, String lrcText) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The result may come after the screen is gone.
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    if (!TextUtils.isEmpty(lrcText)) {
                                        lrcView.loadLrc(lrcText);
                                        // 如果存在floating lrc
                                        if (FloatingLyricWindow.getInstance() != null) {
                                            FloatingLyricWindow.getInstance().setLyric(lrcText);
                                        }
                                        LyricsAlbumUtils.saveLrc(fileName, lrcText);
                                        // 关闭弹出窗口
                                        menuPopup.dismiss();
                                    } else {
                                        ToastUtil.showToast(ActivityPlay.this,
                                                getResources().getString(R.string.toast_not_found_embedded_lyrics));
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 加载本地专辑封面
     */
    private void loadLocalAlbum() {
        // Loads the cover stored in the current song's file; on success it sets it and flags the
        // main screen's song list, otherwise it shows a toast and leaves the menu open.
        if (isPlaylistReady()) {
            int position = player.getCurrentIndex();
            LyricsAlbumUtils.getBmpFromPathAsync(this, player.getPlaylistItems().get(position).getFileName(),
                    player.getPlaylistItems().get(position).getFileUrl(),
                    new LyricsAlbumUtils.BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    // On failure the cover already on screen stays as it is.
                                    if (bitmap != null) {
                                        setAlbumBitmap(bitmap);
                                        menuPopup.dismiss();
                                        // 封面需要更新
                                        ActivityMain.needRefreshSongList = true;
                                    } else {
                                        ToastUtil.showToast(ActivityPlay.this,
                                                getResources().getString(R.string.toast_not_found_local_album));
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Index 1 places the ripple view above the root's first child and below the others. It is
     * called either from onReady or at the end of the shared transition.
     */
    private void attachEffectView() {
        if (effectView != null) {
            // 添加到view层级里面去
            rootLayout.addView(effectView, 1);
        }
    }

    private void setupSharedElementListener() {
        // Ends the shared transition by syncing the play button and attaching the ripple view.
        Transition sharedTransition = getWindow().getSharedElementEnterTransition();
        if (sharedTransition != null) {
            sharedTransition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    if (player != null && playlist != null && playlist.size() > 0) {
                        mainFragment.setPlaying(player.isPlaying());
                    }
                    attachEffectView();

                    // Removed here so the work runs once, even if the same transition object is
                    // reused.
                    transition.removeListener(this);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }
    }

    /**
     * Creates the sleep timer dialog once; a chosen time is passed to the controller, or a toast
     * reports that no controller is bound.
     */
    public void showTimerDialog() {
        if (timerDialog == null) {
            timerDialog = new SleepModeDialog(ActivityPlay.this);
            timerDialog.setListener(new SleepModeDialog.OnSleepTimeSetListener() {
                @Override
                public void onTimeSet(long durationMillis, long startMillis) {
                    if (player != null) {
                        player.setStopTimer(true, durationMillis, startMillis);
                        ToastUtil.showToast(ActivityPlay.this, getResources().getText(R.string.toast_timer_success));
                    } else {
                        ToastUtil.showToast(ActivityPlay.this, getResources().getText(R.string.toast_srvice_not_connected));
                    }
                }
            });
        }
        menuPopup.dismiss();
        timerDialog.show();
    }

    /**
     * Reads the stream volume back into the bar after key presses change it.
     */
    public void syncVolumeBar() {
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    protected void applyTheme() {
        // Maps the stored theme name to a play-screen style; names not listed fall back to
        // ThemePlayUi.
        switch (AppPrefs.getThemeName(this)) {
            case "system":
                if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES) {
                    setTheme(R.style.ThemePlayUi);
                } else {
                    setTheme(R.style.ThemePlayUi);
                }
                break;
            case "dark":
                setTheme(R.style.ThemePlayUi);
                break;
            case "white":
                setTheme(R.style.ThemePlayUi);
                break;

            case "0":
                setTheme(R.style.ThemePlayUiIndigo);
                break;
            case "1":
                setTheme(R.style.ThemePlayUiGreen);
                break;
            case "2":
                setTheme(R.style.ThemePlayUiRed);
                break;
            case "3":
                setTheme(R.style.ThemePlayUiPink);
                break;
            case "4":
                setTheme(R.style.ThemePlayUiBlue);
                break;
            case "5":
                setTheme(R.style.ThemePlayUiCyan);
                break;
            case "6":
                setTheme(R.style.ThemePlayUiOrange);
                break;
            case "7":
                setTheme(R.style.ThemePlayUiPurple);
                break;
            case "8":
                setTheme(R.style.ThemePlayUiBlue2);
                break;
            case "9":
                setTheme(R.style.ThemePlayUiBrown);
                break;
            case "10":
                setTheme(R.style.ThemePlayUiGray);
                break;

            default:
                setTheme(R.style.ThemePlayUi);
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the ripple view first and is then dispatched normally, so the other
        // views still receive it.
        if (effectView != null) {
            effectView.handleTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // A transition launch uses the reverse shared-element animation; otherwise the slide-down
        // pairs with launch's slide-up.
        if (!openedByTransition) {
            overridePendingTransition(R.anim.activity_remain_close, R.anim.activity_translate_y_close);
        }
    }

    @Override
    public void onBackPressed() {
        // From the lyric page, back returns to the cover page instead of leaving.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            // Tears the ripple view and the waveform down before the exit animation starts.
            if (effectView != null) {
                effectView.setLiveEffectItem(null);
                rootLayout.removeView(effectView);
            }
            waveFormView.setVisibility(View.GONE);
            super.onBackPressed();
            finishAfterTransition();
        }
    }

    @Override
    public void onClick(View v) {
        // Central click dispatcher for the activity, fragment and popup views, keyed by view id.
        switch (v.getId()) {
            case R.id.play_mode:
                switchPlayMode();
                break;
            case R.id.love:
                showAddToFavorite();
                break;
            case R.id.play_pause:
                if (isPlaylistReady()) {
                    player.togglePlayPause();
                    updatePlayPauseState();
                }
                break;
            case R.id.next:
                if (isPlaylistReady()) {
                    player.playNext();
                }
                break;
            case R.id.pre:
                if (isPlaylistReady()) {
                    player.playPrevious();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_menu:
                int[] locations = new int[2];
                // Example: a button whose left edge is at x = 1000 with menuWidth = 400 gives x =
                // 1000 − 400 + 50 = 650; y puts the popup just under the button.
                v.getLocationOnScreen(locations);
                // 第一个参数是指定相对于哪个控件，第二个参数可以指定相对方位
                // 自动计算显示位置（初始的在有的情况下会无法满屏）
                menuPopup.showAtLocation(v, Gravity.NO_GRAVITY, locations[0] - menuWidth + 50, locations[1] + v.getHeight());
                break;

            /**
             * 歌词界面触发的事件
             */
            case R.id.search:
                // Null until bindPlayer has created it, so before binding the search button does
                // nothing.
                if (onlineSearchDialog != null) {
                    onlineSearchDialog.show();
                    menuPopup.dismiss();
                }
                break;
            case R.id.playing_list:
                showPlayingList();
                break;

            /**
             * 封面界面触发的事件
             */
            case R.id.iv_play_ui_album:
                viewPager.setCurrentItem(1);
                break;

            /**
             * 菜单界面触发的事件
             */
            case R.id.use_local_album:
                loadLocalAlbum();
                break;
            case R.id.use_local_lyric:
                loadEmbeddedLyrics();
                break;
            case R.id.equalizer:
                showEqualizer();
                break;
            case R.id.information:
                showInfo();
                break;
            case R.id.timing:
                showTimerDialog();
                break;

            case R.id.iv_volume_down:
                // Click buttons use the same lower/raise calls as the hardware keys, then sync the
                // bar.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                // 自己调整进度条
                volumeSeekBar.setProgress(audioManager.getStreamVolume
                        (AudioManager.STREAM_MUSIC));
                Log.d("ActivityPlay", "onClick: image_volume_down");
                break;
            case R.id.iv_volume_up:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                // 自己调整进度条
                volumeSeekBar.setProgress(audioManager.getStreamVolume
                        (AudioManager.STREAM_MUSIC));
                Log.d("ActivityPlay", "onClick: image_volume_up");
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recreating rebuilds the orientation-dependent layout, the pager pages and the auto-fade
        // helper.
        super.onConfigurationChanged(newConfig);
        recreate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a saved true sets wasPlaying; otherwise it keeps its default false.
        if (savedInstanceState != null && savedInstanceState.getBoolean("music_is_playing")) {
            wasPlaying = true;
        }
        // Copied before onReady clears the static, so finish still knows how this instance was
        // opened.
        openedByTransition = fromTransition;
        if (fromTransition) {
            // The enter transition waits until onReady has the views and starts it there.
            ActivityCompat.postponeEnterTransition(this);
        }

        setupWindowLayout();
        // Inflated by hand and kept in rootLayout so attachEffectView and onBackPressed can add
        // and remove the ripple view.
        rootLayout = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.activity_playui, null, false);
        setContentView(rootLayout);

        // Order matters: initViews reads values set by readPreferences, and registerReceivers sets
        // up the receiver that onDestroy unregisters.
        readPreferences();
        initViews();
        registerReceivers();
    }

    // 反序清理等
    @Override
    protected void onDestroy() {
        // Drops view references, stops the loop and receiver, releases the dialogs and turns
        // visualizer capture off.
        super.onDestroy();
        playingListButton = null;
        searchButton = null;
        albumView = null;
        lrcView = null;
        playModeImage = null;
        loveButton = null;

        waveFormView.update();
        unregisterReceiver(screenReceiver);
        // Screen-on may have restarted the progress loop after onPause.
        handler.removeCallbacks(progressUpdater);
        player = null;

        // Dialogs hold the controller or effects, so they are released before their references are
        // cleared.
        if (playingListDialog != null) {
            playingListDialog.release();
            playingListDialog = null;
        }
        if (equalizerDialog != null) {
            equalizerDialog.release();
            equalizerDialog = null;
        }
        if (visualizerHelper != null) {
            // Capture and the listener were turned on in initViews; clearing the listener stops
            // further calls into waveFormView.
            visualizerHelper.setCaptureEnabled(false);
            visualizerHelper.clearWaveformListeners();
            visualizerHelper = null;
        }
    }

    /**
     * Volume keys are consumed by returning true, so the default key handling does not run; the
     * stream is changed directly and the bar synced.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截音量控制键
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // 降低音量，调出系统音量控制
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
            // 自己调整进度条
            syncVolumeBar();
            Log.d("ActivityPlay", "onKeyDown: KEYCODE_VOLUME_DOWN");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
            syncVolumeBar();
            Log.d("ActivityPlay", "onKeyDown: KEYCODE_VOLUME_UP");
            return true;
        }
        Log.d("ActivityPlay", "onKeyDown: done");
        // Any other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        if (effectView != null) {
            // The GL ripple view is paused together with the activity and resumed in onResume.
            effectView.onPause();
        }
        super.onPause();
        // Polling stops while the screen is not in the foreground; onResume starts it again.
        handler.removeCallbacks(progressUpdater);
        // The loop follows the position only while playing, so a paused song's is read here.
        if (player != null) {
            lastPosition = player.getPosition();
        }
        // Saved even when unbound, in which case the last stored value, initially 0, is written.
        AppPrefs.setPlayPosition(this, lastPosition);
        // 处理波形组件
        if (waveFormEnabled) {
            // The waveform is stopped and started only when the preference is on.
            waveFormView.stop();
        }
    }

    @Override
    protected void onResume() {
        if (effectView != null) {
            effectView.onResume();
        }
        super.onResume();
        // Before bindPlayer runs, player is null and the loop is started by bindPlayer instead.
        if (player != null) {
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);
        }
        // 处理波形组件，放置到了waveFormView中
        if (waveFormEnabled) {
            waveFormView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Overwrites the fragment state saved under this key with null, so a recreated activity
        // gets no restored fragments; initViewPager builds new ones.
        outState.putParcelable("android:support:fragments", null);
        // Read back in onCreate into wasPlaying.
        outState.putBoolean("music_is_playing", player != null && player.isPlaying());
        Log.d("ActivityPlay", "onSaveInstanceState: done");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void recreate() {
        super.recreate();
        Log.d("ActivityPlay", "recreate: done");
    }
}
