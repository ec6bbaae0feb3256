/*
 * Holds an immutable snapshot of the seek bar, built by a provider and handed to a ProgressView.
 */
package ru.bellevio.android.iptv.common.player.progress;

/**
 * What the seek bar shows: whether it is shown and can seek, its progress and maximum, and the texts
 * at its ends. The strategies also hand in a line for the log, which nothing keeps.
 */
public class ProgressState {

    public final boolean visible;
    public final boolean seekable;
    public final int progress;
    public final int max;
    public final String startText;
    public final String endText;

    /**
     * The description parameter is accepted but never stored, so it is not available after
     * construction.
     */
    public ProgressState(boolean visible, boolean seekable, int progress, int max, String startText,
                         String endText, String description) {
        this.visible = visible;
        this.seekable = seekable;
        this.progress = progress;
        this.max = max;
        this.startText = startText;
        this.endText = endText;
    }
}
