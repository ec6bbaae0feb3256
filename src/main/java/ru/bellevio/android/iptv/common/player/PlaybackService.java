/*
 * Coordinates one PlayerController at a time with the player screen, the notification and app-wide
 * LiveData. play records the channel and its start params, publishes the entry and the current
 * programme, and installs a fresh per-channel observer. It then announces CHANNEL_CHANGED and only
 * after that starts the engine. Engine events arrive through ChannelObserver and
 * PlayerErrorHandler and are applied on the main thread through runOnMain. applyState folds each
 * PlaybackState into a PlaybackStates value, tells listeners when it changes and always asks the
 * notifier to refresh. A Cast session swaps the engine through switchPlayer, which tears down the
 * old player and replays the pending or current item on the new one.
 */
package ru.bellevio.android.iptv.common.player;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.iptv.data.core.query.QueryBuilder;
import ru.bellevio.android.iptv.common.AppContainer;
import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.chromecast.CastSessionListener;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.chromecast.g.ChromecastPlayer;
import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.data.PlaybackStates;
import ru.bellevio.android.iptv.common.loader.ImportService;
import ru.bellevio.android.iptv.common.loader.WorkInfos;
import ru.bellevio.android.iptv.common.player.callbacks.ActivityIndexConsumer;
import ru.bellevio.android.iptv.common.player.command.PlayCommand;
import ru.bellevio.android.iptv.common.player.libvlc.RendererManager;
import ru.bellevio.android.iptv.common.player.libvlc.VlcPlayer;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.media.ChannelEntry;
import ru.bellevio.android.iptv.common.player.media.PlaybackEntry;
import ru.bellevio.android.iptv.common.player.media.PlayerConfig;
import ru.bellevio.android.iptv.common.player.state.PlaybackEvent;
import ru.bellevio.android.iptv.common.player.state.PlaybackEventListener;
import ru.bellevio.android.iptv.common.player.tvg.ChannelCurrentProgram;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsAdapter;
import ru.net.tritel.tv.R;
import tvguide.epg.data.model.Program;

/**
 * Plays channels for the player screen and in the background: a bound and started service that
 * owns the player, its notification and the state its listeners see.
 */
public class PlaybackService extends Service {

    /**
     * The notification's buttons, sent as the intent's action.
     */
    public enum Action {PLAY, PAUSE, STOP, PREV, NEXT}

    /**
     * Returned from onBind, so clients bound in the same process get this service instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    /**
     * Takes state changes from the players and the player screens' life cycle.
     */
    public static class Callbacks implements PlaybackCallbacks {
        public final PlaybackService service;

        Callbacks(PlaybackService service) {
            this.service = service;
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            // Players may report from other threads, so the state is applied on the main thread
            // through the current player.
            service.runOnMain(() -> service.applyState(state));
        }

        public void onUiStarted(PlayerEventSource source) {
            service.player.setUiVisible(true);
            new PlaybackRefreshConsumer(this).accept(source);
        }

        public void onUiResumed(PlayerEventSource source) {
            service.player.setUiVisible(true);
            // Background playback is cleared here and in play; onUiStopped and onUiDestroyed hand
            // its value to the player.
            service.backgroundPlayback.set(false);
            new PlaybackResumeConsumer(this).accept(service.player);
        }

        public void onUiPaused(PlayerEventSource source) {
            service.player.setUiVisible(false);
            new ServiceMaybeHideConsumer(this, source).accept(service.player);
        }

        public void onUiStopped(PlayerEventSource source) {
            // The consumer runs before the player is told, so whatever backgroundPlayback it
            // leaves is what onUiStopped receives.
            new BackgroundPlaybackConsumer(this, source).accept(service.player);
            service.player.onUiStopped(service.backgroundPlayback.get(), source.isFinishing());
        }

        public void onUiDestroyed(PlayerEventSource source) {
            service.player.onUiDestroyed(service.backgroundPlayback.get(), source.isFinishing());
        }
    }

    /**
     * Follows the engine of the channel being played and turns its events into the service's
     * state; a new channel gets a new observer, so a replaced one's late events are dropped.
     */
    public static class ChannelChangeHandler {
        public final PlaybackService service;
        /**
         * The only observer whose events count; replaced on every channel change and set to null
         * by detach.
         */
        private ChannelObserver current;

        ChannelChangeHandler(PlaybackService service) {
            this.service = service;
        }

        void onChannelChanged() {
            // Uses the notifier of the player current at call time, so after switchPlayer the new
            // observer listens to the new engine.
            PlaybackStateNotifier notifier = service.player.getStateNotifier();
            if (current != null) {
                notifier.removeListener(current);
            }
            current = new ChannelObserver(this);
            notifier.addListener(current);
        }

