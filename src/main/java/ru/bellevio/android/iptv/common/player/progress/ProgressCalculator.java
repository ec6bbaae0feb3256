/*
 * Formats clock times and durations for the ends and seek label of the progress bar. Clock times
 * come from a 24-hour HH:mm formatter in the device locale. Durations are built by hand from
 * hours, minutes and seconds.
 */
package ru.bellevio.android.iptv.common.player.progress;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats times and durations for the bar; one per thread, as date formats are not thread-safe.
 */
class ProgressCalculator {

    /**
     * Per-instance formatter, so each thread's calculator owns its own.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * The clock at time shifted by offset milliseconds.
     */
    String formatTime(long time, long offset) {
        // The offset may be negative. A time of 12:00:00 with an offset of -60,000 ms formats as
        // 11:59.
        return timeFormat.format(new Date(time + offset));
    }

    /**
     * H:MM:SS or M:SS; with sign, a leading + or -.
     */
    String formatDuration(long durationMs, boolean sign) {
        long abs = Math.abs(durationMs);
        long hours = TimeUnit.MILLISECONDS.toHours(abs);
        // The modulo keeps minutes and seconds within 0 to 59 once the hours have been taken out.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(abs) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(abs) % 60;
        // Locale.US keeps the digits ASCII whatever the device locale is. For example, 3,725,000
        // ms gives 1:02:05 and 65,000 ms gives 1:05.
        String text = hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
        // The sign comes from the original value, not from abs. -65,000 with sign gives -1:05, and
        // 0 with sign gives +0:00.
        return sign ? (durationMs < 0 ? "-" : "+") + text : text;
    }
}
