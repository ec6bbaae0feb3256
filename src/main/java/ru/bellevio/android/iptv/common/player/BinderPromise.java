/*
 * A promise that is completed with whatever PlaybackServiceBinder.whenServiceAvailable hands to
 * complete. The request is made in the constructor, so creating the promise starts the wait.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;

import ru.bellevio.android.iptv.common.util.promise.Promise;
import ru.bellevio.android.iptv.common.util.promise.PromiseScheduler;
import ru.bellevio.android.iptv.common.util.promise.TaskExecutor;

/**
 * A promise of the playback service, completed once it is bound. Made on the main thread.
 */
final class BinderPromise extends Promise {

    BinderPromise(PromiseScheduler scheduler, TaskExecutor executor, Context context) {
        super(scheduler, executor);
        PlaybackServiceBinder.whenServiceAvailable(context, this::complete);
    }
}
