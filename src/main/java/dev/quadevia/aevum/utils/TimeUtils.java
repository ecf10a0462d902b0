package dev.quadevia.aevum.utils;

import dev.quadevia.aevum.stopwatch.models.Stopwatch;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads and writes durations in seconds. */
public final class TimeUtils {

    private static final Pattern UNITS = Pattern.compile("(\\d+)([hms])");

    private TimeUtils() {}

    /**
     * Parses plain seconds ({@code 90}) or units ({@code 90s}, {@code 1m30s}, {@code 2h}).
     *
     * @return the seconds, or -1 when the text is not a duration
     */
    public static long parseSeconds(String text) {
        if (text == null) return -1;
        String value = text.trim().toLowerCase();
        try {
            if (value.matches("\\d+")) return Long.parseLong(value);
            if (!value.matches("(\\d+[hms])+")) return -1;
            long seconds = 0;
            Matcher m = UNITS.matcher(value);
            while (m.find()) {
                long amount = Long.parseLong(m.group(1));
                seconds += switch (m.group(2)) {
                    case "h" -> amount * 3600;
                    case "m" -> amount * 60;
                    default -> amount;
                };
            }
            return seconds;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Formats seconds as {@code MM:SS}, or {@code HH:MM:SS} from an hour up. */
    public static String format(long totalSeconds) {
        return Stopwatch.formatTime(totalSeconds);
    }
}
