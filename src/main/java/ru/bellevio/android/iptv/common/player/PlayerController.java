package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import java.util.Collections;
import java.util.List;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.action.ActionQueue;
import ru.bellevio.android.iptv.common.player.action.StateStore;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.media.PlayerConfig;
import ru.bellevio.android.iptv.common.player.state.PlaybackEventListener;
import ru.bellevio.android.iptv.common.util.promise.Promise;
import ru.bellevio.android.iptv.common.util.promise.PromiseScheduler;

/**
 * The player the playback service drives: the local engine or a cast receiver. It runs engine
 * work on its action queue and UI work on the main thread.
 */
public abstract class PlayerController {

    /**
     * Local playback or a cast session's, as the controls show it.
     */
    public enum State {IDLE, LOADING, PLAYING, PAUSED}

    /**
     * The video's size on screen: window size, aspect ratio ("16:9", null for the source's) and
     * scale (1 for fit).
     */
    public static class VideoGeometry {
        public int width;
        public int height;
        public String aspectRatio;
        public float scale = 1.0f;
    }

    /**
     * Track names and the selected index (-1 for none).
     */
    public static class TrackList {
        public final List<String> tracks;
        public final int selected;

        public TrackList() {
            this(Collections.emptyList(), -1);
        }

        public TrackList(List<String> tracks, int selected) {
            this.tracks = tracks;
            this.selected = selected;
        }
    }

    /**
     * A track picked from a list.
     */
    public static class TrackSelection {
        public final TrackList source;
        public final int index;

        public TrackSelection(TrackList source, int index) {
            this.source = source;
            this.index = index;
        }
    }

    /**
     * Where playback is: position and duration in milliseconds, and the wall-clock time it shows.
     */
    public static class PlaybackPosition {
        private final long position;
        private final long duration;
        private final long time;

        public PlaybackPosition(long position, long duration, long time) {
            this.position = position;
            this.duration = duration;
            this.time = time;
        }

        public long getPosition() {
            return position;
        }

        public long getDuration() {
            return duration;
        }

        public long getTime() {
            return time;
        }
    }

    public final Context context;
    protected final PlaybackService service;
    protected final PromiseScheduler promises = PromiseScheduler.create();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ActionQueue actions = new ActionQueue(this);
    private PlaybackStateNotifier stateNotifier;
    private volatile PlayerUi ui;
    private boolean uiVisible;
    private boolean resumeOnReturn;

    protected PlayerController(PlaybackService service) {
        this.service = service;
        this.context = service;
    }

    // Implemented by every player.

    public abstract boolean supportsSeeking();

    public abstract void onStart();

    public abstract void onStop();

    protected abstract void seekTo(long position);

    public abstract void setScaleMode(PlayerConfig.ScaleMode mode);

    public abstract void setRepeatMode(VideoGeometry geometry);

    public abstract void setVolume(float volume);

    public abstract boolean adjustVolume(float step);

    public abstract void volumeDown();

    public abstract void volumeUp();

    public abstract void startPlayback(PlayerStartParams params);

    public abstract void stopPlayback(@NonNull Runnable callback);

    protected abstract void playRemote();

    protected abstract void pauseRemote();

    protected abstract boolean isPlaybackFinished(PlaybackPosition position);

    public abstract Promise getAudioTracks();

    public abstract Promise getVideoTracks();

    public abstract PlayerConfig.DecoderType getDecoderType();

    protected abstract StateStore getStateStore();

    @NonNull
    public abstract PlaybackState getPlaybackState();

    protected abstract Promise loadPrevious(int offset, int max);

    protected abstract Promise loadNext(int offset, int max);

    // Engine players override these.

    public void start(PlayerStartParams params) {
    }

    protected void doPlay() {
        playRemote();
    }

    protected void doPause() {
        pauseRemote();
    }

    public void onUiAttached(PlayerUi ui) {
    }

    public void onUiDetached() {
    }

    public void onUiStopped(boolean watchingTV, boolean finishing) {
    }

    public void onUiDestroyed(boolean watchingTV, boolean finishing) {
    }

    protected void restoreChromecastConnection() {
    }

    public void restoreDialogCallbacks() {
    }

    public void attachVideo() {
    }

    public void detachVideo() {
    }

    public void stopLocalPlayback() {
    }

    public boolean canShowVideo() {
        return false;
    }

    protected boolean supportsPosition(PlaybackPosition position) {
        return true;
    }

    public void setScale(float scale) {
    }

    public void setGeometry(VideoGeometry mode) {
    }

    public boolean changeVolume(float percents) {
        return adjustVolume(percents);
    }

    protected Promise selectAudioTrack(int trackType, int track) {
        return promises.completed(Boolean.FALSE);
    }

    protected Promise selectSubtitleTrack(int trackType, int track) {
        return promises.completed(Boolean.FALSE);
    }

    public Promise getSubtitleTracks() {
        return promises.completed(new TrackList());
    }

    public void release(@NonNull Runnable onRelease) {
        stopPlayback(onRelease);
    }

    public void destroy() {
        promises.close();
        actions.shutdown();
    }

