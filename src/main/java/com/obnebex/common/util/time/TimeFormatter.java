package com.obnebex.common.util.time;

import android.content.Context;

import com.obnebex.v360.R;

import java.util.Locale;

/**
 * Texts for recording times, playback positions and remaining times.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** "H:MM:SS"-style clock, always with hours, e.g. "00:06:00" for 360039 ms. */
    public static String formatLongMillis(int millis) {
        return formatLongSeconds(millis / 1000);
    }

    /** "00:01:05" for 65 s. */
    public static String formatLongSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** "1:05" for 65000 ms. */
    public static String formatMillis(int millis) {
        return formatSeconds(millis / 1000);
    }

    /** "1:05" for 65 s; minutes are not wrapped into hours. */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** "59min" for 3599 s, "1h 05min" for 3900 s. */
    public static String formatMinutes(int seconds) {
        int minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + "min";
        }
        return String.format(Locale.US, "%dh %02dmin", minutes / 60, minutes % 60);
    }

    /** Remaining time in words: whole minutes from one minute on, seconds below. */
    public static String formatRemainingTime(Context context, int seconds) {
        if (seconds >= 60) {
            int minutes = (seconds + 30) / 60;
            return context.getResources().getQuantityString(R.plurals.time_remaining_minutes, minutes, minutes);
        }
        return context.getResources().getQuantityString(R.plurals.time_remaining_seconds, seconds, seconds);
    }
}
