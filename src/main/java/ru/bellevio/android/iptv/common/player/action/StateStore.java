/*
 * The read side of playback progress (position, length, seekability), with reset to clear them for
 * new media.
 */
package ru.bellevio.android.iptv.common.player.action;

/**
 * Where a player keeps the position and length of what it plays, in milliseconds.
 */
public interface StateStore {

    long getPosition();

    long getDuration();

    boolean isSeekable();

    void reset();
}
