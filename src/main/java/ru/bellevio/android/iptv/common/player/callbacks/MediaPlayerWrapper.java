/*
 * Gives the player screen a Controller whose calls look up the bound PlaybackService through
 * PlaybackServiceBinder on each use, records the last PlaybackState it was told, and holds one
 * request as a state code plus payload. When the service arrives, onServiceAvailable passes this
 * wrapper and the event source to a new PlayerResetConsumer. pendingState and pendingPayload are
 * package-visible so that other code in this package can read them. The Controller's calls run on
 * the caller's thread.
 */
package ru.bellevio.android.iptv.common.player.callbacks;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PauseToggleConsumer;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceBinder;
import ru.bellevio.android.iptv.common.player.PlaybackState;
import ru.bellevio.android.iptv.common.player.PlayerEventSource;

/**
 * The player screen's handle on playback: the controls it uses, the state it last showed, and a
 * request (state code and data) held until the playback service is there to take it.
 */
public class MediaPlayerWrapper {

    /**
     * The "no request" code and the initial value of pendingState.
     */
    public static final int STATE_NONE = 0;
    /**
     * The data is the ChannelItem to play.
     */
    public static final int STATE_PLAY = 1;

    /**
     * The playback state the screen last showed.
     */
    static class StateTracker {
        private PlaybackState state = PlaybackState.IDLE;

        void reset() {
            state = PlaybackState.IDLE;
        }
    }

    /**
     * Starts at IDLE, and reset puts it back there.
     */
    final StateTracker stateTracker = new StateTracker();
    int pendingState = STATE_NONE;
    Object pendingPayload;
    private final Controller controller = new Controller();

    public Controller getController() {
        return controller;
    }

    /**
     * Overwrites any request already held, so of two calls before the service arrives, only the
     * second is kept.
     */
    public void setPending(int state, Object payload) {
        pendingState = state;
        pendingPayload = payload;
    }

    public void onStateChanged(PlaybackState state) {
        stateTracker.state = state;
    }

    /**
     * Whether the state the screen last got is a channel still loading.
     */
    public boolean isLoading() {
        // Both LOADING and CHANNEL_CHANGED count as loading; any other state, IDLE included, does
        // not.
        return stateTracker.state == PlaybackState.LOADING || stateTracker.state == PlaybackState.CHANNEL_CHANGED;
    }

    /**
     * The service is there: the screen takes the held request.
     */
    public void onServiceAvailable(PlayerEventSource source) {
        new PlayerResetConsumer(this).accept(source);
    }

    /**
     * The playback controls the screen's buttons, keys and gestures use; each does nothing while
     * the service is not bound.
     */
    public class Controller {

        /**
         * Plays the current channel again.
         */
        public void start() {
            PlaybackService service = PlaybackServiceBinder.getService();
            // Does nothing when the service is unbound or has no current channel; the second
            // argument to play is null.
            if (service != null && service.getChannel() != null) {
                service.play(service.getChannel(), null);
            }
        }

        public void stop() {
            withService(PlaybackService::stopPlayback);
        }

        public void toggle() {
            withService(service -> PauseToggleConsumer.INSTANCE.accept(service.player));
        }

        public void seekTo(long position) {
            // The second argument to seek is always 0 here.
            withService(service -> service.player.seek(position, 0L));
        }

        public void nextChannel() {
            withService(PlaybackService::playNext);
        }

        public void previousChannel() {
            withService(PlaybackService::playPrevious);
        }

        public boolean isPlaying() {
            PlaybackService service = PlaybackServiceBinder.getService();
            // False both when unbound and when the service is not playing.
            return service != null && service.getPlaybackState().isPlaying();
        }

        /**
         * The service is fetched anew on every call and not cached, so a rebound service is used
         * and an unbound one skips the action.
         */
        private void withService(Consumer<PlaybackService> action) {
            PlaybackService service = PlaybackServiceBinder.getService();
            if (service != null) {
                action.accept(service);
            }
        }
    }
}
