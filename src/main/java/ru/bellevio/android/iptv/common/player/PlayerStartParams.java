package ru.bellevio.android.iptv.common.player;

/**
 * How a playback starts: at a position (milliseconds, null for the live edge) and what to run once
 * it has started.
 */
public class PlayerStartParams {

    public final Long position;
    public final Runnable onStarted;

    public PlayerStartParams(Long position, Runnable onStarted) {
        this.position = position;
        this.onStarted = onStarted;
    }
}
