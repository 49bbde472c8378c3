/*
 * A side drawer for the main player screen. After inflation it sizes itself to three quarters of
 * the screen's shorter side. It wires its menu rows to open other screens or to stop playback, and
 * binds a seek bar, cover image, sleep countdown and dark-mode switch. The hosting ActivityMain,
 * captured only when the context is one, supplies the player binder that updateProgress reads and
 * the seek bar writes to. The sleep and search setters store their flag first and touch views only
 * once inflation has found them.
 */
package com.r.rplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.r.rplayer.rencent.ActivityRecent;
import com.r.rplayer.search.ActivitySearch;
import com.r.rplayer.setting.ActivityDonate;
import com.r.rplayer.setting.ActivitySetting;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.ImageLoader;

import java.io.File;

public class SideBarContainer extends LinearLayout implements View.OnClickListener {
    private ImageView headerImage;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;
    private View searchLayout;
    private Switch darkModeSwitch;
    private ActivityMain activity;
    private TextView countdownText;
    /**
     * Kept so the countdown's visibility can be applied when onFinishInflate finds countdownText,
     * even if setInSleepMode ran earlier.
     */
    private boolean sleepMode;
    private boolean searchVisible;

    public SideBarContainer(Context context) {
        this(context, null);
    }

    public SideBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SideBarContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds with localized unit suffixes, dropping
     * only leading zero units. For example, 3725000 ms gives sec 3725, hour 1, min (3725-3600)/60
     * = 1 and sec 5, so hour, minute and second are all shown. With 45000 ms only seconds appear.
     * Integer division truncates toward zero, so a negative input yields a negative seconds value.
     */
    private String formatDuration(long duration) {
        long sec = duration/1000;
        long hour = sec/3600;
        long min = (sec - 3600*hour)/60;
        sec = sec - 3600*hour - 60*min;
        String text = "";
        if (hour != 0){
            text += hour + getResources().getString(R.string.hour);
            text += min + getResources().getString(R.string.minute);
            text += sec + getResources().getString(R.string.second);
        }else if (min != 0){
            text += min + getResources().getString(R.string.minute);
            text += sec + getResources().getString(R.string.second);
        }else {
            text += sec + getResources().getString(R.string.second);
        }
        return text;
    }

    /**
     * 更新倒计时休眠显示
     * @param duration 总时长
     * @param startTime 倒计时启动时间
     */
    public void updateCountdown(long duration, long startTime){
        long now = System.currentTimeMillis();
        // Remaining time is the total minus the time elapsed since startTime, both in
        // milliseconds. With duration 600000 and 120000 ms elapsed, 480000 ms is shown as 8
        // minutes 0 seconds.
        long remain = duration - (now - startTime);
        // The localized template carries a {time} placeholder that receives the formatted
        // remainder.
        String text = getResources().getString(R.string.replace_countdown).replace("{time}", formatDuration(remain));
        countdownText.setText(text);
    }

    /**
     * 刷新模式切换开关
     */
    public void refreshDarkMode() {
        // The switch is null until onFinishInflate has run, so a call before then does nothing.
        if (darkModeSwitch != null){
            // Syncing the switch from settings does not feed back into them: the listener acts
            // only on a tap.
            darkModeSwitch.setChecked(TextUtils.equals(AppPrefs.getThemeName(getContext()), "dark"));
        }
    }

    /**
     * 设置專輯封面圖片資源
     * @param id 資源ID
     */
    public void setHeaderImageResource(int id){
        // Each header setter is a no-op before inflation has found the image view.
        if (headerImage != null){
            headerImage.setImageResource(id);
        }
    }

    public void setHeaderBitmap(Bitmap bitmap) {
        if (headerImage != null) {
            headerImage.setImageBitmap(bitmap);
        }
    }

    /**
     * 設置封面圖片
     * @param cover 封面圖片文件
     */
    public void setHeaderFile(File cover){
        if (headerImage != null){
            // ImageLoader shows ic_music_default as the fallback drawable for the cover.
            ImageLoader.loadFile(getContext(), cover, R.drawable.ic_music_default, headerImage);
        }
    }

    public void setHeaderUrl(String url){
        if (headerImage != null){
            ImageLoader.loadUrl(getContext(), url, R.drawable.ic_music_default, headerImage);
        }
    }

