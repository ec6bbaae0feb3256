/*
 * A static helper, not instantiable, for reading the engine's track lists.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

final class TrackUtils {

    private TrackUtils() {
    }

    /**
     * The player's audio tracks, without the engine's "disable" entry (id -1).
     */
    static List<MediaPlayer.TrackDescription> getAudioTracks(MediaPlayer player) {
        List<MediaPlayer.TrackDescription> result = new ArrayList<>();
        MediaPlayer.TrackDescription[] tracks = player.getAudioTracks();
        // A null array from the engine gives an empty list rather than null, so callers can loop
        // without checks.
        if (tracks != null) {
            for (MediaPlayer.TrackDescription track : tracks) {
                if (track.id != -1) {
                    result.add(track);
                }
            }
        }
        return result;
    }
}
