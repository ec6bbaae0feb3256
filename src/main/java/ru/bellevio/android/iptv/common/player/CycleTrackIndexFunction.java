/*
 * Computes the same next-track selection as CycleTrackFunction in one expression. With 3 tracks,
 * selected 1 gives (1+1)%3 = 2, and -1 gives 1. An empty track list throws ArithmeticException.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.arch.core.util.Function;

public final class CycleTrackIndexFunction implements Function {
    public static final CycleTrackIndexFunction INSTANCE = new CycleTrackIndexFunction();

    private CycleTrackIndexFunction() {}

    @Override
    public final Object apply(Object obj) {
        PlayerController.TrackList trackList = (PlayerController.TrackList) obj;
        int index = trackList.selected;
        return new PlayerController.TrackSelection(trackList, ((index == -1 ? 0 : index) + 1) % trackList.tracks.size());
    }
}