    /**
     * 更新進度
     */
    public void updateProgress(){
        // Nothing is updated while the activity has no player binder.
        if (activity.getPlayer() != null){
            MusicBinder binder = activity.getPlayer();
            positionText.setText(AudioUtils.TIME_FORMAT.format(binder.getPosition()));
            Song song = binder.getCurrentSong();
            if (song != null){
                // The duration label comes from the current song, while the seek bar's range comes
                // from the binder.
                durationText.setText(AudioUtils.TIME_FORMAT.format(song.getDuration()));
            }
            // The maximum is reset only when the binder's duration differs, for instance after a
            // track change, before progress is applied against it.
            if (seekBar.getMax() != binder.getDuration()){
                seekBar.setMax(binder.getDuration());
            }
            seekBar.setProgress(binder.getPosition());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_donate:
                ActivityDonate.start(getContext());
                break;
            case R.id.ll_out:
                // Finishes the activity first, then stops the music service.
                activity.finish();
                MusicService.stop(getContext());
                break;
            case R.id.ll_setting:
                ActivitySetting.start(getContext());
                break;
            case R.id.ll_recent:
                // Both recent rows open the same screen, passing 0 here and 1 for ll_recent_add.
                ActivityRecent.start(getContext(), 0);
                break;
            case R.id.ll_recent_add:
                ActivityRecent.start(getContext(), 1);
                break;
            case R.id.ll_clear_history:
                activity.showClearHistoryDialog();
                break;
            case R.id.ll_online_search:
                Intent search = new Intent(getContext(), ActivitySearch.class);
                getContext().startActivity(search);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Otherwise activity stays null.
        if (getContext() instanceof ActivityMain){
            activity = (ActivityMain) getContext();
        }
        // 設置側邊欄的高度和寬度
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // For example, on a 1080x1920 display the width is 0.75 * 1080 = 810 px, and it is the
        // same in either orientation.
        params.width = (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.75f);
        setLayoutParams(params);
        // 設置監聽器
        findViewById(R.id.ll_setting).setOnClickListener(this);
        findViewById(R.id.ll_out).setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.tv_countdown_time);
        // Applies any sleep state set before inflation.
        countdownText.setVisibility(sleepMode ? VISIBLE : GONE);
        headerImage = (ImageView) findViewById(R.id.nav_iv_header);
        positionText = (TextView) findViewById(R.id.tv_current_position);
        durationText = (TextView) findViewById(R.id.tv_duration);
        seekBar = (SeekBar) findViewById(R.id.nav_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reacting only to user drags keeps updateProgress's programmatic setProgress from
                // seeking the player back.
                if (fromUser) {
                    positionText.setText(AudioUtils.TIME_FORMAT.format(seekBar.getProgress()));
                    if (activity.getPlayer() != null) activity.getPlayer().seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.ll_donate).setOnClickListener(this);
        findViewById(R.id.ll_recent).setOnClickListener(this);
        findViewById(R.id.ll_recent_add).setOnClickListener(this);
        findViewById(R.id.ll_clear_history).setOnClickListener(this);
        searchLayout = findViewById(R.id.ll_online_search);
        // Initial visibility is read from preferences.
        searchVisible = AppPrefs.isOnlineSearchShown(getContext());
        searchLayout.setVisibility(searchVisible?VISIBLE:GONE);
        searchLayout.setOnClickListener(this);
        // 设置夜间模式
        darkModeSwitch = (Switch) findViewById(R.id.switch_darkMode);
        // The initial checked state is applied with no listener attached.
        darkModeSwitch.setOnCheckedChangeListener(null);
        darkModeSwitch.setChecked(TextUtils.equals(AppPrefs.getThemeName(getContext()), "dark"));
        darkModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed separates a real tap from programmatic setChecked calls, such as
                // refreshDarkMode, so syncing never rewrites the theme preferences.
                if (buttonView.isPressed()){
                    if (isChecked){
                        // 記住當前主題, 以便關閉夜間模式時恢復
                        AppPrefs.setDefaultTheme(getContext(), AppPrefs.getThemeName(getContext()));
                        AppPrefs.setThemeName(getContext(), "dark");
                    }else{
                        AppPrefs.setThemeName(getContext(), AppPrefs.getDefaultTheme(getContext()));
                    }
                }
            }
        });
    }

    /**
     * 修改睡眠模式
     * @param sleep 是否在睡眠状态
     */
    public void setInSleepMode(boolean sleep){
        // A repeated value returns early without touching the view.
        if (sleepMode == sleep) return;
        sleepMode = sleep;
        if (countdownText != null)
            countdownText.setVisibility(sleep? VISIBLE : GONE);
    }

    /**
     * 修改搜索顯示狀態
     * @param visible 是否顯示在線搜索
     */
    public void setSearchVisible(boolean visible){
        // Stored even before inflation; the view is updated only once it exists.
        searchVisible = visible;
        if (searchLayout != null){
            searchLayout.setVisibility(searchVisible?VISIBLE:GONE);
        }
    }
}
