/*
 * Shared helpers for the cast player classes. One main-looper Handler queues commands, and clear
 * cancels all of them that are still pending. resolved wraps a value in a completed Promise from a
 * shared scheduler.
 */
package ru.bellevio.android.iptv.common.chromecast.g;

import android.os.Handler;
import android.os.Looper;

import ru.bellevio.android.iptv.common.util.promise.Promise;
import ru.bellevio.android.iptv.common.util.promise.PromiseScheduler;

/**
 * Runs cast commands on the main thread, where the Cast framework wants them.
 */
final class MainThreadRunner {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final PromiseScheduler promises = PromiseScheduler.create();

    private MainThreadRunner() {
    }

    static void post(Runnable command) {
        handler.post(command);
    }

    /**
     * Drops the commands not run yet.
     */
    static void clear() {
        // A null token removes every callback and message on this handler, and the handler is
        // shared by all callers of post.
        handler.removeCallbacksAndMessages(null);
    }

    static Promise resolved(Object value) {
        return promises.completed(value);
    }
}
