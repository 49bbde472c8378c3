/*
 * Runs the settings screen. onCreate reads the saved folder path, wires each row in initViews,
 * styles the status bar and registers the activity as a shared-preference listener; onDestroy
 * unregisters it. A row click does one of three things: opens a dialog that is built on first use
 * and kept (equalizer, folder chooser), starts the about screen, or clears the cache and refreshes
 * the size shown. The visualizer switch can turn on only while audio-record permission is held,
 * and otherwise asks for it. A theme preference change recreates the activity, and a
 * notification-style change is pushed to the running music service.
 */
package com.r.rplayer.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.r.rplayer.BaseActivity;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.dialog.ChooseFolderDialog;
import com.r.rplayer.dialog.EqualizerDialog;
import com.r.rplayer.util.CacheUtils;
import com.r.rplayer.util.StatusBarUtil;
import com.r.rplayer.util.StorageUtils;
import com.r.rplayer.util.ToastUtil;

public class ActivitySetting extends BaseActivity
        implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private PrefSwitchView audioAnimateSwitch;
    private EqualizerDialog soundEffectDialog;
    private View soundEffectView;
    private View aboutView;
    private PrefItemView clearCacheItem;
    private PrefItemView folderItem;
    private ChooseFolderDialog folderDialog;
    /**
     * Folder chosen in the folder dialog; null or empty is shown as the all-paths label.
     */
    private String folderPath;

    private boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void loadFolderPath() {
        folderPath = AppPrefs.getFolderPath(this);
    }

    private void applyStatusBarStyle() {
        String theme = AppPrefs.getThemeName(this);
        if (TextUtils.equals(theme, "white") || isLightTheme) {
            StatusBarUtil.setStatusBarStyle(this, false);
        } else {
            StatusBarUtil.setStatusBarStyle(this, true);
        }

    }

    /**
     * Request code 1000 is the one matched in onRequestPermissionsResult; nothing is asked when
     * the permission is already held.
     */
    private void requestRecordPermission() {
        String[] perms = new String[]{Manifest.permission.RECORD_AUDIO};
        if (!hasRecordPermission()) {
            requestPermissions(perms, 1000);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivitySetting.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must run before initViews, which reads folderPath to fill in the folder row's summary.
        loadFolderPath();
        initViews();
        applyStatusBarStyle();
        // Paired with the unregister in onDestroy; the activity itself receives
        // onSharedPreferenceChanged.
        AppPrefs.getPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Any failure while measuring the cache directory is only logged, and the row keeps its
     * previous summary.
     */
    private void refreshCacheSize() {
        try {
            String cacheSize = CacheUtils.getCacheSize(getCacheDir());
            clearCacheItem.setRightSummary(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        ImageView backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        aboutView = findViewById(R.id.about);
        folderItem = findViewById(R.id.folder);
        if (TextUtils.isEmpty(folderPath)) {
            folderItem.setRightSummary(getResources().getString(R.string.all_paths));
        } else {
            folderItem.setRightSummary(folderPath);
        }

        audioAnimateSwitch = findViewById(R.id.show_audio_animate);
        audioAnimateSwitch.setOnChangeListener(new PrefItemView.OnChangeListener() {
            @Override
            public boolean onValueChange(String key, Object newValue) {
                // Returning false tells PrefItemView not to persist the value. The switch is also
                // unchecked by hand so that what it shows matches.
                if ((Boolean)newValue) {
                    // Runtime permissions apply only from API 23 (M); older versions grant at
                    // install time, so the switch turns on directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (hasRecordPermission()) {
                            AppPrefs.setVisualAnimShown(ActivitySetting.this, true);
                            return true;
                        } else {
                            audioAnimateSwitch.setChecked(false);
                            ToastUtil.showToast(ActivitySetting.this,
                                    getResources().getString(R.string.toast_record_audio_permission_request));
                            // A later grant does not turn the switch on; the user has to toggle it
                            // again.
                            requestRecordPermission();
                            return false;
                        }
                    } else {
                        AppPrefs.setVisualAnimShown(ActivitySetting.this, true);
                        return true;
                    }
                } else {
                    AppPrefs.setVisualAnimShown(ActivitySetting.this, false);
                    return true;
                }
            }
        });

        soundEffectView = findViewById(R.id.sound_effect);
        soundEffectView.setOnClickListener(this);


        folderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser opens only while write access to external storage is granted;
                // otherwise a toast is the only effect.
                if (ContextCompat.checkSelfPermission(ActivitySetting.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Created on the first click and reused, so the listener below is attached
                    // once.
                    if (folderDialog == null) {
                        folderDialog = new ChooseFolderDialog(ActivitySetting.this);
                        folderDialog.setFolderListener(new ChooseFolderDialog.OnFolderChosenListener() {
                            @Override
                            public void onFolderChosen(String path) {
                                // An empty path is stored as-is and displayed as the all-paths
                                // label.
                                folderPath = path;
                                if (TextUtils.isEmpty(path)) {
                                    folderItem.setRightSummary(getResources().getString(R.string.all_paths));
                                } else {
                                    folderItem.setRightSummary(path);
                                }
                                AppPrefs.setFolderPath(ActivitySetting.this, path);
                            }
                        });
                    }
                    folderDialog.show();
                    // Debug output only; the two storage paths are not used here.
                    Log.d("ActivitySetting", "onClick: sdcard0=" + StorageUtils.getInternalStoragePath(ActivitySetting.this));
                    Log.d("ActivitySetting", "onClick: sdcard1=" + StorageUtils.getSdCardPath(ActivitySetting.this));
                } else {
                    ToastUtil.showToast(ActivitySetting.this,
                            getResources().getString(R.string.toast_no_external_read_write_permission));
                }
            }
        });
        aboutView.setOnClickListener(this);

        clearCacheItem = findViewById(R.id.clear_cache);
        clearCacheItem.setOnClickListener(this);

        // Fills in the cache row's size as soon as its view exists.
        refreshCacheSize();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sound_effect:
                // Built on first use and kept; onDestroy releases it only if it was ever created.
                if (soundEffectDialog == null) {
                    soundEffectDialog = new EqualizerDialog(this);
                }
                soundEffectDialog.show();
                break;
            case R.id.about:
                startActivity(new Intent(this, ActivityAbout.class));
                break;
            case R.id.clear_cache:
                CacheUtils.clearCache(this);
                // The size is read again after clearing, so the row shows the new value.
                refreshCacheSize();
                ToastUtil.showToast(this, R.string.clear_cache_toast);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundEffectDialog != null) {
            soundEffectDialog.release();
        }
        AppPrefs.getPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000:
                // A grant needs no action here; a denial, or an empty result from a cancelled
                // request, shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    ToastUtil.showToast(this, getResources().getString(R.string.toast_no_permission));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // On a "pref_theme2" change any non-dark theme is also saved as the
        // default theme, so "dark" never overwrites it. The activity is then recreated to apply
        // the change. A notification style change rebuilds the service's notification in that style.
        if (TextUtils.equals(key, "pref_theme2")) {
            String theme = AppPrefs.getThemeName(this);
            if (!TextUtils.equals(theme, "dark")) {
                AppPrefs.setDefaultTheme(this, theme);
            }
            recreate();
        } else if (TextUtils.equals(key, "pref_notification_style2") && MusicService.getInstance() != null) {
            // Runs only when MusicService.getInstance() returns an instance; otherwise the new
            // style is only kept in preferences.
            MusicService.getInstance().getPlaybackController().getNotification()
                    .refreshNotification(AppPrefs.getNotificationStyle(this));
        }
    }
}
