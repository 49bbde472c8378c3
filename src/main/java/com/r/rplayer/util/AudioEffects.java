/*
 * Creates the equalizer, bass boost, virtualizer, preset reverb and waveform visualizer for one
 * audio session, then restores the saved band levels, strengths and on/off state from AppPrefs.
 * The four sound effects are each built inside their own try block, so a failure leaves only that
 * effect null or unsupported, and later calls check for null or the support flags before using it.
 * The visualizer is built only when record-audio permission is granted, or on releases before
 * Android M, and getVisualizer can create it later. Its waveform frames go to every registered
 * listener. release must be the last call, since it frees every effect and drops the context.
 */
package com.r.rplayer.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.r.rplayer.R;
import com.r.rplayer.setting.AppPrefs;

import java.util.ArrayList;

public class AudioEffects {
    /**
     * Receives each waveform frame the visualizer captures, with the same arguments the platform
     * callback got.
     */
    public interface WaveformListener {
        void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate);
    }
    private Context context;
    private int audioSession;

    // Audio effects
    private Equalizer equalizer;
    private Visualizer visualizer;
    private Virtualizer virtualizer;
    private BassBoost bassBoost;
    private PresetReverb presetReverb;

    // Enabled status
    private boolean enabled;
    private boolean captureEnabled;

    // Equalizer variables
    private short minBandLevel;
    private short maxBandLevel;
    private short bandCount;
    /**
     * One label per equalizer band, filled in band order by initEqualizer and empty if the
     * equalizer could not be created. Getters hand out these lists themselves, so a caller's edits
     * show up here.
     */
    private ArrayList<String> bandLabels = new ArrayList<>();
    private ArrayList<String> presetNames = new ArrayList<>();
    /**
     * Listeners in the order they were added. addWaveformListener rejects null, so every entry is
     * non-null unless a caller edits the list directly.
     */
    private ArrayList<WaveformListener> waveformListeners = new ArrayList<>();

    // Saved equalizer states
    private boolean equalizerEnabled;
    private boolean usePreset;
    private int presetIndex;
    /**
     * Saved custom levels as semicolon-separated shorts, one per band, which applySavedBandLevels
     * parses.
     */
    private String bandLevelsText;
    private int bassBoostStrength;
    private int virtualizerStrength;

    // Support
    private boolean bassBoostSupported;
    /**
     * True only when the virtualizer was created and reports strength support, so a true value
     * also means the field is non-null.
     */
    private boolean virtualizerSupported;

    public AudioEffects(Context context, int audioSession) {
        this.audioSession = audioSession;
        // Only the application context is kept, so the object holds no reference to an activity.
        this.context = context.getApplicationContext();

        // Initialize the audio effects
        initBassBoost(audioSession);
        // The equalizer must exist before initPresetReverb, because that method reads the preset
        // names from the equalizer.
        initEqualizer(audioSession);
        initVirtualizer(audioSession);
        initPresetReverb(audioSession);
        // From Android M, record-audio permission must be granted at run time. Without it the
        // visualizer stays null here until getVisualizer finds the permission granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(hasRecordPermission()){
                initVisualizer(audioSession);
            }
        }else {
            initVisualizer(audioSession);
        }


        // Current equalizer states
        loadSettings(context);
    }

    /**
     * Replaces the platform's English preset names with localized strings. Any name not in the
     * list is returned unchanged.
     */
    private String localizePresetName(String str) {
        switch (str) {
            case "Normal":
                str =  context.getResources().getString(R.string.equalizer_preset_name_normal);
                break;
            case "Classical":
                str =  context.getResources().getString(R.string.equalizer_preset_name_classical);
                break;
            case "Dance":
                str =  context.getResources().getString(R.string.equalizer_preset_name_dance);
                break;
            case "Flat":
                str =  context.getResources().getString(R.string.equalizer_preset_name_flat);
                break;
            case "Folk":
                str =  context.getResources().getString(R.string.equalizer_preset_name_folk);
                break;
            case "Heavy Metal":
                str =  context.getResources().getString(R.string.equalizer_preset_name_heavy_metal);
                break;
            case "Hip Hop":
                str =  context.getResources().getString(R.string.equalizer_preset_name_hip_hop);
                break;
            case "Jazz":
                str =  context.getResources().getString(R.string.equalizer_preset_name_jazz);
                break;
            case "Pop":
                str =  context.getResources().getString(R.string.equalizer_preset_name_pop);
                break;
            case "Rock":
                str =  context.getResources().getString(R.string.equalizer_preset_name_rock);
                break;
            default:
                break;
        }
        return str;
    }

    private boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void initBassBoost(int audioSession) {
        try {
            // Priority 0 is passed for this and every other effect on the session.
            bassBoost = new BassBoost(0, audioSession);
            // On failure the effect is nulled and marked unsupported, and every later use checks
            // this flag.
            bassBoostSupported = bassBoost.getStrengthSupported();
        } catch (Exception e) {
            bassBoost = null;
            bassBoostSupported = false;
        }
    }

    /**
     * A saved preset takes priority over custom band levels. If the preset cannot be applied, for
     * example with no equalizer or a bad index, the error is only printed and band levels are left
     * as they were.
     */
    private void loadSettings(Context context) {
        // Equalizer
        equalizerEnabled = AppPrefs.isEqualizerEnabled(context);
        usePreset = AppPrefs.isPresetReverbEnabled(context);
        presetIndex = AppPrefs.getPresetReverbPosition(context);
        bandLevelsText = AppPrefs.getEqualizerCustomValue(context);
        bassBoostStrength = AppPrefs.getBassBoostValue(context);
        virtualizerStrength = AppPrefs.getVirtualValue(context);

        // Apply the saved states
        if (usePreset) {
            try {
                // The stored index is an equalizer preset; the reverb is not given it.
                equalizer.usePreset((short) presetIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            applySavedBandLevels();
        }
        // Strengths are stored as ints and cast to short. Each one is applied only to an effect
        // that was created and supports strength.
        if (bassBoostSupported)
            bassBoost.setStrength((short) bassBoostStrength);
        if (virtualizerSupported)
            virtualizer.setStrength((short) virtualizerStrength);
        // enabled starts false, so a saved "off" state returns early here and the effects keep
        // their default on/off state.
        setEnabled(equalizerEnabled);
    }

    private void initEqualizer(int audioSession) {
        try {
            equalizer = new Equalizer(0, audioSession);
            // Band levels are in millibels. An exception anywhere in this block leaves the
            // equalizer non-null only if the constructor itself succeeded, and bandCount stays 0
            // in that case.
            minBandLevel = equalizer.getBandLevelRange()[0];
            maxBandLevel = equalizer.getBandLevelRange()[1];
            bandCount = equalizer.getNumberOfBands();

            // Band levels
            for (short i = 0; i < bandCount; i++) {
                int frequency = equalizer.getCenterFreq(i);
                // Centre frequencies come in milliHertz. For example 14000000 gives "14 kHz",
                // while 60000 is below the threshold and gives "60 Hz".
                String label = frequency > 1000000 ? frequency / 1000000 + " kHz" : frequency / 1000 + " Hz";
                bandLabels.add(label);
            }

        } catch (Exception e) {

        }
    }

    /**
     * A reverb failure is ignored and leaves presetReverb null. Preset names are read from the
     * equalizer, so the list stays empty when there is no equalizer.
     */
    private void initPresetReverb(int audioSession) {
        try {
            // Initialize the preset reverb
            presetReverb = new PresetReverb(0, audioSession);
        } catch (Exception e) {

        }

        if (equalizer != null) {
            for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                presetNames.add(localizePresetName(equalizer.getPresetName(i)));

            }
        }
    }

    private void initVirtualizer(int audioSession) {
        try {
            virtualizer = new Virtualizer(0, audioSession);
            virtualizerSupported = virtualizer.getStrengthSupported();
        } catch (Exception e) {
            virtualizer = null;
            virtualizerSupported = false;
        }
    }

    private void initVisualizer(int audioSession){
        Log.d("AudioSoundUtils","initVisualizer");
        visualizer = new Visualizer(audioSession);
        int[] range = Visualizer.getCaptureSizeRange();
        // Uses the smallest capture size the platform allows, so each waveform frame has as few
        // bytes as possible.
        visualizer.setCaptureSize(range[0]);
        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                // Iterates by index over the live list, so a listener added during delivery is
                // called in the same frame.
                for (int i = 0; i < waveformListeners.size(); i++) {
                    WaveformListener listener = waveformListeners.get(i);
                    if (listener != null) {
                        listener.onWaveFormDataCapture(visualizer, bytes, samplingRate);
                    }
                }

            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {

            }
        };
        // The capture rate is in milliHertz and set to one sixth of the maximum. Only waveform
        // capture is requested; the FFT callback stays empty.
        visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 6,
                true,false);
    }

    // Equalizer functions
    private void applySavedBandLevels() {
        // allSet decides at the end whether the parsed levels stand or every band is reset to 0.
        // An empty saved text leaves it false, which gives a flat curve.
        boolean allSet = false;
        if (!bandLevelsText.equals("")) {
            // The text must hold exactly one value per band. For example, with 5 bands
            // "300;0;-200;0;150" sets each band in order, while "300;0" sets nothing.
            String[] strValues = bandLevelsText.split(";");
            allSet = strValues.length == bandCount;
            if (allSet) {
                for (short i = 0; i < strValues.length; i++) {
                    short value = 0;
                    try {
                        value = Short.valueOf(strValues[i].toString());
                    } catch (Exception e) {
                        // Bands set before the bad value are not undone here, but the reset below
                        // then sets every band to 0.
                        allSet = false;
                        e.printStackTrace();
                        break;
                    }
                    if (equalizer != null) {
                        equalizer.setBandLevel(i, value);
                    }
                }
            }
        }
        // The reset needs an equalizer. With none, bandCount is 0 and nothing is applied at all.
        if (!allSet && equalizer != null) {
            // Set all bands to 0
            for (short i = 0; i < bandCount; i++) {
                equalizer.setBandLevel(i, (short) 0);
            }
        }
    }

    public void addWaveformListener(WaveformListener listener){
        // Null listeners are dropped, so the capture loop never meets one from this path.
        if (listener == null) return;
        waveformListeners.add(listener);
    }

    public void clearWaveformListeners(){
        waveformListeners.clear();
    }
    public BassBoost getBassBoost() {
        return bassBoost;
    }

    public short getBandCount() {
        return bandCount;
    }

    public ArrayList<String> getBandLabels() {
        return bandLabels;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public short getMaxBandLevel() {
        return maxBandLevel;
    }

    public short getMinBandLevel() {
        return minBandLevel;
    }

    public PresetReverb getPresetReverb() {
        return presetReverb;
    }

    public ArrayList<String> getPresetNames() {
        return presetNames;
    }

    public Virtualizer getVirtualizer() {
        return virtualizer;
    }

    /**
     * Retries creation on each call while the visualizer is null, so permission granted after
     * construction takes effect on the next call.
     */
    public Visualizer getVisualizer() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(visualizer == null && hasRecordPermission()){
                initVisualizer(audioSession);
            }
        }else {
            if(visualizer == null){
                initVisualizer(audioSession);
            }
        }
        return visualizer;
    }

    public boolean isBassBoostSupported() {
        return bassBoostSupported;
    }

    public boolean isVirtualizerSupported() {
        return virtualizerSupported;
    }

    // Lifecycle
    public void release() {
        // All effects are switched off and capture stopped before their native objects are
        // released. After this call the context is null, so the object must not be used again.
        setEnabled(false);
        setCaptureEnabled(false);
        if (equalizer != null) {
            equalizer.release();
        }
        if (visualizer != null) {
            visualizer.release();
        }

        if (virtualizer != null) {
            virtualizer.release();
        }
        if (bassBoost != null) {
            bassBoost.release();
        }
        if (presetReverb != null) {
            presetReverb.release();
        }
        context = null;
    }

    public void setEnabled(boolean value) {
        // Repeating the current state does nothing, so the effects are only told when the state
        // changes.
        if (enabled == value) {
            return;
        }
        enabled = value;
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
        // The support flags are checked instead of null, because they are only true when the
        // effect exists.
        if (bassBoostSupported) {
            bassBoost.setEnabled(enabled);
        }

        if (virtualizerSupported)
            virtualizer.setEnabled(enabled);

        if (presetReverb != null) {
            presetReverb.setEnabled(enabled);
        }
    }



    public void setCaptureEnabled(boolean value){
        // With no visualizer the call does nothing and captureEnabled stays unchanged, so calling
        // it again after getVisualizer has built one still works.
        if ((captureEnabled != value) && visualizer != null) {
            captureEnabled = value;
            visualizer.setEnabled(value);
        }
    }



}
