/*
 * Maps a track selection to the result of player.setTrack, passing -1 together with the
 * selection's index. The player's return value is passed on unchanged.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

public final class TrackDisableFunction implements Function {
    public final PlayerController player;

    @Override
    public final Object apply(Object obj) {
        PlayerController.TrackSelection trackSelection = (PlayerController.TrackSelection) obj;
        return player.setTrack(-1, trackSelection.index);
    }

    public TrackDisableFunction(PlayerController playerController) {
        this.player = playerController;
    }
}
