/*
 * Forwards the channel playing on a Cast receiver to a consumer. When a Cast session connects, it
 * registers a metadata callback on that session's RemoteMediaClient and publishes the current
 * channel at once. Every metadata update publishes the channel again. The channel is looked up
 * through ChromecastService from the bound PlaybackService's current item. When the session ends,
 * or release() is called, the callback is removed and the consumer receives null. The listening
 * flag links connect and teardown, so the callback is registered at most once until the next
 * teardown.
 */
package ru.bellevio.android.iptv.common.chromecast;

import android.content.Context;

import androidx.core.util.Consumer;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import ru.bellevio.android.iptv.common.player.PlaybackService;
import ru.bellevio.android.iptv.common.player.PlaybackServiceBinder;
import ru.bellevio.android.iptv.common.player.media.ChannelEntry;

public class CastPlaybackBinder extends CastSessionListener {

    private final Context context;
    private final Consumer<ChannelEntry> consumer;
    /**
     * Keeps mediaCallback from being registered twice when sessions reconnect; reset when the
     * session ends, also when its client is gone, so the next session registers it again.
     */
    private boolean listening;
    private RemoteMediaClient.Callback mediaCallback = new RemoteMediaClient.Callback() {

        @Override
        public void onMetadataUpdated() {
            publishPlaybackState();
        }
    };

    CastPlaybackBinder(Context context, Consumer<ChannelEntry> consumer) {
        this.context = context;
        this.consumer = consumer;
    }

    @Override
    protected void onSessionConnected(Session session) {
        // The session comes from the shared CastContext, not from the argument. If there is no
        // session or no media client, it returns before registering and leaves listening false, so
        // a later connect can still register.
        CastSession castSession = getCastSession();
        if (castSession == null)
            return;

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null)
            return;

        if (!listening) {
            remoteMediaClient.registerCallback(mediaCallback);
            listening = true;
        }

        // Publishes right away so the consumer sees the current channel without waiting for the
        // first metadata change.
        publishPlaybackState();
    }

    /**
     * Does nothing while no PlaybackService is bound. Otherwise it hands the consumer the
     * channelItem that getCastInfo returns for the service's current playback item.
     */
    private void publishPlaybackState() {
        PlaybackService service = PlaybackServiceBinder.getService();
        if (service != null) {
            ChannelEntry channelItem = ChromecastService.getInstance(service)
                    .getCastInfo(service.getPlaybackItem()).channelItem;

            consumer.accept(channelItem);
        }
    }

    private CastSession getCastSession() {
        SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        return sessionManager != null ? sessionManager.getCurrentCastSession() : null;
    }

    /**
     * The early return means null is published only after a callback was actually registered. When
     * the session or client is already gone, the flag is still reset and null is still sent.
     */
    private void unregisterListener() {
        if (!listening) {
            return;
        }

        CastSession castSession = getCastSession();
        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.unregisterCallback(mediaCallback);
            }
        }
        listening = false;

        consumer.accept(null);
    }

    @Override
    protected void onSessionEnded() {
        unregisterListener();
    }

    /**
     * Tears down the same way as a session end, for owners that stop listening while a session is
     * still active.
     */
    public void release() {
        unregisterListener();
    }
}
