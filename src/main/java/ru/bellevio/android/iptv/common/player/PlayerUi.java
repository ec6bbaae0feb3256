package ru.bellevio.android.iptv.common.player;

import android.view.SurfaceView;

import androidx.core.util.Consumer;

/**
 * The player's view of the screen it draws on.
 */
public interface PlayerUi extends PlayerEventSource {

    SurfaceView getSubtitlesView();

    /**
     * Hands the video surface to the consumer once it exists; the id releases it.
     */
    int requestVideoSurface(Object tag, Consumer<Object> consumer);

    void releaseVideoSurface(int id, Object tag);
}
