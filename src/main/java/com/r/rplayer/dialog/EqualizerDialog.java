/*
 * Builds an equalizer panel on the audio effects held by the running MusicService: one vertical
 * bar per band, bass and virtualizer strength bars, a preset spinner and an on/off switch. The
 * constructor resolves theme colours, inflates the layout and binds views, and then loadState
 * reads saved settings from AppPrefs and wires every control. Listeners write straight to the
 * Equalizer, BassBoost and Virtualizer and persist the values. The spinner switches between the
 * effect's presets and a custom entry, and selectedPreset together with the enabled flag decides
 * which controls stay editable.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.util.AudioEffects;
import com.r.rplayer.util.DimenUtil;
import com.r.rplayer.views.VerticalSeekBar;

import java.util.ArrayList;

public class EqualizerDialog extends BaseDialog{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Theme attribute values for the enabled and disabled colours; only their resourceId is used,
     * to build seekBarTint.
     */
    private TypedValue primaryColorValue, secondaryColorValue;
    private ArrayList<VerticalSeekBar> bandBars;
    private LinearLayout bandContainer;
    private Switch equalizerSwitch;

    private SeekBar bassSeekBar, virtualSeekBar;
    private TextView maxDbText, minDbText;
    private Spinner presetSpinner;

    private AudioEffects audioEffects;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    /**
     * Maps the enabled state to the primary text colour and any other state to the secondary one,
     * so bars turned off with setEnabled(false) show the secondary colour.
     */
    private ColorStateList seekBarTint;

    /**
     * Custom band levels as stored in prefs, each level followed by ';', for example "300;0;-200;"
     * for three bands.
     */
    private String savedBandLevels;
    private int presetIndex;
    /**
     * Mirrors the switch and its pref; the spinner listener reads it to decide whether restored
     * custom bands become editable.
     */
    private boolean enabled;
    private boolean rememberPreset;
    private ArrayList<String> presetNames;
    /**
     * customPresetName is the resource string that marks the custom entry, and it is compared with
     * selectedPreset using equals.
     */
    private String selectedPreset, customPresetName;

    public EqualizerDialog(Context context) {
        this(context, R.style.dialog2);
    }

    public EqualizerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        customPresetName = context.getResources().getString(R.string.dialog_spinner_custom_equalizer);
        primaryColorValue = new TypedValue();
        secondaryColorValue = new TypedValue();

        // resolveRefs is true so that a referenced colour ends up in resourceId, which getColor
        // needs below.
        context.getTheme().resolveAttribute(R.attr.contentTextColor, primaryColorValue, true);
        context.getTheme().resolveAttribute(R.attr.secondContentTextColor, secondaryColorValue, true);

        int[] color = { context.getResources().getColor(primaryColorValue.resourceId),
                context.getResources().getColor(secondaryColorValue.resourceId)};
        int[][] states = { {android.R.attr.state_enabled},
        {-android.R.attr.state_enabled}};

        seekBarTint = new ColorStateList(states, color);
        // The layout must be set before bindViews looks up views, and bindViews must run before
        // loadState writes into them.
        setContentView(R.layout.dialog_equalizer);

        bindViews();
        loadState();
    }

    private void loadState() {
        if(MusicService.getInstance() != null) {
            audioEffects = MusicService.getInstance().getAudioEffects();
        }
        // With no service or effects nothing below runs, so bandBars, selectedPreset and all
        // listeners stay unset.
        if(audioEffects == null) {
            return;
        }

        enabled = AppPrefs.isEqualizerEnabled(context);
        rememberPreset = AppPrefs.isPresetReverbEnabled(context);
        presetIndex = AppPrefs.getPresetReverbPosition(context);
        savedBandLevels = AppPrefs.getEqualizerCustomValue(context);

        AppPrefs.getBassBoostValue(context);
        AppPrefs.getVirtualValue(context);

        equalizer = audioEffects.getEqualizer();
        bassBoost = audioEffects.getBassBoost();
        virtualizer = audioEffects.getVirtualizer();

        // Band levels are in millibels, so dividing by 100 below gives whole decibels, truncated
        // toward zero: -1550 becomes -15 dB.
        short maxBandLevel = audioEffects.getMaxBandLevel();
        short minBandLevel = audioEffects.getMinBandLevel();

        maxDbText.setText((maxBandLevel / 100) + " dB");
        minDbText.setText((minBandLevel / 100) + " dB");

        bandBars = new ArrayList<>();

        ArrayList<String> labels = audioEffects.getBandLabels();
        // One LayoutParams object is shared by every band item; zero width with weight 1 splits
        // the row evenly, at a height of 200dp converted to pixels.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, DimenUtil.dpToPx(200, context.getResources().getDisplayMetrics()));
        linearLayoutParams.weight = 1;

        // One item is inflated per band, in band order, so an index in bandBars equals the
        // equalizer band index used by the other methods.
        for(short i = 0; i < audioEffects.getBandCount(); i++) {
            View seekBarLayout = inflater.inflate(R.layout.vertical_seekbar_equalizer_item, null);
            bandContainer.addView(seekBarLayout);
            seekBarLayout.setLayoutParams(linearLayoutParams);

            VerticalSeekBar bandBar = seekBarLayout.findViewById(R.id.vertical_seekbar);
            TextView bandName = seekBarLayout.findViewById(R.id.tv_brands_name);
            // A band with no matching label gets an empty name, so the list lookup is never made
            // past its end.
            if(i < labels.size()){
                bandName.setText(labels.get(i));
            }
            else{
                bandName.setText("");
            }

            bandBar.setThumbTintList(seekBarTint);
            bandBar.setProgressTintList(seekBarTint);
            // Bars start at 0, so the level range is shifted: with min -1500 and max 1500, the bar
            // runs from 0 to 3000 and a level of 0 sits at progress 1500.
            bandBar.setMax(maxBandLevel - minBandLevel);
            bandBar.setProgress(equalizer.getBandLevel(i) - minBandLevel);

            final short bandIndex = i;
            bandBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    /**
                     * 当 SeekBar 进度改变时，按进度设置对应频段的增益；
                     * 若当前选中的是自定义预设，则保存各频段的增益值。
                     */
                    if(equalizer != null) {
                        // Reverses the shift used for setProgress: progress 1500 with a min of
                        // -1500 gives level 0.
                        equalizer.setBandLevel(bandIndex, (short)(progress + minBandLevel));
                    }
                    // Levels are saved on every change only while the custom entry is selected;
                    // with an equalizer preset selected, applyEnabled and the spinner listener
                    // keep the bars disabled.
                    if(selectedPreset.equals(customPresetName)) {
                        saveBandLevels();
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // 将当前 SeekBar 添加到 bandBars 列表中
            bandBars.add(bandBar);
        }
        // 设置 bassSeekBar 的最大进度为 1000
        bassSeekBar.setMax(1000);
        // 如果 bassBoost 对象不为 null
        if(bassBoost != null) {
            // 获取 bassBoost 对象的四舍五入后的增益值，并将 bassSeekBar 的进度设置为该值
            bassSeekBar.setProgress(bassBoost.getRoundedStrength());
        }
        // 设置 bassSeekBar 的 thumb 颜色和进度颜色
        bassSeekBar.setThumbTintList(seekBarTint);
        bassSeekBar.setProgressTintList(seekBarTint);
        // 如果 audioEffects 支持低音增强
        if(audioEffects.isBassBoostSupported()) {
            // 给 bassSeekBar 设置监听器
            bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Bass strength runs from 0 to 1000, matching the bar's max, so progress is passed
                // on unchanged. When bass boost is unsupported, no listener is set and
                // applyEnabled keeps the bar disabled.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 设置 bassBoost 对象的增益值为当前进度值
                    bassBoost.setStrength((short) progress);
                    // 将当前进度值保存到 AppPrefs 中
                    AppPrefs.setBassBoostValue(context, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }

        // 设置 virtualSeekBar 的最大进度为 1000
        virtualSeekBar.setMax(1000);
        // 如果 virtualizer 对象不为 null
        if(virtualizer != null) {
            // 获取 virtualizer 对象的四舍五入后的虚拟化强度值，并将 virtualSeekBar 的进度设置为该值
            virtualSeekBar.setProgress(virtualizer.getRoundedStrength());
        }
        // 设置 virtualSeekBar 的 thumb 颜色和进度颜色
        virtualSeekBar.setThumbTintList(seekBarTint);
        virtualSeekBar.setProgressTintList(seekBarTint);
        // 如果 audioEffects 支持虚拟化
        if(audioEffects.isVirtualizerSupported()) {
            // 给 virtualSeekBar 设置监听器
            virtualSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Works like the bass bar: progress from 0 to 1000 is the virtualizer strength,
                // and it is stored in prefs on every change.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 设置 virtualizer 对象的虚拟化强度值为当前进度值
                    virtualizer.setStrength((short) progress);
                    // 将当前进度值保存到 AppPrefs 中
                    AppPrefs.setVirtualValue(context, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }

        // 设置预设选中的项为 presetNames 列表中的第 presetIndex 项
        selectedPreset = (presetNames = audioEffects.getPresetNames()).get(presetIndex);
        // 如果 presetNames 列表中没有 customPresetName，则将其添加到列表中
        if(!presetNames.contains(customPresetName)) {
            // Appended at the end, which is the position the else branch below selects.
            presetNames.add(customPresetName);
        }
        // 设置 presetSpinner 的适配器为 presetNames 列表中的预设名称列表
        presetSpinner.setAdapter(new ArrayAdapter(context, R.layout.spinner_list_item, presetNames));
        // 先取消 OnItemSelectedListener 监听器的设置
        presetSpinner.setOnItemSelectedListener(null);
        // 如果允许记住预设，则将 presetSpinner 选中的项设置为 presetIndex 对应的项，否则选中最后一项
        if(rememberPreset) {
            presetSpinner.setSelection(presetIndex);
        }
        else {
            // With no remembered preset, the last entry is shown, which is where the custom name
            // was appended.
            presetSpinner.setSelection(presetNames.size() - 1);
        }

        // 设置 presetSpinner 的选中项监听器
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Updated first because applyEnabled and the band listeners compare selectedPreset
                // with customPresetName.
                selectedPreset = presetNames.get(position);

                if(selectedPreset.equals(customPresetName)) {
                    // Custom entry: reapply the saved levels, make the bands editable only while
                    // the effects are on, and stop remembering an equalizer preset.
                    restoreBandLevels();
                    if(enabled) {
                        setBandsEnabled(true);
                    }
                    AppPrefs.setPresetReverbEnabled(context, false);
                }
                else {
                    try {
                        // Equalizer preset: the position is remembered in prefs and the preset is
                        // applied, then the bands are locked and redrawn from the levels it set.
                        presetIndex = position;
                        AppPrefs.setPresetReverbPosition(context, presetIndex);
                        AppPrefs.setPresetReverbEnabled(context, true);

                        if(equalizer != null) {
                            // The position is an equalizer preset; the reverb's presets are rooms
                            // and halls, so it is not given this index. Failures are only logged,
                            // so bands are still locked and redrawn.
                            equalizer.usePreset((short) position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setBandsEnabled(false);
                    updateBandProgress();
                }
            }

            /**
             * 当选中项被取消时调用，表示没有任何项被选中时执行。也是必须要实现的方法，即使其中没有任何处理逻辑。
             */
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // 先移除 equalizerSwitch 的选中状态改变监听器
        equalizerSwitch.setOnCheckedChangeListener(null);
        // 设置 equalizerSwitch 的选中状态为 enabled
        equalizerSwitch.setChecked(enabled);
        // 应用 enabled 的启用状态
        applyEnabled(enabled);
        // 设置 equalizerSwitch 的选中状态改变监听器
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Registered only after setChecked(enabled) above, so restoring the saved state writes
            // nothing back to prefs. Later toggles apply, store and persist the new state.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // applyEnabled takes the new value directly, so the field can be updated
                // afterwards; the pref carries the choice into the next loadState.
                applyEnabled(isChecked);
                enabled = isChecked;
                AppPrefs.setEqualizerEnabled(context, enabled);
            }
        });
    }

    /**
     * Reads each band's level from the equalizer, not from the bars. Levels 300, 0 and -200 give
     * "300;0;-200;", which is stored in prefs. With no equalizer, the string is emptied but
     * nothing is stored.
     */
    private void saveBandLevels() {
        /**
         * 该方法的作用是将当前均衡器的频段增益值保存到本地。
         * 具体来说，这个方法的实现过程是遍历所有均衡器的频段，获取每个频段的增益值，
         * 将增益值转换成字符串后保存到一个 String 变量中，然后将这个 String 变量保存到本地存储中。
         */
        // 清空用于存储保存的增益值的字符串
        savedBandLevels = "";
        // 遍历所有频段
        if(equalizer != null) {
            for(short i = 0; i < bandBars.size(); i++) {
                // 获取当前频段的增益值
                short level = equalizer.getBandLevel(i);
                // 将增益值转换成字符串并添加到保存的增益值字符串中
                savedBandLevels = savedBandLevels + level + ";";
            }
            // 将保存的增益值字符串保存到本地存储
            AppPrefs.setEqualizerCustomValue(context, savedBandLevels);
        }
    }

    /**
     * Applies savedBandLevels, and falls back to a flat 0 on every band when the string is empty,
     * when it has a different number of entries than there are bars, or when an entry is not a
     * valid short. Each applied level is read back from the equalizer to position its bar.
     */
    private void restoreBandLevels() {
        // 定义一个布尔变量 success，用于表明是否成功从 savedBandLevels 中恢复了均衡器的增益值
        boolean success = false;
        // 若保存的均衡器增益值不为空
        if(!savedBandLevels.equals("")) {
            // 使用分号作为分隔符，将保存的增益值字符串分割成一个字符串数组
            String[] values = savedBandLevels.split(";");
            // split drops the trailing empty piece, so "300;0;-200;" yields 3 entries, matching a
            // 3-band equalizer.
            int length = values.length;
            // 若保存的增益值数量与当前均衡器 Band 数量相同
            if(length == bandBars.size()) {
                // 遍历保存的增益值
                for(int i = 0; i < length; i++) {
                    short level;
                    try {
                        // 将保存的增益值字符串转换为短整型
                        level = Short.valueOf(values[i]);
                    } catch (Exception e) {
                        // 若转换失败，输出异常信息并放弃恢复
                        e.printStackTrace();
                        // A bad entry, as in "300;abc;0;", stops the loop with success false, so
                        // the fallback below resets every band to 0, including the bands already
                        // set.
                        success = false;
                        break;
                    }
                    // 设置给均衡器的对应 Band
                    if(equalizer != null) {
                        equalizer.setBandLevel((short) i, level);
                    }
                    // 将均衡器 Band 的增益值更新到对应 UI 控件的进度条中
                    bandBars.get(i).setProgress(equalizer.getBandLevel((short) i) - audioEffects.getMinBandLevel());
                    // 标记均衡器增益值成功从 savedBandLevels 中恢复
                    success = true;
                }
            }
        }
        // 若均衡器增益值未成功恢复，将所有 Band 增益值置为 0
        if(!success && equalizer != null) {
            // A level of 0 mB is a flat band; its bar lands at progress -min, for example 1500
            // when min is -1500.
            for(short i = 0; i < bandBars.size(); i++) {
                equalizer.setBandLevel(i, (short) 0);
                // 将均衡器 Band 的增益值更新到对应 UI 控件的进度条中
                bandBars.get(i).setProgress(equalizer.getBandLevel(i) - audioEffects.getMinBandLevel());
            }
        }

    }

    /**
     * Turns the effects on or off and syncs the controls. Bands are editable only when enabled and
     * the custom entry is selected, the bass and virtualizer bars only when enabled and supported,
     * and the spinner follows the flag. selectedPreset must already be set by loadState.
     */
    private void applyEnabled(boolean enable) {
        audioEffects.setEnabled(enable);
        if(selectedPreset.equals(customPresetName)) {
            setBandsEnabled(enable);
        } else {
            setBandsEnabled(false);
        }
        if(audioEffects.isBassBoostSupported()) {
            bassSeekBar.setEnabled(enable);
        }
        else {
            bassSeekBar.setEnabled(false);
        }
        if(audioEffects.isVirtualizerSupported()) {
            virtualSeekBar.setEnabled(enable);
        } else {
            virtualSeekBar.setEnabled(false);
        }
        presetSpinner.setEnabled(enable);
    }

    /**
     * Looks up the controls that loadState fills in, and makes the close button cancel the dialog.
     */
    private void bindViews() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        bandContainer = findViewById(R.id.ll_container);

        bassSeekBar = findViewById(R.id.seekbar_bass);
        virtualSeekBar = findViewById(R.id.seekbar_virtual);

        maxDbText = findViewById(R.id.tv_maxdB);
        minDbText = findViewById(R.id.tv_mindB);

        presetSpinner = findViewById(R.id.spinner);
        equalizerSwitch = findViewById(R.id.switch_equalizer);

        TextView bassTextView = findViewById(R.id.tv_bass);
        TextView virtualTextView = findViewById(R.id.tv_virtual);
    }

    /**
     * The parameter shadows the enabled field. Only the bars' enabled state changes, which through
     * seekBarTint also switches their colour.
     */
    private void setBandsEnabled(boolean enabled) {
        for (int i = 0; i < bandBars.size(); i++) {
            bandBars.get(i).setEnabled(enabled);
        }
    }

    /**
     * Redraws every bar from the equalizer's current levels after a preset has changed them, using
     * the same minimum shift as loadState.
     */
    private void updateBandProgress() {
        for(short i = 0; i < bandBars.size(); i++) {
            bandBars.get(i).setProgress(equalizer.getBandLevel(i) - audioEffects.getMinBandLevel());
            Log.d("DialogEqualizer", "updateSeekBarValue: bandLevel(" + i + ") = " + equalizer.getBandLevel(i));
        }
    }

    /**
     * Empties the band views and drops cached references. loadState runs only from the
     * constructor, so nothing in this class rebuilds the bands afterwards. bandBars is
     * null-checked because loadState returns before creating it when no effects are available.
     */
    public void release() {
        // 将成员变量 inflater 置为 null，以便释放相关资源
        inflater = null;

        // 从视图上移除所有动画，然后将适配器置为 null，以便释放相关资源
        presetSpinner.clearAnimation();
        presetSpinner.setAdapter(null);

        // 从 bandContainer 中移除所有视图，以便释放相关资源
        bandContainer.removeAllViews();

        // 将 bandBars 中的所有元素删除，以便释放相关资源
        if(bandBars != null) {
            bandBars.clear();
        }

        // 将成员变量 context 和 seekBarTint 置为 null，以便释放相关资源
        context = null;
        seekBarTint = null;

        // 将成员变量 primaryColorValue 和 secondaryColorValue 置为 null，以便释放相关资源
        primaryColorValue = null;
        secondaryColorValue = null;
    }

}
