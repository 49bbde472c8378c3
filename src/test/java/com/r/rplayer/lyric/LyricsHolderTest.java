/*
 * Loads LRC text into a LyricsHolder and checks which line it gives for a position in
 * milliseconds, including positions before the first time and after the last, then that empty text
 * leaves the holder without lyrics.
 */
package com.r.rplayer.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.r.rplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An LRC text turned into timed lines and the line shown for a play position. */
@RunWith(RobolectricTestRunner.class)
public class LyricsHolderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void givesTheLineForAPosition() {
        LyricsHolder holder = new LyricsHolder(context);
        // A tag line with no time is not a lyric, one line can carry two times, times may have two
        // or three fraction digits or none, and the lines are out of time order.
        holder.loadFile("[ti:Song]\n[00:05.50]second\n[00:01.00][00:09.123]first and last\n[00:03]middle");
        // The earliest time is 1 s, yet position 0 already gives that line.
        assertEquals("first and last", holder.getLine(0));
        assertEquals("first and last", holder.getLine(2999));
        // At 3000 ms the line stamped [00:03] takes over from the 1 s line.
        assertEquals("middle", holder.getLine(3000));
        assertEquals("second", holder.getLine(5500));
        // Past the last time, 9.123 s, the last line stays.
        assertEquals("first and last", holder.getLine(60000));

        holder.loadFile("");
        assertFalse(holder.hasLyrics());
        // Without lyrics any position gives the not-found text.
        assertEquals(context.getString(R.string.toast_lrc_not_found), holder.getLine(0));
    }
}
