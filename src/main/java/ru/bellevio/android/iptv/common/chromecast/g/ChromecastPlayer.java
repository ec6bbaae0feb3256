/*
 * Runs playback on a Cast receiver in place of a local player. onStart builds a StateTracker and
 * posts the registration of an inner session listener to the main thread. When a Cast session
 * connects, that listener stores the session's RemoteMediaClient in a shared field and attaches
 * status and progress listeners. When the session ends, it detaches them and clears the field.
 * Play, pause, seek and stop are posted as small runnables that read the field and skip the call
 * while it is null. onStop releases the tracker, hands the listener's release to execute, and then
 * calls MainThreadRunner.clear().
 */
package ru.bellevio.android.iptv.common.chromecast.g;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import ru.bellevio.android.iptv.common.chromecast.CastSessionListener;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackState;
import ru.bellevio.android.iptv.common.player.PlayerController;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;
import ru.bellevio.android.iptv.common.player.PlaybackCallbacks;
import ru.bellevio.android.iptv.common.player.media.PlayerConfig;
import ru.bellevio.android.iptv.common.player.action.StateStore;
import ru.bellevio.android.iptv.common.util.promise.Promise;

public class ChromecastPlayer extends PlayerController {

    private final ChromecastService.PlaybackRoute route;
    /**
     * Serves both as the progress listener on the media client and as the StateStore returned by
     * getStateStore. It is reset before each start or stop and whenever the callbacks are unbound.
     */
    private final ProgressReporter progressReporter = new ProgressReporter();
    /**
     * Set on session connect and nulled on session end. The package runnables read it directly,
     * and isSessionActive treats null as no session.
     */
    protected RemoteMediaClient remoteMediaClient;
    private CastSessionCallback sessionCallback;
    private StateTracker stateTracker;

    public ChromecastPlayer(PlaybackService service, ChromecastService.PlaybackRoute route) {
        super(service);
        this.route = route;
    }

    private class CastSessionCallback extends CastSessionListener {

