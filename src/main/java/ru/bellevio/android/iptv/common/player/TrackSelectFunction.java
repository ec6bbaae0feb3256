/*
 * Maps a track selection to the result of player.switchTrack. It passes the source list's
 * currently selected index first and the newly chosen index second.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

public final class TrackSelectFunction implements Function {
    public final PlayerController player;

    @Override
    public final Object apply(Object obj) {
        PlayerController.TrackSelection trackSelection = (PlayerController.TrackSelection) obj;
        return player.switchTrack(trackSelection.source.selected, trackSelection.index);
    }

    public TrackSelectFunction(PlayerController playerController) {
        this.player = playerController;
    }
}
