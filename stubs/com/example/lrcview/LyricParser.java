package com.example.lrcview;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the lrcview library (served by no registry): parses LRC text. A line may carry
 * several time tags ([mm:ss], [mm:ss.xx] or [mm:ss.xxx]) and gives one LyricLine for each; lines
 * without a time tag (title, artist and other tags) are skipped.
 */
public class LyricParser {
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    /**
     * texts[0] is the LRC text, texts[1] an optional translation whose lines are appended, on a new
     * line, to the lines of the same time. Returns the lines sorted by time, or null without text.
     */
    public static List<LyricLine> parse(String[] texts) {
        if (texts == null || texts.length == 0 || TextUtils.isEmpty(texts[0])) {
            return null;
        }
        List<LyricLine> lines = parseText(texts[0]);
        if (texts.length > 1 && !TextUtils.isEmpty(texts[1])) {
            Map<Long, String> translations = new HashMap<>();
            for (LyricLine line : parseText(texts[1])) {
                translations.put(line.getTime(), line.getText());
            }
            for (int i = 0; i < lines.size(); i++) {
                LyricLine line = lines.get(i);
                String translation = translations.get(line.getTime());
                if (!TextUtils.isEmpty(translation)) {
                    lines.set(i, new LyricLine(line.getTime(), line.getText() + "\n" + translation));
                }
            }
        }
        Collections.sort(lines, new Comparator<LyricLine>() {
            @Override
            public int compare(LyricLine a, LyricLine b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
        return lines;
    }

    private static List<LyricLine> parseText(String text) {
        List<LyricLine> lines = new ArrayList<>();
        for (String row : text.split("\\r?\\n|\\r")) {
            Matcher m = TIME.matcher(row.trim());
            List<Long> times = new ArrayList<>();
            int end = 0;
            // Only the tags at the start of the row count; the rest is the line's text.
            while (m.find() && m.start() == end) {
                String fraction = m.group(3) == null ? "0" : m.group(3);
                long millis = Long.parseLong((fraction + "00").substring(0, 3));
                times.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + millis);
                end = m.end();
            }
            String lineText = row.trim().substring(end).trim();
            for (long time : times) {
                lines.add(new LyricLine(time, lineText));
            }
        }
        return lines;
    }
}
