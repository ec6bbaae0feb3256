/*
 * Connects the remote media client to the app's playback callbacks. The constructor registers a
 * status callback on the current session's client, and each status update passes the receiver's
 * player state to update, which reports only changes. release unregisters the callback, and after
 * that the tracker reports nothing more.
 */
package ru.bellevio.android.iptv.common.chromecast.g;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.PlaybackCallbacks;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackState;

/**
 * Follows the receiver's player state (MediaStatus: 1 idle, 2 playing, 3 paused, 4 buffering,
 * 5 loading) and tells the callbacks the playback state it means.
 */
final class StateTracker {

    private final PlaybackCallbacks callbacks;
    private RemoteMediaClient client;
    /**
     * Starts as unknown, so the first real state always counts as a change.
     */
    private volatile int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;

    private final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            // The field is read once into a local, so a release in between cannot null it between
            // the check and the call.
            RemoteMediaClient current = client;
            if (current != null) {
                update(current.getPlayerState(), current.getIdleReason());
            }
        }
    };

    StateTracker(PlaybackService service, PlaybackCallbacks callbacks) {
        this.callbacks = callbacks;
        // With no connected session there is no client, and this tracker then never hears a
        // status.
        client = ChromecastService.getInstance(service).getRemoteMediaClient();
        if (client != null) {
            client.registerCallback(statusCallback);
        }
    }

    int getPlayerState() {
        return playerState;
    }

    void update(int state, int idleReason) {
        // An update with the same state is dropped, so a change of idle reason alone, such as
        // error after finished, is not reported.
        if (state == playerState) {
            return;
        }
        playerState = state;
        switch (state) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                callbacks.onPlaybackStateChanged(PlaybackState.PLAYING);
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                callbacks.onPlaybackStateChanged(PlaybackState.PAUSED);
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
            case MediaStatus.PLAYER_STATE_LOADING:
                callbacks.onPlaybackStateChanged(PlaybackState.LOADING);
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                // An idle state maps by its reason: finished means ended, error means error, and
                // any other reason means stopped.
                callbacks.onPlaybackStateChanged(idleReason == MediaStatus.IDLE_REASON_FINISHED ? PlaybackState.ENDED
                        : idleReason == MediaStatus.IDLE_REASON_ERROR ? PlaybackState.ERROR : PlaybackState.STOPPED);
                break;
            // An unknown or other state is recorded but not reported.
            default:
                break;
        }
    }

    void release() {
        if (client != null) {
            client.unregisterCallback(statusCallback);
            // Clearing the field makes a second release do nothing.
            client = null;
        }
    }
}
