/*
 * Shared stateless test that is true only when a track list holds at least two tracks. With zero
 * or one track, cycling has nothing else to choose.
 */
package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Predicate;

public final class HasMultipleTracksPredicate implements Predicate {
    public static final HasMultipleTracksPredicate INSTANCE = new HasMultipleTracksPredicate();

    private HasMultipleTracksPredicate() {}

    @Override
    public final boolean test(Object obj) {
        PlayerController.TrackList trackList = (PlayerController.TrackList) obj;
        return trackList.tracks.size() >= 2;
    }
}
