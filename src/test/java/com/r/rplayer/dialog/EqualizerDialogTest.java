/*
 * Drives the equalizer dialog of the settings screen and checks that it acts on the player's
 * equalizer, bass boost and virtualizer, then that a rebuilt MusicService and a reopened dialog
 * bring the same settings back. The test needs the HostEffects shadows, which give a five-band
 * equalizer of -1500..1500 millibels whose preset p sets band b to (p - b) * 100, and a reverb
 * that refuses presets above PRESET_PLATE. The helpers open the dialog, pick a preset, and press a
 * band's bar at a height, and each one idles the main looper so that the dialog's handlers run
 * before the asserts.
 */
package com.r.rplayer.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.host.HostEffects;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.setting.ActivitySetting;
import com.r.rplayer.util.AudioEffects;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The equalizer dialog of the settings acting on the player's effects, and its settings at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostEffects.Bands.class, HostEffects.Reverb.class, HostEffects.Bass.class, HostEffects.Virtual.class})
public class EqualizerDialogTest {
    // Holds the song files for each run; the player is started on this folder.
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private EqualizerDialog dialog;

    // Clicks the sound-effect row of a freshly set up settings screen and takes the dialog it
    // shows; the looper must be idled first or the dialog is not shown yet.
    private void open() {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.sound_effect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (EqualizerDialog) ShadowDialog.getLatestDialog();
    }

    // The band rows are the children of the container in band order, so child 0 holds band 0's
    // bar.
    private SeekBar bar(int band) {
        return ((LinearLayout) dialog.findViewById(R.id.ll_container)).getChildAt(band).findViewById(R.id.vertical_seekbar);
    }

    // A negative pick selects the last entry, so presets(-1) always means the custom setting
    // whatever the preset count is.
    private Spinner presets(int pick) {
        Spinner presets = dialog.findViewById(R.id.spinner);
        presets.setSelection(pick < 0 ? presets.getCount() - 1 : pick); // the last entry is "Custom"
        shadowOf(Looper.getMainLooper()).idle();
        return presets;
    }

    /** A finger put on a band's bar at a height, 0 at its foot and 1 at its top. */
    private void touch(int band, float height) {
        SeekBar bar = bar(band);
        // The code uses the left and right paddings as the bar's two ends along its height; with
        // height 1 the press lands at the top inset, and with 0.25 it lands a quarter of the way
        // up from the foot.
        float y = bar.getHeight() - bar.getPaddingLeft() - height * (bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // A press and release at one point, 50 ms apart, so the bar takes the position of the
        // press.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
    }

    @Test
    public void switchBandsBassVirtualizerAndPresetsActAndComeBackAtTheNextStart() throws Exception {
        // One 20 s song, so the service has something to attach its effects to.
        HostMedia.song(new File(dir.getRoot(), "a.wav"), 20, 1000, "Alpha", "Amy", "One", "1999");
        StartMain.start(dir.getRoot());
        AudioEffects effects = MusicService.getInstance().getAudioEffects();
        Equalizer equalizer = effects.getEqualizer();
        open();
        Switch on = dialog.findViewById(R.id.switch_equalizer);
        // A first run starts with the effects off and the first preset, "Normal", selected.
        assertFalse(on.isChecked());
        assertEquals("Normal", presets(0).getSelectedItem());
        on.performClick();
        // One switch turns on all three effects together.
        assertTrue(equalizer.getEnabled() && effects.getBassBoost().getEnabled() && effects.getVirtualizer().getEnabled());
        // While a named preset is selected the band bars are locked.
        assertFalse(bar(0).isEnabled());

        // Choosing the custom entry unlocks the bars.
        presets(-1);
        assertTrue(bar(0).isEnabled());
        touch(0, 1);
        touch(4, 0.25f);
        // The top of the bar is the highest level, 1500; the bar's progress is the level plus 1500
        // over a range of 3000.
        assertEquals(1500, equalizer.getBandLevel((short) 0));
        // A quarter of the way up gives progress 750, which is 750 - 1500 = -750.
        assertEquals(-750, equalizer.getBandLevel((short) 4));
        ((SeekBar) dialog.findViewById(R.id.seekbar_bass)).setProgress(600);
        ((SeekBar) dialog.findViewById(R.id.seekbar_virtual)).setProgress(300);
        assertEquals(600, effects.getBassBoost().getRoundedStrength());
        assertEquals(300, effects.getVirtualizer().getRoundedStrength());

        // "Pop", a preset past the reverb's last one: the bands take its levels and are locked.
        presets(8);
        // Preset 8 lies above PRESET_PLATE, so the reverb refuses it; the equalizer still takes
        // it, which shows that the two presets are handled apart.
        assertEquals(8, equalizer.getCurrentPreset());
        assertFalse(bar(0).isEnabled());
        // The shadow sets band 1 to (8 - 1) * 100 = 700, so the bar shows 700 + 1500 = 2200.
        assertEquals(equalizer.getBandLevel((short) 1) + 1500, bar(1).getProgress());

        // Destroying the service and creating a new one plays the part of the next start, so
        // everything checked after this must come from saved settings.
        MusicService.getInstance().onDestroy();
        Robolectric.buildService(MusicService.class).create();
        effects = MusicService.getInstance().getAudioEffects();
        equalizer = effects.getEqualizer();
        assertTrue(equalizer.getEnabled());
        assertEquals(8, equalizer.getCurrentPreset());
        assertEquals(600, effects.getBassBoost().getRoundedStrength());
        assertEquals(300, effects.getVirtualizer().getRoundedStrength());
        open();
        assertTrue(((Switch) dialog.findViewById(R.id.switch_equalizer)).isChecked());
        assertEquals(8, ((Spinner) dialog.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(600, ((SeekBar) dialog.findViewById(R.id.seekbar_bass)).getProgress());
        // Going back to custom must restore the hand-set levels, not the levels left by preset 8.
        presets(-1);
        assertEquals(1500, equalizer.getBandLevel((short) 0));
        // Band 4 was saved at -750, so its bar reads -750 + 1500 = 750.
        assertEquals(750, bar(4).getProgress());

        // "Dance" sets the bands alone: the room reverb stays off, then and at the next start.
        presets(2);
        // The equalizer preset index is not passed on to the reverb, which stays at PRESET_NONE.
        assertEquals(PresetReverb.PRESET_NONE, effects.getPresetReverb().getPreset());
        MusicService.getInstance().onDestroy();
        Robolectric.buildService(MusicService.class).create();
        effects = MusicService.getInstance().getAudioEffects();
        // The new service reads preset 2 back while the reverb is still off.
        assertEquals(2, effects.getEqualizer().getCurrentPreset());
        assertEquals(PresetReverb.PRESET_NONE, effects.getPresetReverb().getPreset());
    }
}
