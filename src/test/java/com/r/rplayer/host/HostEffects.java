/*
 * Shadows Android's audio effect classes for Robolectric tests, giving them parameter answers that
 * a device's effect engine would give. Every shadow answers reads through getDefaultParameter, and
 * the equalizer and reverb also act on writes through native_setParameter. Parameters and values
 * travel as native-order byte buffers: at reads an int from a parameter and values builds a reply,
 * so the same encoding is used in both directions. The equalizer's preset write also sets the five
 * band levels, and the reverb rejects presets above PRESET_PLATE without storing them.
 */
package com.r.rplayer.host;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Test-side stand-in for the device's audio effect engine, which Robolectric gives only a band
 * count: a five-band equalizer of -15..15 dB with the platform's ten presets, each of which sets
 * the bands to its own levels; bass boost and virtualizer that support a strength; and a preset
 * reverb that refuses presets past PRESET_PLATE (6), as the platform's does. Use with
 * {@code @Config(shadows = {HostEffects.Bands.class, HostEffects.Reverb.class,
 * HostEffects.Bass.class, HostEffects.Virtual.class})}.
 */
public final class HostEffects {
    /**
     * A preset's number is its index here, so preset 2 is "Dance" and preset 8 is "Pop".
     */
    static final String[] PRESETS = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
            "Hip Hop", "Jazz", "Pop", "Rock"};

    private HostEffects() {
    }

    /** The int at a place of a parameter or value: its code, then a band or preset. */
    static int at(ByteBuffer buffer, int place) {
        // The int at a place starts at byte 4 * place; a buffer too short for it gives 0, so a
        // parameter holding only its code reads as band or preset 0. The buffer's byte order is
        // set to native order as it is read.
        return buffer.limit() >= 4 * place + 4 ? buffer.order(ByteOrder.nativeOrder()).getInt(4 * place) : 0;
    }

    static Optional<ByteBuffer> values(int bytes, int... values) {
        // A bytes value of 2 packs the values as shorts and any other value packs them as ints;
        // for example values(2, -1500, 1500) gives a 4-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate(bytes * values.length).order(ByteOrder.nativeOrder());
        for (int v : values) {
            if (bytes == 2) {
                buffer.putShort((short) v);
            } else {
                buffer.putInt(v);
            }
        }
        // The flip puts the position back at 0 and the limit at the end of the data, so the reader
        // sees exactly the values that were written.
        buffer.flip();
        return Optional.of(buffer);
    }

    @Implements(Equalizer.class)
    public static class Bands extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Picks the reply by the parameter code in the first int.
            switch (at(param, 0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    return values(2, -1500, 1500);
                case Equalizer.PARAM_CENTER_FREQ: // 60 Hz, 240 Hz ... 15.36 kHz, in mHz
                    return values(4, 60000 << (2 * at(param, 1)));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return values(2, PRESETS.length);
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // The preset index comes from the parameter's second int, and the name ends
                    // with a NUL.
                    return Optional.of(ByteBuffer.wrap((PRESETS[at(param, 1)] + "\0").getBytes()));
                case Equalizer.PARAM_BAND_LEVEL:
                case Equalizer.PARAM_CURRENT_PRESET:
                    // Band levels and the current preset read as 0 until they are written.
                    return values(2, 0);
                default:
                    // Any other parameter gets Robolectric's own default.
                    return super.getDefaultParameter(param);
            }
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // The preset write is stored first, so later reads of PARAM_CURRENT_PRESET return it.
            int status = super.native_setParameter(psize, param, vsize, value);
            if (at(ByteBuffer.wrap(param, 0, psize), 0) == Equalizer.PARAM_CURRENT_PRESET) {
                // Preset p sets band b to (p - b) dB.
                int preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort();
                for (int band = 0; band < 5; band++) {
                    byte[] key = values(4, Equalizer.PARAM_BAND_LEVEL, band).get().array();
                    // The key is two ints (8 bytes) of code and band, and the level is one short
                    // of (preset - band) * 100 millibels; for example preset 8 gives band 1 700
                    // and band 4 400.
                    super.native_setParameter(8, key, 2, values(2, (preset - band) * 100).get().array());
                }
            }
            // The status returned is that of the preset write only; the band writes' statuses are
            // not checked.
            return status;
        }
    }

    @Implements(PresetReverb.class)
    public static class Reverb extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Every reverb parameter reads as PRESET_NONE until it is written.
            return values(2, PresetReverb.PRESET_NONE);
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // A value above PRESET_PLATE is rejected before it is stored, so the reverb keeps its
            // previous preset.
            if (ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort() > PresetReverb.PRESET_PLATE) {
                return AudioEffect.ERROR_BAD_VALUE;
            }
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    /** Strength supported (parameter 0), strength 0 until set (parameter 1). */
    public static class Strength extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // The supported flag comes back as an int 1, and every other parameter, strength among
            // them, as a short 0.
            return at(param, 0) == BassBoost.PARAM_STRENGTH_SUPPORTED ? values(4, 1) : values(2, 0);
        }
    }

    @Implements(BassBoost.class)
    public static class Bass extends Strength {
    }

    @Implements(Virtualizer.class)
    public static class Virtual extends Strength {
    }
}
