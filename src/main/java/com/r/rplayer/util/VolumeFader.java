/*
 * fadeIn and fadeOut both go through startFade, which replaces the single pending Runnable on a
 * main-looper Handler; that Runnable reports one interpolated volume per step and re-posts itself
 * until the full time has passed. The listener is read at every step, so it can be set or swapped
 * mid-fade.
 */
package com.r.rplayer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Ramps a volume linearly over FADE_MS on the main thread, reporting each step and then the end.
 * Starting a fade cancels the one running, whose end is then never reported.
 */
public class VolumeFader {
    public interface FadeListener {
        void onVolumeChanged(float volume);

        void onFadeOutComplete(float targetVolume);

        void onFadeInComplete(float targetVolume);
    }

    private static final int FADE_MS = 500;
    /**
     * With 500 ms split into 25 ms steps a fade reports about 20 volumes.
     */
    private static final int STEP_MS = 25;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FadeListener listener;
    private Runnable fadeTask;

    public void setListener(FadeListener listener) {
        this.listener = listener;
    }

    public void fadeIn(float fromVolume, float toVolume) {
        startFade(fromVolume, toVolume, true);
    }

    public void fadeOut(float fromVolume) {
        startFade(fromVolume, 0f, false);
    }

    private void startFade(final float from, final float to, final boolean fadingIn) {
        handler.removeCallbacks(fadeTask);
        final long startTime = SystemClock.uptimeMillis();
        fadeTask = new Runnable() {
            @Override
            public void run() {
                // Progress comes from elapsed time, not from counting steps, so late steps catch
                // up; at 250 ms a fade in from 0.2 to 1.0 reports 0.6.
                float fraction = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) FADE_MS);
                if (listener != null) listener.onVolumeChanged(from + (to - from) * fraction);
                if (fraction < 1f) {
                    handler.postDelayed(this, STEP_MS);
                } else if (listener != null) {
                    if (fadingIn) {
                        listener.onFadeInComplete(to);
                    } else {
                        listener.onFadeOutComplete(to);
                    }
                }
            }
        };
        // Posted rather than run directly, so even a call from another thread reports its first
        // step, at about the from volume, on the main thread.
        handler.post(fadeTask);
    }
}
