/*
 * Implements the task executor on an Android Looper. Each submit sends a message whose what is
 * this executor's id, and shutdown first sets a flag that refuses later submits, then clears the
 * queued messages with that id.
 */
package ru.bellevio.android.iptv.common.util.promise;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts tasks to a Looper as messages whose what is the scheduler id, so shutdown removes only
 * this scheduler's pending tasks.
 */
public class LooperExecutor implements TaskExecutor {

    private final Handler handler;
    private final int id;
    /**
     * Volatile, so a shutdown on one thread stops submits made from other threads.
     */
    private volatile boolean shutdown;

    public LooperExecutor(Looper looper, int id) {
        this.handler = new Handler(looper, RunnableMessageHandler.INSTANCE);
        this.id = id;
    }

    @Override
    public void submit(Runnable task) {
        if (!shutdown) {
            handler.sendMessage(handler.obtainMessage(id, task));
        }
    }

    @Override
    public void shutdown() {
        shutdown = true;
        handler.removeMessages(id);
    }
}
