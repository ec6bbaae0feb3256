package ru.bellevio.android.iptv.common.player;

/**
 * A screen that shows playback and tells the playback service of its life cycle; the player
 * screen is one, and is its own host.
 */
public interface PlayerEventSource {

    /**
     * The screen behind the source.
     */
    interface ActivityHostState {
    }

    ActivityHostState getHost();

    boolean isFinishing();

    boolean isInPictureInPictureMode();

    void runOnUiThread(Runnable action);

    /**
     * Puts back what the screen showed before the player was reset: a state code and its data.
     */
    void restoreState(int state, Object payload);
}
