/*
 * Receives progress bar states and the time text shown during a seek.
 */
package ru.bellevio.android.iptv.common.player.progress;

/**
 * Where the progress is drawn.
 */
public interface ProgressView {

    void setProgressState(ProgressState state);

    /**
     * The time a seek moves by, shown while seeking.
     */
    void setSeekTime(String time);
}