        /**
         * Takes the player as an argument because switchPlayer calls it before service.player is
         * replaced.
         */
        void detach(PlayerController player) {
            if (current != null) {
                player.getStateNotifier().removeListener(current);
                current = null;
            }
        }

        public class ChannelObserver implements PlaybackEventListener {
            public final ChannelChangeHandler changeHandler;

            ChannelObserver(ChannelChangeHandler changeHandler) {
                this.changeHandler = changeHandler;
            }

            @Override
            public void onPlaybackEvent(PlaybackEvent event) {
                // Compares by identity with the handler's current observer; after detach, current
                // is null, so every old observer returns here.
                if (changeHandler.current != this) {
                    return;
                }
                // Mapped against the state at the time of the event; the result is applied later,
                // on the main thread.
                PlaybackState state = toState(event, changeHandler.service.getPlaybackState());
                if (state != null) {
                    changeHandler.service.runOnMain(new PlaybackStateRunnable(this, state));
                }
            }
        }

        /**
         * The service's state for an engine event, or null when it does not change it; while the
         * screen is hidden, the engine's pause and stop change nothing.
         */
        static PlaybackState toState(PlaybackEvent event, PlaybackState current) {
            switch (event) {
                case Opening:
                    return PlaybackState.LOADING;
                case Buffering:
                    // Buffering counts only while playing: buffering during LOADING returns null,
                    // and the state stays LOADING.
                    return current == PlaybackState.PLAYING ? PlaybackState.BUFFERING : null;
                case Playing:
                // The engine's video-output event is treated like Playing.
                case Vout:
                    return PlaybackState.PLAYING;
                case Paused:
                    return current == PlaybackState.HIDDEN ? null : PlaybackState.PAUSED;
                case Stopped:
                    return current == PlaybackState.HIDDEN ? null : PlaybackState.STOPPED;
                case EndReached:
                    return PlaybackState.ENDED;
                case Error:
                    return PlaybackState.ERROR;
                default:
                    // Any other engine event leaves the service state as it is.
                    return null;
            }
        }
    }

    /**
     * Tells the user why playback failed: a decoder failure after the picture came is shown as a
     * toast and the channel is played again with software decoding; a failure before is shown on
     * the player screen.
     */
    public static class PlayerErrorHandler implements PlaybackEventListener {
        public final PlaybackService service;
        private final ToastErrorHolder toasts = new ToastErrorHolder(this);
        /**
         * Set by a Playing event and cleared by onChannelChanged; decides between retrying with
         * software decoding and showing the error.
         */
        private boolean played;

        PlayerErrorHandler(PlaybackService service) {
            this.service = service;
        }

        void onChannelChanged() {
            played = false;
        }

        @Override
        public void onPlaybackEvent(PlaybackEvent event) {
            if (event == PlaybackEvent.Playing) {
                played = true;
            } else if (event == PlaybackEvent.Error) {
                // Only errors do work, and that work runs on the main thread; Playing just sets
                // the flag.
                service.runOnMain(this::onError);
            }
        }

        private void onError() {
            ChannelItem channel = service.getChannel();
            if (channel == null) {
                // An error that arrives after shutdown has cleared the item has no channel to
                // retry and is dropped.
                return;
            }
            PlayerConfig config = channel.getPlayerConfig();
            // A software config never retries, so the replay started here cannot loop: a later
            // error on it falls to the else branch.
            if (played && config.getDecoderType(false) != PlayerConfig.DecoderType.SOFTWARE) {
                service.player.forEachSource(new HwDecoderErrorConsumer(toasts));
                // Keeps the scale mode and zoom, changes only the decoder, and reuses the current
                // start params, so the replay starts where the failed attempt was told to start.
                service.play(channel.setPlayerConfig(new PlayerConfig(config.getScaleMode(),
                        config.getZoomPercent(), PlayerConfig.DecoderType.SOFTWARE)), service.getStartParams());
            } else {
                toasts.showError(service.getString(R.string.playback_error));
            }
        }

        public class ToastErrorHolder {
            public final PlayerErrorHandler errorHandler;

            ToastErrorHolder(PlayerErrorHandler errorHandler) {
                this.errorHandler = errorHandler;
            }

