/*
 * The app's single entry point for casting. A per-application singleton wraps the Cast framework's
 * SessionManager, exposes the current session and its media client, and sends playback either to
 * the local engine or to the receiver. play records which channel went to the receiver, and
 * getCastInfo reports that channel only while media is loaded there. Session listeners, including
 * the CastPlaybackBinder from bindPlayback, are added and removed through the same manager, and
 * every call does nothing once the framework has failed to start.
 */
package ru.bellevio.android.iptv.common.chromecast;

import android.content.Context;
import android.net.Uri;

import androidx.core.util.Consumer;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import ru.bellevio.android.iptv.common.player.PlaybackCallbacks;
import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceBinder;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.media.ChannelEntry;

/**
 * The app's cast sessions over the Cast framework. Without Google Play services (as on many TV
 * boxes) the framework cannot start: then nothing is ever connected or cast, and playback stays
 * local.
 */
public class ChromecastService {

    /**
     * Where a player sends what it starts.
     */
    public interface PlaybackRoute {
        void play(Context context, ChannelEntry item, PlayerStartParams params, PlaybackCallbacks callbacks);
    }

    /**
     * Through the playback service's engine on this device.
     */
    public static final PlaybackRoute PLAYER_ROUTE = (context, item, params, callbacks) -> {
        // The engine is reached through the bound service; with no service bound, the start is
        // dropped and the callbacks hear nothing.
        PlaybackService service = PlaybackServiceBinder.getService();
        if (service != null) {
            service.player.start(params);
        }
    };

    /**
     * To the receiver of the cast session: its media client loads the channel's stream.
     */
    public static final PlaybackRoute REMOTE_ROUTE = (context, item, params, callbacks) -> {
        RemoteMediaClient client = getInstance(context).getRemoteMediaClient();
        // With no connected session or no item, nothing is loaded and no error is reported.
        if (client == null || item == null) {
            return;
        }
        ChannelItem channel = item.getChannel();
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, channel.getName());
        if (channel.getIconUrl() != null) {
            metadata.addImage(new WebImage(Uri.parse(channel.getIconUrl())));
        }
        // The content type is chosen from the URL alone: any ".m3u8" in it means HLS, and anything
        // else is sent as MPEG-TS.
        MediaInfo info = new MediaInfo.Builder(channel.getUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(channel.getUrl().contains(".m3u8") ? "application/x-mpegURL" : "video/mp2t")
                .setMetadata(metadata)
                .build();
        // The start position is passed to the load as its current time; a missing position starts
        // at zero.
        long position = params != null && params.position != null ? params.position : 0L;
        client.load(new MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(true)
                .setCurrentTime(position).build());
    };

    /**
     * What a channel is on the receiver: the cast item, null when it is not cast.
     */
    public static class CastInfo {
        public final ChannelEntry channelItem;

        CastInfo(ChannelEntry channelItem) {
            this.channelItem = channelItem;
        }
    }

    /**
     * A single instance, rebuilt whenever a caller's application context differs from the stored
     * one.
     */
    private static ChromecastService instance;

    private final Context context;
    private ChannelEntry castItem;
    /**
     * Once this is set, this instance never asks the framework again, so a failure to start is
     * remembered until a new instance is made.
     */
    private boolean unavailable;

    private ChromecastService(Context context) {
        this.context = context;
    }

    public static synchronized ChromecastService getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ChromecastService(app);
        }
        return instance;
    }

    /**
     * The framework's session manager; null when the framework cannot start here.
     */
    private SessionManager getSessionManager() {
        if (unavailable) {
            return null;
        }
        try {
            // getSharedInstance throws when the framework cannot start here; catching
            // RuntimeException turns that into a null manager for every caller.
            return CastContext.getSharedInstance(context).getSessionManager();
        } catch (RuntimeException e) {
            unavailable = true;
            return null;
        }
    }

    private CastSession getCastSession() {
        SessionManager manager = getSessionManager();
        return manager == null ? null : manager.getCurrentCastSession();
    }

    /**
     * The connected session's media client, or null.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        CastSession session = getCastSession();
        // A session that exists but is not yet connected gives null, so callers never load media
        // onto a half-open session.
        return session == null || !session.isConnected() ? null : session.getRemoteMediaClient();
    }

    public boolean isConnected() {
        CastSession session = getCastSession();
        return session != null && session.isConnected();
    }

    /**
     * A session is connected and its receiver has media loaded.
     */
    public boolean isCasting() {
        RemoteMediaClient client = getRemoteMediaClient();
        return client != null && client.hasMediaSession();
    }

    public void play(Context context, ChannelEntry channel, PlayerStartParams params, PlaybackRoute route,
                     PlaybackCallbacks callbacks) {
        // The route is compared by identity with REMOTE_ROUTE. Only that route records the item,
        // and any other route clears it, so after a return to local playback getCastInfo reports
        // nothing.
        castItem = route == REMOTE_ROUTE ? channel : null;
        route.play(context, channel, params, callbacks);
    }

    public CastInfo getCastInfo(ChannelEntry channel) {
        // castItem stays set after the receiver stops, so the live media-session check keeps a
        // stale item from being reported.
        return new CastInfo(isCasting() && castItem != null ? castItem : null);
    }

    /**
     * With notifyNow, a listener added while a session is connected hears of it at once.
     */
    public void addSessionListener(CastSessionListener listener, boolean notifyNow) {
        SessionManager manager = getSessionManager();
        if (manager == null) {
            return;
        }
        // The listener is registered before the current session is checked, so a session that
        // connects in between is not missed.
        manager.addSessionManagerListener(listener, Session.class);
        CastSession session = manager.getCurrentCastSession();
        if (notifyNow && session != null && session.isConnected()) {
            listener.onSessionConnected(session);
        }
    }

    public void removeSessionListener(CastSessionListener listener) {
        SessionManager manager = getSessionManager();
        if (manager != null) {
            manager.removeSessionManagerListener(listener, Session.class);
        }
    }

    /**
     * Hands the consumer the channel cast while a session is connected, and null when it ends.
     */
    public CastPlaybackBinder bindPlayback(Consumer<ChannelEntry> consumer) {
        CastPlaybackBinder binder = new CastPlaybackBinder(context, consumer);
        // Passing true gives a binder created during a connected session its onSessionConnected at
        // once, rather than at the next start.
        addSessionListener(binder, true);
        return binder;
    }

    public void unbindPlayback(CastPlaybackBinder binder) {
        // The listener is removed first, so no session event reaches the binder after it is
        // released.
        removeSessionListener(binder);
        binder.release();
    }
}
