package ru.bellevio.android.iptv.common.player;

import androidx.core.util.Predicate;

/**
 * True when the list holds at least two tracks. The test is the same as
 * HasMultipleTracksPredicate.
 */
public final class HasMultipleItemsPredicate implements Predicate {
    public static final HasMultipleItemsPredicate INSTANCE = new HasMultipleItemsPredicate();

    private HasMultipleItemsPredicate() {}

    @Override
    public final boolean test(Object obj) {
        PlayerController.EmptyTracks emptyTracks = (PlayerController.EmptyTracks) obj;
        return emptyTracks.tracks.size() >= 2;
    }
}
