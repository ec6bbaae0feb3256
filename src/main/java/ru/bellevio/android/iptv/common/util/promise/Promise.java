package ru.bellevio.android.iptv.common.util.promise;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;
import androidx.core.util.Predicate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A value that may not exist yet, but will exist in the future.
 * Consumers are notified of the value without blocking.
 */
public class Promise {

    /**
     * A non-null result for tasks that produce nothing, so whenComplete treats the promise as
     * done.
     */
    final static Object SIGNAL = new Object();
    
    private final PromiseScheduler scheduler;
    /**
     * A null value means not completed, so completing with null leaves later consumers waiting.
     */
    private final AtomicReference value = new AtomicReference();
    private final List consumers = new CopyOnWriteArrayList();
    private final AtomicBoolean cancelled = new AtomicBoolean();
    
    private final TaskExecutor executor;

    /**
     * Every promise registers itself, and complete() unregisters it.
     */
    protected Promise(PromiseScheduler scheduler, TaskExecutor executor) {
        super();
        this.scheduler = scheduler;
        this.executor = executor;
        scheduler.register(this);
    }

    /**
     * Cancel this promise
     */
    void cancel() {
        this.cancelled.set(true);
    }
    
    /**
     * Set this Promise to a completed value without notifying consumers
     */
    void setValue(Object value) {
        this.value.set(value);
    }
    
    /**
     * Ignored once cancelled. Consumers run synchronously on the calling thread, and the list is
     * not cleared, so a second complete notifies them again.
     */
    protected void complete(Object value) {
        if (this.cancelled.get()) {
            return;
        }
        // The same lock guards whenComplete's check, so each consumer either sees the value there
        // or is already listed before the loop runs, and is called once.
        synchronized (this) {
            this.value.set(value);
        }
        for (Consumer consumer: ((List<Consumer>) consumers)) {
            consumer.accept(value);
        }

        scheduler.unregister(this);
    }

    /**
     * Adds a consumer that is called with the value once this promise completes,
     * or at once if it has already completed. Does nothing if cancelled.
     */
    void whenComplete(Consumer consumer) {
        if (this.cancelled.get()) {
            return;
        }
        synchronized (this) {
            Object v = this.value.get();
            if (v != null) {
                consumer.accept(v);
            } else {
                this.consumers.add(consumer);
            }
        }
    }
    
    void submit(Runnable r) {
        this.executor.submit(r);
    }
    
    /**
     * The derived promise shares this scheduler and executor. function runs on the thread that
     * completes this promise.
     */
    public Promise map(Function function) {
        final Promise promise = new Promise(scheduler, executor);
        this.whenComplete(new MapAndComplete(function, promise));
        return promise;
    }
    
    public Promise filter(Predicate predicate) {
        final Promise filtered = new Promise(scheduler, executor);
        this.whenComplete(new FilterForward(predicate, filtered));
        return filtered;
    }
    
    /**
     * function's Promise must yield a Boolean. The result completes with this promise's value when
     * true.
     */
    public Promise flatMap(Function function) {
        final Promise promise = new Promise(scheduler, executor);
        this.whenComplete(new FlatMapForward(function, promise));
        return promise;
    }
    /**
     * The result completes with the value of the Promise that function returns.
     */
    public Promise flatMapDirect(Function function) {
        final Promise promise = new Promise(scheduler, executor);
        this.whenComplete(new MapFlatForward(function, promise));
        return promise;
    }
    
    /**
     * consumer runs on the worker executor. The result then completes with the same value.
     */
    public Promise thenAccept(Consumer consumer) {
        final Promise promise = new Promise(scheduler, scheduler.workerExecutor);
        this.whenComplete(value -> acceptThenComplete(promise, consumer, value));
        return promise;
    }

    
    /**
     * consumer runs on the main looper. The result then completes with the same value.
     */
    public Promise thenAcceptOnMain(Consumer consumer) {
        final Promise promise = new Promise(scheduler, scheduler.mainExecutor);
        this.whenComplete(value -> acceptThenComplete(promise, consumer, value));
        return promise;
    }

    static void acceptThenComplete(Promise promise, Consumer consumer, Object value) {
        promise.executor.submit(new AcceptThenComplete(consumer, value, promise));
    }

    /**
     * task runs on the main looper and ignores the value, which passes through unchanged.
     */
    public Promise thenRunOnMain(Runnable task) {
        final Promise promise = new Promise(scheduler, scheduler.mainExecutor);
        this.whenComplete(value -> runThenCompleteWith(promise, task, value));
        return promise;
    }

    static void runThenCompleteWith(Promise promise, Runnable task, Object value) {
        promise.executor.submit(new RunThenCompleteWith(task, promise, value));
    }
}
