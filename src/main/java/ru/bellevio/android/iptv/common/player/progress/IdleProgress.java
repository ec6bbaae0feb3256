/*
 * Supplies the no-playback progress: the bar stays hidden, seeking asks for time 0 and does
 * nothing, and there is no programme.
 */
package ru.bellevio.android.iptv.common.player.progress;

import tvguide.epg.data.model.Program;

/**
 * Nothing plays, or nothing to show: the bar is hidden.
 */
class IdleProgress implements ProgressProvider {

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public ProgressState getState() {
        // The shared idle state: hidden, not seekable, progress 0 of max 1, with empty end texts.
        return idle;
    }

    @Override
    public long getSeekTime(int progress) {
        return 0;
    }

    @Override
    public void onSeek(long progress, long seekTimeMs, ProgressView view) {
    }

    @Override
    public Program getProgram() {
        return null;
    }
}
