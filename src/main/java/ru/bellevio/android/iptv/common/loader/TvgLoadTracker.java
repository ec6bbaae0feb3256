/*
 * Tracks TVG load requests per key and logs their outcome to analytics. getInstance keeps one
 * tracker per key in a static map. onRequest records the request id and arms a timeout on a
 * main-thread handler. reportSuccess, onInterrupted for the same id and onException log an outcome
 * and then call reset, which clears the id and cancels the timeout. If the timeout fires first, it
 * logs tvg_failed with status not_started.
 */
package ru.bellevio.android.iptv.common.loader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.iptv.data.core.tvg.TvgUpdateInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ru.bellevio.android.iptv.common.analytics.Analytics;

public class TvgLoadTracker {

    /**
     * Only accessed inside the synchronized getInstance; a tracker stays in the map once created.
     */
    private static final Map<String, TvgLoadTracker> instances = new HashMap<>();

    private final Analytics analytics;
    private UUID requestId;
    final Handler handler;

    public synchronized static TvgLoadTracker getInstance(String key) {
        TvgLoadTracker result = instances.get(key);
        if (result == null) {
            result = new TvgLoadTracker(Analytics.getInstance());
            instances.put(key, result);
        }

        return result;
    }

    TvgLoadTracker(Analytics analytics) {
        this.analytics = analytics;
        // Bound to the main looper, so timeouts fire on the main thread whatever thread called
        // onRequest. Message what 1 is the timeout, and its obj carries the cause.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull final Message msg) {
               if (msg.what == 1) {
                   onTimeout(TvgLoadTracker.this, (TvgCause) msg.obj);
               }
               return true;
            }
        });
    }

    /**
     * The TVG request has been placed.
     */
    public void onRequest(@NonNull final UUID requestId, final TvgCause tvgCause) {
        // Export only first request.
        if (this.requestId == null) {
            Bundle bundle = new Bundle();
            bundle.putString("status", TvgStatus.requested.name());
            bundle.putString("cause", tvgCause.name());
            analytics.logEvent("tvg_request", bundle);
        }
        // Each request replaces the tracked id and restarts the timeout of 10 * 60 * 1000 =
        // 600,000 ms; a success, interruption or exception before then removes it.
        this.requestId = requestId;
        this.handler.removeMessages(1);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(1, tvgCause), 10 * 60 * 1000L);
    }

    /**
     * Success loading TVG log result.
     */
    public void reportSuccess() {
        Bundle bundle = new Bundle();
        bundle.putString("status", TvgStatus.success.name());
        analytics.logEvent("tvg_success", bundle);

        reset();
    }

    public void onInterrupted(@NonNull final UUID requestId, @Nullable final TvgUpdateInfo prevUpdate,
            final long currentTime) {
        // An interruption reported for any other request id is ignored.
        if (requestId.equals(this.requestId)) {
            sendFailed(prevUpdate, TvgStatus.interrupted, currentTime);
            reset();
        }
    }

    /**
     * Leaves requestId set, so a later onRequest logs no new tvg_request until reset is called.
     */
    static void onTimeout(final TvgLoadTracker tracker, final TvgCause tvgCause) {
        Bundle bundle = new Bundle();
        bundle.putString("status", TvgStatus.not_started.name());
        bundle.putString("cause", tvgCause.name());
        tracker.analytics.logEvent("tvg_failed", bundle);
    }

    /**
     * Unlike onInterrupted, it does not compare request ids.
     */
    public void onException(@NonNull final TvgUpdateInfo prevUpdate, final Exception e, final long currentTime) {
        sendFailed(prevUpdate, TvgStatus.exception, currentTime);
        reset();
    }

    private void sendFailed(final TvgUpdateInfo prevUpdate, final TvgStatus status, final long currentTime) {
        Bundle bundle = new Bundle();
        bundle.putString("status", status.name());

        // fromLastUpdateMs is currentTime minus the previous update time, e.g. 5,000,000 -
        // 2,000,000 = 3,000,000. It is omitted when there was no previous update.
        if (prevUpdate != null)
            bundle.putLong("fromLastUpdateMs", currentTime - prevUpdate.getUpdateTime());
        analytics.logEvent("tvg_failed", bundle);
    }

    /**
     * Ends tracking of the current request, with its timeout.
     */
    public void reset() {
        this.requestId = null;
        this.handler.removeMessages(1);
    }

    enum TvgStatus {
        requested,
        not_started,
        interrupted,
        exception,
        success
    }

    enum TvgCause {
        app_initialized_hack,
        update_playlist_success,
        updated_playlist_restore,
        manual,
        tvg_changed
    }
}
