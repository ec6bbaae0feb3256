/*
 * Declares the contract every promise executor keeps: submit queues a task, and shutdown drops the
 * pending ones.
 */
package ru.bellevio.android.iptv.common.util.promise;

/**
 * Where a promise runs its tasks: a worker thread or a Looper.
 */
public interface TaskExecutor {

    void submit(Runnable task);

    /**
     * Drops the tasks not yet started; later submits are ignored.
     */
    void shutdown();
}
