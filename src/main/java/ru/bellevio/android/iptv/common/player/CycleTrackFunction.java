/*
 * Picks the next track after the selected one, wrapping at the end. An unselected list (-1) counts
 * as 0. With 3 tracks, 2 gives 0 and -1 gives 1. An empty list makes % throw ArithmeticException.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

public final class CycleTrackFunction implements Function {
    public static final CycleTrackFunction INSTANCE = new CycleTrackFunction();

    private CycleTrackFunction() {}

    @Override
    public final Object apply(Object obj) {
        PlayerController.TrackList trackList = (PlayerController.TrackList) obj;
        int index = trackList.selected;
        if (index == -1) index = 0;
        return new PlayerController.TrackSelection(trackList, (index + 1) % trackList.tracks.size());
    }
}
