/*
 * Serialises tasks onto one daemon worker thread through a single-thread pool with an unbounded
 * queue.
 */
package ru.bellevio.android.iptv.common.util.promise;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one at a time, in submission order, on its own worker thread.
 */
public class BackgroundExecutor implements TaskExecutor {

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), task -> {
                Thread thread = new Thread(task, "PromiseWorker");
                thread.setDaemon(true);
                return thread;
            });

    @Override
    public void submit(Runnable task) {
        // After shutdown, new tasks are dropped silently instead of being rejected with an
        // exception.
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    @Override
    public void shutdown() {
        // Clearing the queue first discards waiting tasks; a task already running finishes,
        // because shutdown does not interrupt it.
        executor.getQueue().clear();
        executor.shutdown();
    }
}
