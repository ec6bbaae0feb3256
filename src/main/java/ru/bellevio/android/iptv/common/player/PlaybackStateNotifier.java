package ru.bellevio.android.iptv.common.player;

import com.google.android.gms.cast.MediaStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.bellevio.android.iptv.common.player.state.PlaybackEvent;
import ru.bellevio.android.iptv.common.player.state.PlaybackEventListener;
import ru.bellevio.android.iptv.common.player.state.PlaybackState;

/**
 * Turns the engine's events into its state and passes every event on to its listeners, after the
 * state has changed.
 */
public class PlaybackStateNotifier implements PlaybackEventListener {

    private final List<PlaybackEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile PlaybackState state = PlaybackState.Idle;

    public void addListener(PlaybackEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackEventListener listener) {
        listeners.remove(listener);
    }

    public boolean hasListener(PlaybackEventListener listener) {
        return listeners.contains(listener);
    }

    public PlaybackState getState() {
        return state;
    }

    public void resetState() {
        state = PlaybackState.Idle;
    }

    /**
     * Takes the cast receiver's player state (a MediaStatus player state; buffering and loading
     * count as opening, anything else as stopped) as the engine's.
     */
    public void setRemotePlayerState(int remoteState) {
        switch (remoteState) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                onPlaybackEvent(PlaybackEvent.Playing);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                onPlaybackEvent(PlaybackEvent.Paused);
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
            case MediaStatus.PLAYER_STATE_LOADING:
                onPlaybackEvent(PlaybackEvent.Opening);
                break;
            default:
                onPlaybackEvent(PlaybackEvent.Stopped);
                break;
        }
    }

    @Override
    public void onPlaybackEvent(PlaybackEvent event) {
        switch (event) {
            case Opening:
                state = PlaybackState.Loading;
                break;
            case Playing:
                state = PlaybackState.Playing;
                break;
            case Vout:
                if (state == PlaybackState.Playing) {
                    state = PlaybackState.Showing;
                }
                break;
            case Paused:
                state = PlaybackState.Paused;
                break;
            case Stopped:
                state = PlaybackState.Stopped;
                break;
            case EndReached:
                state = PlaybackState.Ended;
                break;
            case Error:
                state = PlaybackState.Error;
                break;
            default:
                break;
        }
        for (PlaybackEventListener listener : listeners) {
            listener.onPlaybackEvent(event);
        }
    }
}
