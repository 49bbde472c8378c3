package com.example.lrcview;

/**
 * Stand-in for the lrcview library (served by no registry): one timed line of an LRC lyric.
 */
public class LyricLine {
    private final long time;
    private final String text;

    public LyricLine(long time, String text) {
        this.time = time;
        this.text = text;
    }

    /** Start of the line, in milliseconds. */
    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
