/*
 * Shadows Visualizer so that its static capture limits return values: a size range of 128 to 1024
 * and a maximum capture rate.
 */
package com.r.rplayer.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The device's audio visualizer for the tests that turn the waveform on: Robolectric's own shadow
 * leaves the static capture limits unanswered (a null size range), which a device always gives.
 * Use with @Config(shadows = HostVisualizer.class).
 */
@Implements(Visualizer.class)
public class HostVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        // Visualizer rates are in millihertz, so this is 20 Hz.
        return 20000;
    }
}
