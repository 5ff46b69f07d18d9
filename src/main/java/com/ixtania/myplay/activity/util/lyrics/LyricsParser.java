package com.ixtania.myplay.activity.util.lyrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC lyrics: lines such as "[01:02.50]text", where one line may carry several time tags.
 * Tag-only lines such as "[ar:Artist]" are skipped.
 */
public class LyricsParser {

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /**
     * Returns the timed lines in time order, or null when the text holds no time tag at all.
     */
    public List<LyricLine> parse(String lrc) {
        if (lrc == null) {
            return null;
        }
        List<LyricLine> lines = new ArrayList<LyricLine>();
        for (String raw : lrc.split("\\r?\\n")) {
            Matcher matcher = TIME_TAG.matcher(raw);
            List<Long> times = new ArrayList<Long>();
            int textStart = 0;
            while (matcher.find() && matcher.start() == textStart) {
                long minutes = Long.parseLong(matcher.group(1));
                long seconds = Long.parseLong(matcher.group(2));
                long millis = 0;
                String fraction = matcher.group(3);
                if (fraction != null) {
                    // ".5" is half a second, ".50" too, ".500" as well.
                    millis = Long.parseLong(fraction);
                    for (int i = fraction.length(); i < 3; i++) {
                        millis *= 10;
                    }
                }
                times.add(minutes * 60000 + seconds * 1000 + millis);
                textStart = matcher.end();
            }
            String text = raw.substring(textStart).trim();
            for (Long time : times) {
                lines.add(new LyricLine(time, text));
            }
        }
        if (lines.isEmpty()) {
            return null;
        }
        Collections.sort(lines, new Comparator<LyricLine>() {
            @Override
            public int compare(LyricLine a, LyricLine b) {
                return a.timeMs < b.timeMs ? -1 : (a.timeMs == b.timeMs ? 0 : 1);
            }
        });
        return lines;
    }
}
