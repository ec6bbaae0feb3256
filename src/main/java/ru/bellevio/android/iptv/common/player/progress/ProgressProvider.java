/*
 * Defines one way of presenting playback progress. The active provider supplies the bar state,
 * maps a bar position to a seek target, reacts to a seek, and names the guide programme it
 * follows, if any.
 */
package ru.bellevio.android.iptv.common.player.progress;

import tvguide.epg.data.model.Program;

/**
 * A way of showing progress for the kind of playback going on.
 */
public interface ProgressProvider {

    /**
     * Max is 1, not 0, so a hidden bar still has a nonzero range; IdleProgress returns this
     * instance.
     */
    ProgressState idle = new ProgressState(false, false, 0, 1, "", "", "idle");

    boolean isActive();

    ProgressState getState();

    /**
     * What a seek to that bar position asks the player for: a position, or a guide time.
     */
    long getSeekTime(int progress);

    void onSeek(long progress, long seekTimeMs, ProgressView view);

    Program getProgram();
}
