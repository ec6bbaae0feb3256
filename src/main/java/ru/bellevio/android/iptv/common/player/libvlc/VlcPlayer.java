/*
 * Drives local IPTV playback through a LibVLC MediaPlayer, and hands off to the Chromecast base
 * class when playback is remote. A start request flows from start to openPlayer to acquirePlayer.
 * acquirePlayer reuses or creates a player, attaches a video surface when one is needed, and then
 * runs PlaybackStarter, which resolves the channel, builds the media and begins playing. Most of
 * these steps are queued through the action executor under an ActionType. The current player lives
 * in an AtomicReference shared with PlayerEventHandler, and whoever takes it out with
 * getAndSet(null) is responsible for resetting and releasing it. Playback events from the state
 * notifier come back into this class to apply tracks, cancel a forced pause, report the end of
 * playback or detach video.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.RendererItem;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCObject;
import org.videolan.libvlc.interfaces.IVLCVout;

import ru.bellevio.android.iptv.common.AppContainer;
import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.channel.ChannelResolver;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.chromecast.g.ChromecastPlayer;
import ru.bellevio.android.iptv.common.chromecast.g.PauseRemoteRunnable;
import ru.bellevio.android.iptv.common.chromecast.g.PlayRemoteRunnable;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlayerController;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;
import ru.bellevio.android.iptv.common.player.PlayerUi;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.action.ActionType;
import ru.bellevio.android.iptv.common.player.action.StateStore;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.media.PlayerConfig;
import ru.bellevio.android.iptv.common.player.state.PlaybackEvent;
import ru.bellevio.android.iptv.common.player.state.PlaybackEventListener;
import ru.bellevio.android.iptv.common.player.state.PlaybackState;
import ru.bellevio.android.iptv.common.player.PlaybackStateNotifier;
import ru.bellevio.android.iptv.common.player.tvg.ChannelCurrentProgram;
import ru.bellevio.android.iptv.common.util.AppUtils;
import ru.bellevio.android.iptv.common.util.LocaleUtils;
import ru.bellevio.android.iptv.common.util.promise.Promise;

public class VlcPlayer extends ChromecastPlayer implements PlaybackEventListener {

    public static final int defaultTrack = 0;

    private static final String TAG = VlcPlayer.class.getSimpleName();

    /**
     * Holds the thread currently releasing a player and is shared by all instances. It is set
     * before the thread starts, and the thread clears it itself when its release finishes, so
     * readers copy it into a local before using it.
     */
    private static volatile Thread releaseThread;

    static {
        // Constructed once when the class is first loaded, before any player is built; the
        // instance itself is not kept.
        new VlcStaticInit();
    }

    /**
     * A single reusable start task. acquirePlayer writes the caller's params into it before each
     * start, so a later acquire overwrites the params that an earlier pending start will read.
     */
    private final PlaybackStarter startAction = new PlaybackStarter();

    /**
     * Its Runnable side only queues itself as a LOAD action. The executor then calls accept, which
     * loads and starts the current channel on whichever player is current at that moment.
     */
    private final class PlaybackStarter implements Runnable, Consumer<PlayerController> {

        public PlayerStartParams params;

        @Override
        public void accept(PlayerController playerController) {
            final MediaPlayer player = getPlayer();
            final ChannelItem channel = service.getChannel();
            // The queued action may run after the player was released or cleared, or after the
            // channel was deselected, so each of these is checked again here.
            if (player == null || player.isReleased() || channel == null) {
                return;
            }

            boolean isChromecast = ChromecastService.getInstance(context).isConnected();
            // Params handed in through acquirePlayer take precedence; without them, the service's
            // own start params are used.
            final PlayerStartParams startParams = this.params != null ? this.params : service.getStartParams();
            // The resolved channel can differ from the selected one, depending on the params and
            // on whether a Chromecast session is connected. Everything below (media, user agent,
            // referer and position) is read from this resolved copy.
            ChannelItem resolvedChannel = ChannelResolver.resolve(channel, startParams, isChromecast);

            final IptvMedia media = new IptvMedia(VlcInstance.get(context), context, resolvedChannel);

            String userAgent = resolvedChannel.getSource().getUserAgent();
            final LibVLC libVLC = VlcInstance.get(service);
            // The same string is passed as both arguments of setUserAgent, which takes a readable
            // application name and an HTTP user agent.
            libVLC.setUserAgent(userAgent, userAgent);

            String referer = resolvedChannel.getSource().getReferer();
            // A missing referer is passed as an empty string, so setHttpReferer always receives a
            // non-null value.
            VlcInstance.setHttpReferer(referer != null ? referer : "");

            // setMedia detaches and releases any previous media, then tells the event handler
            // whether the URI changed.
            setMedia(player, media);

            // yield time to allow receiving EVENT_OPENING before any length requests
            // seekable otherwise may be unknown
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignore) {
            }
            // The seek happens only after play(), and only when the resolved channel carries a
            // position. A null position leaves the stream at its default start.
            player.play();
            final Long position = resolvedChannel.getPosition();
            if (position != null) {
                player.setTime(position);
            }
            // The position tracker also serves as this player's StateStore, and it is told here
            // that a fresh start happened.
            positionTracker.onPlaybackStarted();

            final PlayerStartParams callerParams = this.params;
            // onStarted fires only for params handed in by acquirePlayer, never for the service
            // fallback.
            if (callerParams != null) {
                final Runnable onStarted = callerParams.onStarted;
                if (onStarted != null) {
                    onStarted.run();
                }
            }

            Log.d(TAG, "mediaPlayer started position=" + position);

            // The decoder type shown in the UI comes from the media just built, and it is mapped
            // to HARDWARE_PLUS or SOFTWARE the same way getDecoderType maps it.
            final PlayerConfig.DecoderType decoderType = media.isHardwareDecoding()
                    ? PlayerConfig.DecoderType.HARDWARE_PLUS : PlayerConfig.DecoderType.SOFTWARE;
            withUi(new DecoderTypeUpdate(decoderType));
        }

        @Override
        public void run() {
            getActionExecutor().execute(ActionType.LOAD, this);
        }
    }

    /**
     * Registers both the video surface controller and this player as listeners on the state
     * notifier, so both react to every playback event.
     */
    public VlcPlayer(PlaybackService service) {
        super(service, ChromecastService.PLAYER_ROUTE);

        final PlaybackStateNotifier notifier = getStateNotifier();
        notifier.addListener(videoSurface);
        notifier.addListener(this);
        // The handler receives playerRef itself rather than a player, so it can read whichever
        // player is current.
        this.eventHandler = new PlayerEventHandler(context, videoSurface,
                getStateNotifier(), positionTracker, playerRef);

        // Registers this instance's dialog callbacks on the shared LibVLC instance; onUiAttached
        // registers them again later.
        Dialog.setCallbacks(VlcInstance.get(context), dialogCallbacks);
    }

    /**
     * Removes itself once the new media starts opening.
     */
    private final PlaybackEventListener keepOldPlayerListener = new PlaybackEventListener() {
        @Override
        public void onPlaybackEvent(PlaybackEvent event) {
            // While this listener stays registered, acquirePlayer treats the existing player as
            // reusable. Once Opening arrives it unregisters itself, so the next acquire replaces
            // the player.
            if (event != PlaybackEvent.Opening) {
                return;
            }

            getStateNotifier().removeListener(this);
        }
    };

    /**
     * Only error and question dialogs are acted on. An error's text is logged to analytics under
     * "message", and a question is passed to the UI; progress and login dialogs are ignored.
     */
    private final Dialog.Callbacks dialogCallbacks = new Dialog.Callbacks() {

        @Override
        public void onDisplay(Dialog.ErrorMessage error) {
            final Bundle b = new Bundle();
            b.putString("message", error.getText());

            Analytics.getInstance().logEvent("error_vlc", b);
        }

        @Override
        public void onProgressUpdate(Dialog.ProgressDialog dialog) {
        }

        @Override
        public void onDisplay(Dialog.ProgressDialog dialog) {

        }

        @Override
        public void onDisplay(Dialog.QuestionDialog dialog) {
            withUi(new QuestionDialogAction(this, dialog));
        }

        @Override
        public void onDisplay(Dialog.LoginDialog dialog) {

        }

        @Override
        public void onCanceled(Dialog dialog) {
            // A dialog with no context has nothing to dismiss. Otherwise its context is treated as
            // the DialogFragment that showed it.
            if (dialog == null || dialog.getContext() == null) {
                return;
            }

            ((DialogFragment)dialog.getContext()).dismiss();
        }
    };

    /**
     * Id returned by the UI's latest video-surface request, which detachVout uses to release that
     * same surface.
     */
    private int callbackId;
    /**
     * Renderer the current player was created with, or null for local output. It is cleared by
     * resetPlayer and compared in acquirePlayer to decide whether the old player can be kept.
     */
    private RendererItem renderer;

    /**
     * Current player, shared with PlayerEventHandler. Taking it out with getAndSet(null) makes the
     * caller the owner responsible for reset and release.
     */
    private final AtomicReference<MediaPlayer> playerRef = new AtomicReference<>();

    private final PositionTracker positionTracker = new PositionTracker();
    private final VideoSurfaceController videoSurface = new VideoSurfaceController(this);
    private final RendererManager rendererManager = RendererManager.getInstance();
    private final PlayerEventHandler eventHandler;

    /**
     * Casts the UI host to VideoActivity. The decoder type passed on is null while there is no
     * player or no media yet.
     */
    public void setupActivity(PlayerUi ui) {
        final PlayerUi.ActivityHostState host = ui.getHost();
        final PlayerConfig.DecoderType decoderType = getDecoderType();
        final VideoActivity activity = (VideoActivity) host;
        activity.setDecoderType(decoderType);
        activity.setRendererActive(this.renderer != null);
    }

    /**
     * Only the acquire step is queued through the executor. UI setup and turning off remote
     * rendering are not queued.
     */
    public void openPlayer(PlayerStartParams params, PlayerController controller) {
        getActionExecutor().execute(ActionType.ACQUIRE_AND_START,
                pc -> acquirePlayer(params, pc));

        // UI elements need to be set up once again
        withUi(this::setupActivity);

        videoSurface.setRemoteRendering(false);
    }

    public void acquirePlayer(PlayerStartParams params, PlayerController controller) {
        boolean created = true;
        // Failures while tearing down the old player are recorded to analytics and do not stop the
        // new start.
        try {
            // the old player is kept only while it is still opening with the same renderer
            if (!(getStateNotifier().hasListener(keepOldPlayerListener)
                    && renderer == RendererManager.getInstance().getRenderer())) {
                // The old player is taken out of playerRef before it is reset, so no other code
                // can reach it while its listener is cleared and its release runs.
                final MediaPlayer oldPlayer = playerRef.getAndSet(null);
                if (oldPlayer != null) {
                    resetPlayer(oldPlayer);
                    releasePlayerAsync(oldPlayer);
                }
            }
        } catch (Exception e) {
            Analytics.getInstance().recordException(e);
        }
        // Set before either start path below, so PlaybackStarter reads these params.
        startAction.params = params;

        MediaPlayer player = playerRef.get();
        if (player != null) {
            created = false;
        }
        // A new player gets the keep-old listener registered, so a repeated acquire before its
        // media begins opening reuses it instead of creating another player.
        if (created) {
            player = new ManagedMediaPlayer();
            playerRef.set(player);
            final PlaybackStateNotifier notifier = getStateNotifier();
            notifier.addListener(keepOldPlayerListener);
            player.setEventListener(eventHandler);
            // The renderer is read once from RendererManager and remembered. If there is no
            // renderer while a Chromecast session is connected, an Error event is raised and
            // playback is stopped before anything starts.
            if ((renderer = rendererManager.getRenderer()) != null) {
                AppUtils.debug(TAG, "create player with renderer " + renderer);
                player.setRenderer(renderer);
            } else {
                if (ChromecastService.getInstance(context).isConnected()) {
                    notifier.onPlaybackEvent(PlaybackEvent.Error);
                    stopPlayback();
                    return;
                }
                AppUtils.debug(TAG, "create player no renderer");
            }
        } else if (player.isReleased()) {
            return;
        }

        // A surface is needed only for local, non-audio playback whose output has no views yet. In
        // that case the start waits until the UI supplies a surface, and attachVideoView runs
        // startAction afterwards. A reused player that still has no views is left as it is here.
        if (!service.isAudioOnly() && !ChromecastService.getInstance(service).isConnected()
                && !player.getVLCVout().areViewsAttached()) {
            if (created) {
                final MediaPlayer newPlayer = player;
                withUi(ui -> requestVideoSurface(newPlayer, startAction, ui));
            }
        } else {
            startAction.run();
        }
    }

    @Override
    public void onUiAttached(PlayerUi ui) {
        // The subtitle surface comes from the newly attached UI, so it is rebound each time a UI
        // attaches.
        videoSurface.setUi(ui);
        videoSurface.setSubtitlesView(ui.getSubtitlesView());
        // On the instance's thread, after the release of a destroyed screen's callbacks.
        VlcInstance.execute(this::restoreDialogCallbacks);
    }

    @Override
    protected void restoreChromecastConnection() {
        // Acts only while the local player holds media and is Playing or Showing.
        final MediaPlayer player = getPlayer();
        if (player == null || player.isReleased() || !player.hasMedia()) {
            return;
        }

        final PlaybackState state = getStateNotifier().getState();
        if (state != PlaybackState.Playing && state != PlaybackState.Showing) {
            return;
        }

        final RemoteMediaClient remoteClient = this.remoteMediaClient;
        final MediaStatus status = remoteClient.getMediaStatus();
        // Nothing is done when the remote client already has a current queue item or is paused.
        if ((status == null ? null : status.getItemById(status.getCurrentItemId())) != null
                || this.remoteMediaClient.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
            return;
        }

        // The player is checked again here, and once more inside the queued action, because it may
        // be replaced between these steps.
        final MediaPlayer current = this.getPlayer();
        if (current == null || current.isReleased()) {
            return;
        }

        getActionExecutor().execute(ActionType.RESTORE_CHROMECAST_CONNECTION,
                p -> {
                    final MediaPlayer mp = getPlayer();
                    if (mp != null && !mp.isReleased()) {

                        // Supply empty media.
                        setMedia(mp, null);

                        // The remote player state is copied into the notifier on the main thread,
                        // after the local media has been cleared.
                        runOnMainThread(() -> {
                            final RemoteMediaClient client = remoteMediaClient;
                            if (client != null) {
                                getStateNotifier().setRemotePlayerState(client.getPlayerState());
                            }
                        });
                    }
                });
    }

    @Override
    protected PlaybackEventListener createStateListener() {
        return new PlaybackStateNotifier();
    }

    @Override
    public void onUiDetached() {
        videoSurface.setUi(null);
    }

    @Override
    public void destroy() {
        // Runs the base teardown first, then detaches the surface from the UI, then queues the
        // shared instance's destroy step.
        super.destroy();
        withUi(this::detachSurface);
        VlcInstance.execute(DestroyAction.INSTANCE);
    }

    @Override
    protected boolean supportsPosition(PlayerController.PlaybackPosition position) {
        // This player reports no playback-position kind as supported.
        return false;
    }

    @Override
    public boolean canShowVideo() {
        // Video can be shown only while playback is local.
        return !isRemote();
    }

    public void detachSurface(PlayerUi ui) {
        videoSurface.setUi(null);
    }

    @Override
    public void onUiStopped(boolean watchingTV, boolean finishing) {
        // Nothing is stopped while the user is watching TV, while the screen is finishing, or when
        // the app is not allowed to stop in the background.
        if (watchingTV || finishing || !AppUtils.canStopInBackground(context)) {
            return;
        }

        final MediaPlayer player = playerRef.get();
        if (player != null) {
            // The stop flag marks this stop as requested, which makes resetPlayer skip its Stopped
            // event. Archive and recording playback also report the stop to the service.
            eventHandler.setStopRequested(true);
            if (isArchive() || isRecording()) {
                service.onPlayerStopped();
            }
            player.stop();
        }
    }

    @Override
    public void onUiDestroyed(boolean watchingTV, boolean finishing) {
        // The UI-release step is queued on the instance's thread whatever the flags below are.
        VlcInstance.execute(ReleaseUiAction.INSTANCE);

        if (watchingTV || finishing || !AppUtils.canStopInBackground(context)) {
            return;
        }

        // Order matters here. The video output is detached while the player is still alive, then
        // the shared instance is released, then the player is reset, and only then is its actual
        // release queued.
        final MediaPlayer player = playerRef.getAndSet(null);
        if (player != null) {
            detachVout(player);

            VlcInstance.release();

            resetPlayer(player);

            getActionExecutor().execute(ActionType.RELEASE,
                    pc -> releasePlayerAsync(player));
        }
    }

    @Override
    public void release(@NonNull Runnable onRelease) {
        // Cancelling a pending FORCE_PAUSE stops it from acting on a player that is being
        // released. Clearing the stop flag lets resetPlayer raise Stopped if the state is still
        // active.
        getActionExecutor().cancel(ActionType.FORCE_PAUSE);

        eventHandler.setStopRequested(false);

        final MediaPlayer player = playerRef.getAndSet(null);
        if (player == null) {
            // onRelease runs in both branches. With a player, it runs only after the release
            // thread has been started and waited on.
            onRelease.run();
        } else {
            resetPlayer(player);

            getActionExecutor().execute(ActionType.RELEASE, pc -> {
                releasePlayerAsync(player);
                onRelease.run();
            });
        }
    }

    /**
     * Clears the event listener and forgets the renderer; the player itself is not released here.
     */
    private void resetPlayer(MediaPlayer mp) {
        // Clear event listener to not get further event callbacks
        mp.setEventListener(null);

        final PlaybackStateNotifier notifier = getStateNotifier();
        final PlaybackState state = notifier.getState();
        // Stopped is raised only from an active state that was not stopped on request. For
        // example, a Playing state with the stop flag clear emits Stopped, while an Idle or Error
        // state emits nothing.
        if (state != PlaybackState.Idle && state != PlaybackState.Error
                && !eventHandler.isStopRequested()) {
            notifier.onPlaybackEvent(PlaybackEvent.Stopped);
        }
        this.renderer = null;
    }

    /**
     * Releases the media and then the player on a new thread, and waits up to 5000 ms for it. If
     * release takes longer, the caller carries on while the thread finishes.
     */
    private void releasePlayerAsync(MediaPlayer player) {
        try {
            releaseThread = new Thread(() -> {
                player.pause();
                final IMedia m = player.getMedia();
                if (m != null) {
                    m.setEventListener(null);
                    player.setMedia(null);
                    m.release();
                }

                player.release();
                releaseThread = null;
            }, "ReleasePlayer-" + System.currentTimeMillis());
            releaseThread.start();
            // The thread clears releaseThread itself, so the field is copied into a local first.
            // If it is already null, the release has finished and there is nothing to join.
            Thread thread = releaseThread;
            if (thread != null) {
                thread.join(5000);
            }
        } catch (InterruptedException e) {
            Analytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void seekTo(long position) {
        final MediaPlayer player = getPlayer();
        if (player != null) {
            positionTracker.onSeek();
            player.setTime(position);
        }
    }

    @Override
    protected Promise selectAudioTrack(int trackType, int track) {

        final MediaPlayer player = getPlayer();
        if (player == null) {
            return promises.completed(false);
        }

        return promises.supply(() -> applyAudioTrack(track, player));
    }

    @Override
    protected Promise selectSubtitleTrack(int trackType, int track) {
        return promises.supply(() -> {
            final MediaPlayer player = getPlayer();
            if (player != null) {
                final MediaPlayer.TrackDescription[] tracks = player.getSpuTracks();
                if (tracks != null && track < tracks.length) {
                    player.setSpuTrack(tracks[track].id);
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    protected void doPause() {
        if (isRemote()) {
            promises.submit(new PauseRemoteRunnable(this));
        } else {
            final MediaPlayer player = getPlayer();
            if (player != null) {
                player.pause();

                if (this.isLive()) {
                    eventHandler.setStopRequested(true);
                    getActionExecutor().executeDelayed(ActionType.FORCE_PAUSE,
                            s -> {
                                final MediaPlayer mp = getPlayer();
                                if (mp != null && mp.isPlaying()) {
                                    mp.stop();
                                }
                            },
                            100);
                }
            }
        }
    }

    @Override
    protected void doPlay() {
        final MediaPlayer player = getPlayer();
        if (player != null) {
            if (isLive()) {
                final ChannelCurrentProgram program =
                        (ChannelCurrentProgram) AppContainer.getInstance().getCurrentProgram().getValue();
                if (program != null && program.getCurrentProgram().getProgram() != null) {
                    startPlayback(service.getStartParams());
                    return;
                }
            }
        }

        // Remote playback resumes on the Chromecast. Locally, a player in archive-and-live mode is
        // reset and stopped, and then started again below; any other player simply resumes; and
        // with no player a fresh start is made.
        if (isRemote()) {
            promises.submit(new PlayRemoteRunnable(this));
        } else {
            if (player != null) {
                // For archive plus live, the state is reset, the service is told about the
                // restart, and the player stops, so that startPlayback below begins anew.
                if (isArchive() && isLive()) {
                    if (service.getChannel() == null) {
                        return;
                    }

                    getStateNotifier().resetState();
                    service.onRestart();
                    player.stop();
                } else {
                    player.play();
                    return;
                }
            }

            startPlayback(service.getStartParams());
        }
    }

    /**
     * Reads the media's tracks through reflection on Media's nativeGetTracks and returns the first
     * video track. It returns null when there is no player, no media, no track list, no video
     * track, or any exception.
     */
    IMedia.VideoTrack getVideoTrack() {
        final MediaPlayer player = this.getPlayer();
        if (player == null) {
            return null;
        }

        final IVLCObject media = player.getMedia();
        if (media == null) {
            return null;
        }

        try {
            //noinspection JavaReflectionMemberAccess,DiscouragedPrivateApi
            final Method m = Media.class.getDeclaredMethod("nativeGetTracks");
            m.setAccessible(true);
            IMedia.Track[] tracks = (IMedia.Track[]) m.invoke(media);
            // The reference from getMedia is released once the tracks are read, as getDecoderType
            // also does.
            media.release();

            if (tracks == null) {
                return null;
            }

            for (IMedia.Track track : tracks) {
                if (track.type == IMedia.Track.Type.Video) {
                    return (IMedia.VideoTrack) track;
                }
            }

            return null;
        } catch (Exception e) {
            Analytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * If views are already attached, it only runs the pending task. Otherwise it binds the video
     * surface and the optional subtitle surface, registers videoSurface for callbacks, attaches
     * the views, and only then runs the task.
     */
    public void attachVideoView(MediaPlayer mediaPlayer, Runnable run, PlayerUi ui, SurfaceView v) {
        if (mediaPlayer.isReleased()) {
            return;
        }

        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        if (vlcVout.areViewsAttached()) {
            if (run != null) {
                run.run();
            }
        } else {
            videoSurface.setVideoView(v);
            vlcVout.setVideoView(v);
            final SurfaceView sv = ui.getSubtitlesView();
            if (sv != null) {
                vlcVout.setSubtitlesView(sv);
            }
            vlcVout.addCallback(videoSurface);
            try {
                vlcVout.attachViews(videoSurface);
                if (run != null) {
                    run.run();
                }
            } catch (IllegalArgumentException | IllegalStateException ex) {
                // After an attach failure the task is skipped. Error is raised only if the player
                // has not been released in the meantime.
                if (!mediaPlayer.isReleased()) {
                    getStateNotifier().onPlaybackEvent(PlaybackEvent.Error);
                    Analytics.getInstance().recordException(ex);
                }
            }
            v.invalidate();
        }
    }

    public void requestVideoSurface(MediaPlayer mediaPlayer, Runnable run, PlayerUi ui) {
        // Stores the request id for detachVout; the surface is delivered through the callback,
        // which then attaches it.
        callbackId = ui.requestVideoSurface(null,
                surface -> attachVideoView(mediaPlayer, run, ui, (SurfaceView) surface));
    }

    @Override
    public void attachVideo() {
        final MediaPlayer mediaPlayer = playerRef.get();
        if (mediaPlayer != null) {
            withUi(ui -> requestVideoSurface(mediaPlayer, null, ui));
        }
    }

    @Override
    public void detachVideo() {
        final MediaPlayer mediaPlayer = playerRef.get();
        if (mediaPlayer != null) {
            detachVout(mediaPlayer);
        }
    }

    /**
     * detachViews is skipped on a released player, but the callback is still removed and the UI
     * surface is released using the stored callbackId.
     */
    private void detachVout(MediaPlayer mediaPlayer) {

        videoSurface.detach();

        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        if (!mediaPlayer.isReleased()) {
            vlcVout.detachViews();
        }
        vlcVout.removeCallback(videoSurface);

        withUi(ui -> ui.releaseVideoSurface(callbackId, null));
    }

    @Override
    public StateStore getStateStore() {
        return positionTracker;
    }

    @Override
    public void stopLocalPlayback() {
        if (!isRemote()) {
            stopPlayback();
            service.setPendingItem(null);
        }
    }

    @Override
    public void restoreDialogCallbacks() {
        Dialog.setCallbacks(VlcInstance.get(context), dialogCallbacks);
    }

    @Override
    public void start(PlayerStartParams params) {
        final ChannelItem channelItem = service.getChannel();
        if (channelItem == null) {
            return;
        }

        getActionExecutor().execute(ActionType.START, pc -> openPlayer(params, pc));
    }

    @Override
    public void onPlaybackEvent(PlaybackEvent event) {
        final ChannelItem channel = service.getChannel();
        switch (event.ordinal()) {
            case 0:
                // Audio setup is skipped when no track index is configured and no track name
                // matches the app language.
                if (channel == null || resolveAudioTrack(getPlayer(), channel) == -1) {
                    return;
                }
                getActionExecutor().execute(ActionType.SETUP_AUDIO,
                        pc -> setupAudioTrack(channel, pc));
                break;
            case 1:
                // Subtitles are applied only when an explicit index is configured; unlike audio,
                // there is no language fallback.
                if (channel == null || channel.getSource().getTrackSettings().getSubtitleTrack() == -1) {
                    return;
                }
                getActionExecutor().execute(ActionType.SETUP_SPU,
                        pc -> setupSubtitleTrack(channel, pc));
                break;
            case 5:
                getActionExecutor().cancel(ActionType.FORCE_PAUSE);
                break;
            case 13:
                service.onPlaybackEnded();
                break;
            case 15:
                final MediaPlayer player = playerRef.get();
                if (player != null) {
                    detachVout(player);
                }
                break;
            default:
                break;
        }
    }

    @Override
    @NonNull
    public PlayerController.State getState() {
        if (isRemote()) {
            return super.getState();
        }
        switch (getStateNotifier().getState().ordinal()) {
            case 2:
                return PlayerController.State.LOADING;
            case 3:
            case 5:
                return PlayerController.State.PLAYING;
            case 4:
                return PlayerController.State.PAUSED;
            default:
                return PlayerController.State.IDLE;
        }
    }

    /**
     * Runs setVideoTrackEnabled through the action queue.
     */
    private class ManagedMediaPlayer extends MediaPlayer {

        ManagedMediaPlayer() {
            // Each player is bound to the shared LibVLC instance from VlcInstance.
            super(VlcInstance.get(context));
        }

        @Override
        public void setVideoTrackEnabled(boolean enabled) {
            getActionExecutor().execute(ActionType.VIDEO_TRACK_ENABLED,
                    p -> {
                        // The queued action may run after the player was released, so it checks
                        // again and logs an IllegalStateException instead of throwing it.
                        if (!isReleased()) {
                            try {
                                super.setVideoTrackEnabled(enabled);
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "Error executing setVideoTrackEnabled", e);
                            }
                        }
                    });
        }
    }

    /**
     * The old media is detached and released before the new media is set, and the local reference
     * to the new media is released once the player has it.
     */
    private void setMedia(MediaPlayer mp, Media media) {
        // If previous media was not cleared
        final IMedia oldMedia = mp.getMedia();
        if (oldMedia != null) {
            oldMedia.setEventListener(null);
            mp.setMedia(null);
            oldMedia.release();
        }
        if (media != null) {
            mp.setMedia(media);
            media.release();
        }

        // The media counts as unchanged only when both old and new are null or their URIs are
        // equal. For example, replacing null with media, or clearing existing media with null,
        // both count as changed.
        boolean sameMedia = false;
        if (oldMedia == null) {
            sameMedia = media == null;
        } else if (media != null) {
            sameMedia = oldMedia.getUri().equals(media.getUri());
        }
        eventHandler.setMediaChanged(!sameMedia);
    }

    /**
     * Returns the channel's configured audio index, or, when that is -1, the index of the first
     * track whose name mentions the app language. It returns -1 for a missing player or item, or
     * when no track matches.
     */
    private int resolveAudioTrack(MediaPlayer player, ChannelItem item) {
        if (item == null || player == null) {
            return -1;
        }

        final int trackNumber = item.getSource().getTrackSettings().getAudioTrack();
        return trackNumber == -1
                ? findPreferredAudioTrack(player) : trackNumber;
    }

    public void setupSubtitleTrack(ChannelItem channel, PlayerController pc) {
        // Uses the same index lookup as selectSubtitleTrack, run through promises.
        final int track = channel.getSource().getTrackSettings().getSubtitleTrack();
        if (track != -1) {
            promises.supply(() -> {
                final MediaPlayer mp = getPlayer();
                if (mp != null) {
                    final MediaPlayer.TrackDescription[] tracks = mp.getSpuTracks();
                    if (tracks != null && track < tracks.length) {
                        mp.setSpuTrack(tracks[track].id);
                        return true;
                    }
                }
                return false;
            });
        }
    }

    public void setupAudioTrack(ChannelItem item, PlayerController pc) {
        // Runs directly inside the SETUP_AUDIO action rather than through promises.
        MediaPlayer player = getPlayer();
        int audioTrack = resolveAudioTrack(player, item);
        if (audioTrack != -1) {
            applyAudioTrack(audioTrack, player);
        }
    }

    private MediaPlayer getPlayer() {
        return playerRef.get();
    }

    private int findPreferredAudioTrack(MediaPlayer player) {
        // The app's locale setting wins over the device default.
        Locale locale = LocaleUtils.getAppLocale(context);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // localName is the language name in the default display locale and englishName the English
        // one. A track matches if its name contains either; the first match wins, and -1 means none
        // matched.
        final String localName = locale.getDisplayLanguage().toLowerCase();
        final String englishName = locale.getDisplayLanguage(Locale.ENGLISH).toLowerCase();

        final List<MediaPlayer.TrackDescription> tracks = TrackUtils.getAudioTracks(player);
        for (int i = 0; i < tracks.size(); i++) {
            // Names are lower-cased on both sides. For example, a track named "Track 2 -
            // [English]" matches an English locale through englishName "english".
            final String trackText = tracks.get(i).name.toLowerCase();
            if (trackText.contains(localName)
                    || trackText.contains(englishName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For example, asking for the track that is already playing returns false, and an index past
     * the end of the list also returns false.
     */
    private static boolean applyAudioTrack(int track, MediaPlayer mediaPlayer) {
        final List<MediaPlayer.TrackDescription> tracks = TrackUtils.getAudioTracks(mediaPlayer);
        if (track < tracks.size()) {
            int id = tracks.get(track).id;
            if (mediaPlayer.getAudioTrack() != id) {
                mediaPlayer.setAudioTrack(id);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setScale(float scale) {
        videoSurface.setScale(scale);
    }

    @Override
    public void setScaleMode(PlayerConfig.ScaleMode mode) {
        videoSurface.setScaleMode(mode);
    }

    @Override
    public void setGeometry(PlayerController.VideoGeometry mode) {
        // Queued so the geometry change takes its place in the executor's order.
        getActionExecutor().execute(ActionType.SETUP_GEOMETRY, pc -> applyGeometry(mode, pc));
    }

    public void applyGeometry(PlayerController.VideoGeometry mode, PlayerController pc) {
        final MediaPlayer mp = getPlayer();
        if (mp != null) {
            mp.setAspectRatio(mode.aspectRatio);
            // A scale of exactly 1.0 is sent as 0, which VLC treats as fit-to-window; any other
            // value is passed on unchanged.
            mp.setScale(Float.compare(1.0f, mode.scale) != 0 ? mode.scale : 0.0f);
            mp.getVLCVout().setWindowSize(mode.width, mode.height);
        }
    }

    @Override
    public Promise getAudioTracks() {
        final MediaPlayer mp = getPlayer();
        return mp != null
                ? promises.supply(new AudioTracksLoader(mp))
                : promises.completed(new PlayerController.TrackList());
    }

    @Override
    public Promise getSubtitleTracks() {
        if (isRemote()) {
            return super.getSubtitleTracks();
        }

        return promises.supply(() -> {
            final MediaPlayer mp = getPlayer();
            if (mp != null) {
                final int spu = mp.getSpuTrack();
                final MediaPlayer.TrackDescription[] tracks = mp.getSpuTracks();
                if (tracks != null) {
                    final List<String> result = new ArrayList<>();
                    int pos = -1;
                    for (int i = 0; i < tracks.length; i++) {
                        MediaPlayer.TrackDescription track = tracks[i];
                        result.add(track.name);
                        if (track.id == spu) {
                            pos = i;
                        }
                    }
                    return new PlayerController.TrackList(result, pos);
                }
            }
            return new PlayerController.TrackList();
        });
    }

    @Override
    public PlayerConfig.DecoderType getDecoderType() {
        final MediaPlayer mp = getPlayer();
        if (mp == null) {
            return null;
        }

        final IptvMedia media = (IptvMedia) mp.getMedia();
        if (media == null) {
            return null;
        }

        final boolean isHardwareAccelerated = media.isHardwareDecoding();
        media.release();

        return isHardwareAccelerated
                ? PlayerConfig.DecoderType.HARDWARE_PLUS
                : PlayerConfig.DecoderType.SOFTWARE;
    }

    @Override
    public boolean changeVolume(float percents) {
        final MediaPlayer mp = playerRef.get();
        if (mp == null) {
            return false;
        }

        final AudioManager aManager = getAudioManager();
        if (aManager == null) {
            return false;
        }

        final int streamMaxVolume = aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolumePrev = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        final float mediaVolume = mp.getVolume();

        // Fix digital factor to get real amount of music in volume
        if (mediaVolume > 100) {
            // VLC volume above 100 counts as extra steps. For example, with max 15, the system at
            // 15 and VLC at 120, the starting level is 15 + 20*15/100 = 18.
            currentVolumePrev += (mediaVolume - 100) * streamMaxVolume / 100f;
        }

        float currentVolume = currentVolumePrev + streamMaxVolume * percents;
        boolean aboveMax =
                Float.compare(currentVolume, (float) streamMaxVolume) > 0;
        // crossesMax is true when this step starts below max and ends above it. For example, from
        // 14.5 plus 1 to 15.5, the level is then clamped at 15, so entering the boost takes a
        // separate further step.
        boolean crossesMax =
                Float.compare(currentVolumePrev, streamMaxVolume) < 0 && aboveMax;

        // Clamped to the range 0 to max, or 0 to 2*max when the level is already in the boost. For
        // example, with max 15, a level of 31 becomes 30.
        currentVolume = Math.min(Math.max(currentVolume, 0),
                streamMaxVolume * (aboveMax && !crossesMax ? 2 : 1));

        int finalVolume = Math.round(currentVolume);

        int guiVolume;
        // Above max, for example 18 with max 15, VLC is set to round(1800/15) = 120 and 120 is
        // shown. At or below max, the system stream is set, VLC is reset to 100, and the shown
        // value is the percentage of max.
        if (finalVolume > streamMaxVolume) {
            guiVolume = Math.round(finalVolume * 100f / streamMaxVolume);
            mp.setVolume(guiVolume);
        } else {
            if (finalVolume != aManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                setSystemVolume(finalVolume, aManager);
                finalVolume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            mp.setVolume(100);
            guiVolume = Math.round(finalVolume * 100f / streamMaxVolume);
        }

        withUi(new ShowVolumeAction(guiVolume));

        // Returns false exactly when this step crossed max from below and was held at max.
        return !crossesMax;
    }

    /**
     * A SecurityException from AudioManager is swallowed; changeVolume reads the stream level
     * again afterwards, so the shown percentage reflects what was actually applied.
     */
    private void setSystemVolume(int finalVolume, AudioManager aManager) {
        try {
            aManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalVolume, 0);
            // Retry showing the system UI if the volume was not applied
            if (aManager.getStreamVolume(AudioManager.STREAM_MUSIC) != finalVolume) {
                aManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalVolume,
                        AudioManager.FLAG_SHOW_UI);
            }
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public void volumeDown() {
        promises.runAsync(
                () -> {
                    final AudioManager audioManager = getAudioManager();
                    if (audioManager != null) {
                        changeVolume(-1f / audioManager.getStreamMaxVolume(
                                AudioManager.STREAM_MUSIC));
                    }
                });
    }

    @Override
    public void volumeUp() {
        promises.runAsync(
                () -> {
                    final AudioManager audioManager = getAudioManager();
                    if (audioManager != null) {
                        changeVolume(1f / audioManager.getStreamMaxVolume(
                                AudioManager.STREAM_MUSIC));
                    }
                });
    }
}