    @NonNull
    public State getState() {
        switch (getPlaybackState()) {
            case LOADING:
                return State.LOADING;
            case PLAYING:
                return State.PLAYING;
            case PAUSED:
                return State.PAUSED;
            default:
                return State.IDLE;
        }
    }

    // Used by the service, the controls and the player helpers.

    protected PlaybackEventListener createStateListener() {
        return new PlaybackStateNotifier();
    }

    protected synchronized PlaybackStateNotifier getStateNotifier() {
        if (stateNotifier == null) {
            stateNotifier = (PlaybackStateNotifier) createStateListener();
        }
        return stateNotifier;
    }

    protected ActionQueue getActionExecutor() {
        return actions;
    }

    public void attachUi(PlayerUi ui) {
        this.ui = ui;
        uiVisible = true;
        onUiAttached(ui);
    }

    public void detachUi() {
        ui = null;
        onUiDetached();
    }

    public void setUiVisible(boolean visible) {
        uiVisible = visible;
    }

    /**
     * Runs the action on the main thread with the attached screen, if one is attached then.
     */
    protected void withUi(Consumer<PlayerUi> action) {
        runOnMainThread(() -> {
            PlayerUi current = ui;
            if (current != null) {
                action.accept(current);
            }
        });
    }

    protected void forEachSource(Consumer action) {
        withUi(action::accept);
    }

    protected void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /** Runs now when on the main thread: destroy, which may follow at once, closes the promises. */
    protected void execute(Runnable action) {
        runOnMainThread(action);
    }

    protected PlaybackCallbacks getPlaybackCallbacks() {
        return service.getCallbacks();
    }

    protected AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    protected boolean isRemote() {
        return ChromecastService.getInstance(context).isCasting();
    }

    /**
     * A stream without a known length, as live channels are.
     */
    public boolean isLive() {
        return getStateStore().getDuration() <= 0;
    }

    protected boolean isArchive() {
        return isCatchup(getCatchupOptions());
    }

    /**
     * A saved file rather than a stream.
     */
    protected boolean isRecording() {
        ChannelItem channel = service.getChannel();
        String url = channel == null ? null : channel.getUrl();
        return url != null && (url.startsWith("file:") || url.startsWith("/"));
    }

    private CatchupOptions getCatchupOptions() {
        ChannelItem channel = service.getChannel();
        return channel == null ? null : channel.getCatchupOptions();
    }

    public boolean isCatchup(CatchupOptions options) {
        return options != null && options.isArchive();
    }

    public long getPosition() {
        return getStateStore().getPosition();
    }

    public long getDuration() {
        return getStateStore().getDuration();
    }

    public boolean isPlaying() {
        return getState() == State.PLAYING;
    }

    public void play() {
        resumeOnReturn = false;
        doPlay();
    }

    /**
     * A pause while no screen shows playback is undone when one shows it again.
     */
    public void pause() {
        if (!uiVisible && isPlaying()) {
            resumeOnReturn = true;
        }
        doPause();
    }

    public boolean shouldResume() {
        return resumeOnReturn;
    }

    public void resume() {
        resumeOnReturn = false;
        doPlay();
    }

    public void stop() {
        stopPlayback();
    }

    /**
     * Stops what this player plays and lets its engine go.
     */
    public void stopPlayback() {
        release(() -> {
        });
    }

    /**
     * Plays on with audio alone.
     */
    public void disableVideo() {
        service.setAudioOnly(true);
        detachVideo();
    }

    public void refresh() {
        if (ui != null && canShowVideo()) {
            service.setAudioOnly(false);
            attachVideo();
        }
    }

    public void updateVideoLayout(VideoGeometry size) {
        setGeometry(size);
    }

    /**
     * Audio tracks: switches from the selected one to another.
     */
    public Promise switchTrack(int selected, int track) {
        return selectAudioTrack(selected, track);
    }

    /**
     * Subtitle tracks: -1 as the type switches subtitles to the track.
     */
    public Promise setTrack(int trackType, int track) {
        return selectSubtitleTrack(trackType, track);
    }

    /**
     * Seeks the engine to seekTime, or, for a channel with an archive and a guide time in the
     * past, plays the archive from that time. Null when neither is possible.
     */
    public PlaybackPosition seek(long seekTime, long selectedTvgTimeMs) {
        CatchupOptions catchup = getCatchupOptions();
        if (catchup != null && catchup.getDays() > 0 && selectedTvgTimeMs > 0
                && selectedTvgTimeMs < System.currentTimeMillis() - 2000L) {
            service.playArchive(selectedTvgTimeMs);
            return new PlaybackPosition(0L, 0L, selectedTvgTimeMs);
        }
        StateStore store = getStateStore();
        if (!store.isSeekable()) {
            return null;
        }
        seekTo(seekTime);
        PlaybackPosition position = new PlaybackPosition(seekTime, store.getDuration(), seekTime);
        if (supportsPosition(position) && isPlaybackFinished(position)) {
            service.onPlaybackEnded();
        }
        return position;
    }
}
