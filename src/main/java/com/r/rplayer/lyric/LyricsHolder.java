/*
 * Holds the timed lines produced by LyricParser and returns the text of the line in effect at a
 * playback position. When nothing is loaded or the parser returns null, getLine returns the
 * not-found string instead. Each load replaces the previous lines.
 */
package com.r.rplayer.lyric;

import android.content.Context;

import com.example.lrcview.LyricLine;
import com.example.lrcview.LyricParser;
import com.r.rplayer.R;

import java.util.ArrayList;
import java.util.List;

public class LyricsHolder {
    private List<LyricLine> lines = new ArrayList<>();
    private String notFoundText;

    public LyricsHolder(Context context) {
        notFoundText = context.getResources().getString(R.string.toast_lrc_not_found);
    }

    /**
     * Binary search for the last line whose time is at or before position. For example, with times
     * 1000, 5000 and 9000 and position 6000, it returns 1; for position 500, before every line,
     * the loop ends and it returns 0.
     */
    private int findLineIndex(long position) {
        int lower = 0;
        int higher = lines.size();

        while (lower <= higher) {
            int index = (lower + higher) / 2;

            if (position < lines.get(index).getTime()) {
                higher = index - 1;
                continue;
            }

            lower = index + 1;
            if (lower >= lines.size() || position < lines.get(lower).getTime())
                return index;
        }

        return 0;
    }

    public void clear() {
        lines.clear();
    }

    public String getLine(long position) {
        if (!hasLyrics())
            return notFoundText;

        int index = findLineIndex(position);
        return lines.get(index).getText();
    }

    public boolean hasLyrics() {
        return !lines.isEmpty();
    }

    public void loadFile(String file) {
        loadFiles(file, null);
    }

    public void loadFiles(String fileMain, String fileTrans) {
        lines.clear();
        List<LyricLine> res = LyricParser.parse(new String[]{fileMain, fileTrans});

        if (res != null)
            lines.addAll(res);
    }

}
