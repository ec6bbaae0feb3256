/*
 * Builds a TrackList from the engine's audio tracks without the disable entry, choosing the index
 * within that filtered list. For example, engine ids [-1, 3, 5] with current track 5 give the
 * names of 3 and 5 with selected 1, while a current track of -1 gives selected -1.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import androidx.core.util.Supplier;

import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.player.PlayerController;

/**
 * The player's audio track names and the index of the one playing (-1 when none is).
 */
final class AudioTracksLoader implements Supplier<PlayerController.TrackList> {

    private final MediaPlayer player;

    AudioTracksLoader(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public PlayerController.TrackList get() {
        List<MediaPlayer.TrackDescription> tracks = TrackUtils.getAudioTracks(player);
        int current = player.getAudioTrack();
        List<String> names = new ArrayList<>();
        int selected = -1;
        for (int i = 0; i < tracks.size(); i++) {
            names.add(tracks.get(i).name);
            // The selected value is the track's position in the filtered list, not its engine id.
            if (tracks.get(i).id == current) {
                selected = i;
            }
        }
        return new PlayerController.TrackList(names, selected);
    }
}