        private RemoteMediaClient.Callback mediaCallback = new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                onRemoteStatusUpdate();
            }
        };

        @Override
        protected void onSessionConnected(Session session) {
            if (session instanceof CastSession) {
                remoteMediaClient = ((CastSession) session).getRemoteMediaClient();
                remoteMediaClient.registerCallback(mediaCallback);
                // Asks for progress updates every 500 ms.
                remoteMediaClient.addProgressListener(progressReporter, 500L);

                // Calls the status hook once by hand, so onRemoteStatusUpdate sees the receiver's
                // state at connect rather than at the first change.
                mediaCallback.onStatusUpdated();
            }
        }

        @Override
        protected void onSessionEnded() {
            // Runs before the field is nulled, because unbindCallbacks needs the client to
            // unregister from it.
            unbindCallbacks();

            remoteMediaClient = null;
        }

        private void unbindCallbacks() {
            if (remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(mediaCallback);
                remoteMediaClient.removeProgressListener(progressReporter);

                progressReporter.reset();
            }
        }

        /**
         * Removes this listener from ChromecastService first, so no later connect event
         * re-attaches the callbacks.
         */
        public void release() {
            ChromecastService.getInstance(ChromecastPlayer.this.context).removeSessionListener(this);
            unbindCallbacks();
        }
    }

    public void registerSessionCallback() {
        sessionCallback = new CastSessionCallback();
        ChromecastService.getInstance(context).addSessionListener(sessionCallback, true);
    }

    @Override
    public boolean supportsSeeking() {
        return false;
    }

    @Override
    public void onStart() {
        stateTracker = new StateTracker(service, getStateCallbacks());
        // Registration is posted through MainThreadRunner rather than done inline in onStart.
        MainThreadRunner.post(this::registerSessionCallback);
    }

    @Override
    public void onStop() {
        if (stateTracker != null) {
            stateTracker.release();
        }

        if (sessionCallback != null) {
            execute(() -> sessionCallback.release());
        }
        MainThreadRunner.clear();
    }

    @Override
    protected void seekTo(long position) {
        MainThreadRunner.post(new SeekRemoteRunnable(this, position));
    }

    @Override
    public void setScaleMode(PlayerConfig.ScaleMode mode) {

    }

    @Override
    public void setRepeatMode(VideoGeometry geometry) {

    }

    @Override
    public void setVolume(float volume) {

    }

    @Override
    public boolean adjustVolume(float step) {
        return false;
    }

    @Override
    public void volumeDown() {
        // adjustVolume here only returns false, so volumeDown and volumeUp leave the receiver's
        // volume unchanged.
        adjustVolume(-0.01f);
    }

    @Override
    public void volumeUp() {
        adjustVolume(0.01f);
    }

    @Override
    public void startPlayback(PlayerStartParams params) {
        // Clears stored progress before the load request is posted to the main thread.
        progressReporter.reset();
        MainThreadRunner.post(() -> {
            ChromecastService.getInstance(context).play(context,
                    service.getPlaybackItem(), params, route, getPlaybackCallbacks());

            // After the load request, each player event source is told the decoder is hardware.
            forEachSource(HardwareDecodeConsumer.INSTANCE);
        });
    }

    @Override
    public void stopPlayback(@NonNull Runnable callback) {
        progressReporter.reset();
        MainThreadRunner.post(new DelayedStopRunnable(this, callback));
    }

    @Override
    protected void playRemote() {
        MainThreadRunner.post(new PlayRemoteRunnable(this));
    }

    @Override
    protected void pauseRemote() {
        MainThreadRunner.post(new PauseRemoteRunnable(this));
    }

    @Override
    protected boolean isPlaybackFinished(PlaybackPosition position) {
        // Counts as finished only on an exact match. For example, 59999 of 60000 ms is not
        // finished.
        return position.getPosition() == position.getDuration();
    }

    /**
     * Hook for subclasses. It runs on every receiver status update and once right after a session
     * connects.
     */
    protected void onRemoteStatusUpdate() {

    }

    protected PlaybackCallbacks getStateCallbacks() {
        return getPlaybackCallbacks();
    }

    protected final boolean isSessionActive() {
        return remoteMediaClient != null;
    }

    @Override
    public Promise getAudioTracks() {
        return MainThreadRunner.resolved(new TrackList());
    }

    @Override
    public PlayerConfig.DecoderType getDecoderType() {
        return PlayerConfig.DecoderType.HARDWARE;
    }

    @Override
    protected StateStore getStateStore() {
        return progressReporter;
    }

    @Override
    public Promise getVideoTracks() {
        return MainThreadRunner.resolved(new TrackList());
    }

    @NonNull
    @Override
    public PlaybackState getPlaybackState() {
        // IDLE is returned when no tracker exists yet, and for any receiver state not matched
        // below.
        PlaybackState state = PlaybackState.IDLE;

        if (stateTracker == null) {
            return state;
        }

        // Player states reported by the cast receiver
        switch (stateTracker.getPlayerState()) {

            case MediaStatus.PLAYER_STATE_PLAYING:
                return PlaybackState.PLAYING;
            case MediaStatus.PLAYER_STATE_PAUSED:
                return PlaybackState.PAUSED;
            // Buffering and loading both map to LOADING.
            case MediaStatus.PLAYER_STATE_BUFFERING:
            case MediaStatus.PLAYER_STATE_LOADING:
                return PlaybackState.LOADING;

        }

        return state;
    }

    @Override
    protected Promise loadPrevious(int offset, int max) {
        // No previous or next item exists on this route, so both resolve to FALSE.
        return MainThreadRunner.resolved(Boolean.FALSE);
    }

    @Override
    protected Promise loadNext(int offset, int max) {
        return MainThreadRunner.resolved(Boolean.FALSE);
    }
}