            void showError(String message) {
                VideoActivity activity = errorHandler.service.activity;
                // The message goes to the attached player screen if there is one; otherwise a long
                // system toast is shown.
                if (activity != null) {
                    activity.showMessage(message, 5000, 18, VideoActivity.MessageLevel.ERROR);
                } else {
                    android.widget.Toast.makeText(errorHandler.service, message, android.widget.Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Replaced by switchPlayer when a Cast session starts or ends; callers should not keep a
     * reference across that.
     */
    public PlayerController player;
    /**
     * Whether playback goes on without a screen; cleared by play and onUiResumed, read when the
     * screen stops or is destroyed.
     */
    public final AtomicBoolean backgroundPlayback = new AtomicBoolean();
    public PlaybackNotifier notifier;
    public boolean skipPause;

    private final LocalBinder binder = new LocalBinder();
    /**
     * Copy-on-write, so a listener may add or remove itself while a notification loop is
     * iterating.
     */
    private final List<PlaybackCallbacks> listeners = new CopyOnWriteArrayList<>();
    private final Callbacks callbacks = new Callbacks(this);
    private final ChannelChangeHandler channelChangeHandler = new ChannelChangeHandler(this);
    private final PlayerErrorHandler errorHandler = new PlayerErrorHandler(this);
    /**
     * Connecting to a Cast session moves playback to a ChromecastPlayer, and ending it moves
     * playback back to a VlcPlayer; switchPlayer replays the item in both cases.
     */
    private final CastSessionListener castListener = new CastSessionListener() {
        @Override
        protected void onSessionConnected(com.google.android.gms.cast.framework.Session session) {
            switchPlayer(new ChromecastPlayer(PlaybackService.this, ChromecastService.REMOTE_ROUTE));
        }

        @Override
        protected void onSessionEnded() {
            switchPlayer(new VlcPlayer(PlaybackService.this));
        }
    };

    /**
     * While guides are fetched listeners hear GUIDE_UPDATING, and GUIDE_UPDATED when they are
     * stored, with the playing channel's programme read again; the service's state stays.
     */
    private final Observer<WorkInfos> guideObserver = new Observer<WorkInfos>() {
        // The last phase reported; repeated infos in the same phase return early, so listeners
        // hear each transition once.
        private boolean updating;

        @Override
        public void onChanged(WorkInfos infos) {
            if (infos.isUpdating() == updating) {
                return;
            }
            updating = !updating;
            ChannelItem channel = getChannel();
            // The programme is read again only when an update finishes, not when it starts.
            if (!updating && channel != null) {
                publishCurrentProgram(channel);
            }
            for (PlaybackCallbacks listener : listeners) {
                // Sent straight to listeners, bypassing applyState, so neither the state value nor
                // the notification is touched.
                listener.onPlaybackStateChanged(updating ? PlaybackState.GUIDE_UPDATING : PlaybackState.GUIDE_UPDATED);
            }
        }
    };
    /**
     * Obtained on the first play and observed until onDestroy.
     */
    private LiveData<WorkInfos> guideWork;

    /**
     * The channel being played; null before the first play and after shutdown.
     */
    private ChannelEntry playbackItem;
    /**
     * Consumed by the next switchPlayer, where it takes precedence over playbackItem.
     */
    private ChannelEntry pendingItem;
    private PlayerStartParams startParams;
    private PlaybackStates state = PlaybackStates.IDLE;
    private boolean audioOnly;
    /**
     * At most one screen; the player's UI is attached to it and reattached after a player switch.
     */
    private VideoActivity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new PlaybackNotifier(this);
        player = new VlcPlayer(this);
        player.onStart();
        // The error handler is registered once per player, not per channel; switchPlayer moves it
        // to the new player.
        player.getStateNotifier().addListener(errorHandler);
        ChromecastService.getInstance(this).addSessionListener(castListener, true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // The action must be one of the Action names; valueOf throws IllegalArgumentException for
        // any other string.
        if (action != null) {
            onAction(Action.valueOf(action));
        }
        // The system does not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    void onAction(Action action) {
        switch (action) {
            case PLAY:
                player.play();
                break;
            case PAUSE:
                player.pause();
                break;
            case STOP:
                stopPlayback();
                break;
            case PREV:
                playPrevious();
                break;
            case NEXT:
                playNext();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the player is destroyed, so teardown does not start a
        // player switch or a guide update.
        ChromecastService.getInstance(this).removeSessionListener(castListener);
        if (guideWork != null) {
            guideWork.removeObserver(guideObserver);
        }
        notifier.cancelIconTask();
        player.onStop();
        player.destroy();
        super.onDestroy();
    }

    void runOnMain(Runnable action) {
        // Delegates to the current player's own main-thread runner.
        player.runOnMainThread(action);
    }

    // Playing

    /**
     * Plays the channel from the start params (null for the live edge).
     */
    public void play(ChannelItem channel, PlayerStartParams params) {
        // The guide observer is registered once, on the first play.
        if (guideWork == null) {
            guideWork = ImportService.getInstance(this).getTvgWorkInfos();
            guideWork.observeForever(guideObserver);
        }
        playbackItem = new ChannelEntry(channel);
        // Null params mean starting from the channel's stored position with no onStarted callback.
        startParams = params != null ? params : new PlayerStartParams(channel.getPosition(), null);
        backgroundPlayback.set(false);
        // Starting the service keeps it alive after clients unbind, until shutdown calls stopSelf.
        startService(new Intent(this, PlaybackService.class));
        AppContainer.getInstance().getPlaybackEntry().setValue(new PlaybackEntry(channel));
        publishCurrentProgram(channel);
        // The new observer is installed before CHANNEL_CHANGED is announced and before the engine
        // starts, so no engine event for this channel reaches a stale observer.
        channelChangeHandler.onChannelChanged();
        errorHandler.onChannelChanged();
        applyState(PlaybackState.CHANNEL_CHANGED);
        player.startPlayback(startParams);
    }

    /**
     * Plays the current channel's archive from the time, with the guide's programme at it.
     */
    public void playArchive(long timeMs) {
        ChannelItem channel = getChannel();
        CatchupOptions options = channel == null ? null : channel.getCatchupOptions();
        if (options == null) {
            return;
        }
        // Relies on publishCurrentProgram having stored a ChannelCurrentProgram; with nothing
        // published, the archive plays with no programme.
        ChannelCurrentProgram program = (ChannelCurrentProgram) AppContainer.getInstance().getCurrentProgram().getValue();
        Program at = program == null ? null : program.seekCurrentProgram(timeMs).getProgram();
        // Copies type, source, days and offset, and adds the current wall-clock time, the
        // requested time and the programme found there.
        play(channel.withCatchupOptions(new CatchupOptions(options.getType(), options.getSource(),
                options.getDays(), options.getOffset(), System.currentTimeMillis(), timeMs, at)), null);
    }

    public void playNext() {
        playSibling(1);
    }

    public void playPrevious() {
        playSibling(-1);
    }

    /**
     * Plays the channel that many places away in the list the current one was picked from,
     * wrapping at the ends.
     */
    private void playSibling(int step) {
        ChannelItem channel = getChannel();
        if (channel == null) {
            return;
        }
        // Builds the same query the channel list uses, so the order matches the list the channel
        // was picked from.
        ChannelsAdapter adapter = new ChannelsAdapter(this, false,
                ChannelInfoHolder.of(channel.getListType(), channel.getListValue()), false);
        QueryBuilder query = adapter.buildQuery(channel.getPlaylistId(), channel.getListType(),
                channel.getListValue(), null, null);
        try (Cursor cursor = getContentResolver().query(IptvUris.get().channelsUri(), null,
                query.getSelection(), query.getSelectionArgs(), query.getSortOrder())) {
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            adapter.bindColumns(cursor);
            // If the channel is no longer in the list, index stays 0, so NEXT plays the second row
            // and PREV the last.
            int index = 0;
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                if (cursor.getLong(idColumn) == channel.getId()) {
                    index = cursor.getPosition();
                    break;
                }
            }
            int count = cursor.getCount();
            // The double modulo keeps the result in range for negative steps: with 5 rows, index 0
            // and step -1 give ((-1 % 5) + 5) % 5 = 4, and index 4 and step 1 give 0.
            int next = ((index + step) % count + count) % count;
            cursor.moveToPosition(next);
            play(adapter.createChannelItem(channel.getListType(), channel.getListValue(), cursor), null);
            // Each attached source is told the new row index after play has switched the channel.
            player.forEachSource(new ActivityIndexConsumer(next));
        }
    }

    public void stopPlayback() {
        player.stopPlayback();
        applyState(PlaybackState.STOPPED);
    }

    /**
     * Stops playing and lets the service go.
     */
    public void shutdown() {
        stopPlayback();
        // Once the item is cleared, getChannel returns null and isPlaybackActive returns false.
        playbackItem = null;
        AppContainer.getInstance().getPlaybackEntry().setValue(null);
        // Passing true also removes the notification.
        stopForeground(true);
        stopSelf();
    }

    private void publishCurrentProgram(ChannelItem channel) {
        CurrentProgram program = CurrentProgram.create(this, channel);
        AppContainer.getInstance().getCurrentProgram().setValue(
                new ChannelCurrentProgram(new PlayCommand(channel), program));
    }

    void switchPlayer(PlayerController next) {
        PlayerController previous = player;
        // The old engine's listeners are removed before it stops, so its final events cannot
        // change the state or start a retry.
        channelChangeHandler.detach(previous);
        previous.getStateNotifier().removeListener(errorHandler);
        previous.stopPlayback();
        previous.onStop();
        previous.destroy();
        player = next;
        player.onStart();
        player.getStateNotifier().addListener(errorHandler);
        if (activity != null) {
            player.attachUi(activity);
        }
        // A pending item wins over the current one and is cleared either way; play then reinstalls
        // the channel observer on the new player.
        ChannelEntry item = pendingItem != null ? pendingItem : playbackItem;
        pendingItem = null;
        if (item != null) {
            play(item.getChannel(), startParams);
        }
    }

    // The player screen

    public void attachActivity(VideoActivity activity) {
        this.activity = activity;
        addListener(activity);
        player.attachUi(activity);
        PlayerConfig.DecoderType decoderType = player.getDecoderType();
        if (decoderType != null) {
            // Skipped when the player cannot report its decoder type yet.
            new DecoderTypeConsumer(decoderType).accept(activity);
        }
    }

    public void detachActivity(VideoActivity activity) {
        removeListener(activity);
        // Only the attached screen detaches the UI; a stale screen's detach just removes its
        // listener.
        if (this.activity == activity) {
            this.activity = null;
            player.detachUi();
        }
    }

    public void addListener(PlaybackCallbacks listener) {
        // The contains check keeps a listener from being added twice and receiving each state
        // twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackCallbacks listener) {
        listeners.remove(listener);
    }

    /**
     * The player screen went while playback may not go on: the engine stops; the pause that came
     * first resumes the channel when the screen comes back.
     */
    public void onPlayerHidden() {
        player.stopPlayback();
        // HIDDEN is recorded with casting false, without asking ChromecastService.
        applyState(PlaybackState.HIDDEN, false);
    }

    public void onPlaybackEnded() {
        applyState(PlaybackState.ENDED);
    }

    public void onRestart() {
        // Recorded with casting false, like HIDDEN.
        applyState(PlaybackState.RESTARTING, false);
    }

    /**
     * An archive stopped in the background goes on from where it was.
     */
    public void onPlayerStopped() {
        Runnable onStarted = startParams == null ? null : startParams.onStarted;
        // Records the engine's current position and keeps any onStarted callback from the previous
        // params.
        startParams = new PlayerStartParams(player.getPosition(), onStarted);
    }

    public void setPendingItem(ChannelEntry item) {
        pendingItem = item;
    }

    // State

    public PlaybackStates getCurrentState() {
        return state;
    }

    private void applyState(PlaybackState next) {
        // Whether a cast is active is read from ChromecastService on every change.
        applyState(next, ChromecastService.getInstance(this).isCasting());
    }

    private void applyState(PlaybackState next, boolean casting) {
        // Each change is timestamped with the current wall-clock time.
        applyState(PlaybackStates.create(state, next, System.currentTimeMillis(), casting));
    }

    /**
     * Listeners hear of a state only when it differs from the one before, and of every change of
     * channel (two may come before the engine reports anything).
     */
    public void applyState(PlaybackStates newState) {
        state = newState;
        // CHANNEL_CHANGED is passed on even when isChanged is false, so two channel changes in a
        // row both reach the listeners.
        if (newState.isChanged() || newState.getState() == PlaybackState.CHANNEL_CHANGED) {
            for (PlaybackCallbacks listener : listeners) {
                listener.onPlaybackStateChanged(newState.getState());
            }
        }
        // A notification refresh is requested on every apply, even when listeners were not told.
        notifier.requestNotificationUpdate();
    }

    public PlaybackState getPlaybackState() {
        return state.getState();
    }

    public Callbacks getCallbacks() {
        return callbacks;
    }

    public ChannelEntry getPlaybackItem() {
        return playbackItem;
    }

    public ChannelItem getChannel() {
        return playbackItem == null ? null : playbackItem.getChannel();
    }

    public PlayerStartParams getStartParams() {
        return startParams;
    }

    public PlayCommand getPlayCommand() {
        return playbackItem == null ? null : new PlayCommand(playbackItem.getChannel());
    }

    public PlayerController getPlayerController() {
        return player;
    }

    public PlayerController getVolumeController() {
        // Volume goes through the same controller as playback, so it follows the player across
        // Cast switches.
        return player;
    }

    public boolean isPlaybackActive() {
        // True only with an item loaded and a state that reports itself active.
        return playbackItem != null && state.getState().isActive();
    }

    /**
     * The engine sends the stream on to a renderer, converting it.
     */
    public boolean isTranscoding() {
        return isPlaybackActive() && RendererManager.getInstance().getRenderer() != null;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }
}
