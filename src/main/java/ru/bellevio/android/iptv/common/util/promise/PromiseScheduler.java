/*
 * Creates Promises bound to a worker executor and a main-looper executor, and keeps every
 * registered promise so close can cancel them. Each Promise registers itself in its constructor
 * and unregisters when it completes. supply and runAsync run work on the worker executor, submit
 * runs it on the main looper, and chain picks the executor of the calling thread. close cancels
 * all tracked promises, which makes their later complete and whenComplete calls do nothing, then
 * shuts down both executors.
 */
package ru.bellevio.android.iptv.common.util.promise;

import android.os.Looper;

import androidx.core.util.Supplier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PromiseScheduler {
    private static int nextId = 109238798;

    /**
     * Copy-on-write list, so close can iterate it while promises on other threads register or
     * unregister.
     */
    private List promises = new CopyOnWriteArrayList();


    final TaskExecutor workerExecutor;


    final TaskExecutor mainExecutor;

    
    public PromiseScheduler(TaskExecutor executor, int id) {
        workerExecutor = executor;
        // The main executor always targets the main looper, whatever the worker executor is, and
        // shares the scheduler's id.
        mainExecutor = new LooperExecutor(Looper.getMainLooper(), id);
    }
    
    public static PromiseScheduler create() {
        int id = nextId;
        // Each factory call hands out the next id, so schedulers created one after another get
        // consecutive ids.
        nextId += 1;
        return new PromiseScheduler(new BackgroundExecutor(), id);
    }

    public static PromiseScheduler createForLooper(Looper looper) {
        int id = nextId;
        nextId += 1;
        return new PromiseScheduler(new LooperExecutor(looper, id), id);
    }

    public TaskExecutor currentExecutor() {
        // A thread without a looper gets null from myLooper, so it falls through to the worker
        // executor.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return mainExecutor;
        } else {
            return workerExecutor;
        }
    }
        
    public Promise supply(Supplier supplier) {
        Promise promise = new Promise(this, workerExecutor);
        promise.submit(new SupplyThenComplete(supplier, promise));
        return promise;
    }

    public Promise runAsync(Runnable task) {
        Promise promise = new Promise(this, workerExecutor);
        promise.submit(new RunThenComplete(task, promise));
        return promise;
    }
        
    public void close() {
        for (Promise promise : ((List<Promise>) promises)) {
            promise.cancel();
        }
        promises.clear();
        this.mainExecutor.shutdown();
        this.workerExecutor.shutdown();
    }

    public Promise completed(Object value) {
        final Promise promise = new Promise(this, workerExecutor);
        // setValue stores the value without notifying anyone, and later whenComplete calls see it
        // at once because the value is non-null.
        promise.setValue(value);
        return promise;
    }
    
    void register(Promise promise) {
        promises.add(promise);
    }

    public Promise chain(Promise srcPromise) {
        // ChainCompletion runs on the caller's executor, so target's subscription to srcPromise
        // happens on the same kind of thread that asked for it.
        final Promise promise = new Promise(this, currentExecutor());
        promise.submit(new ChainCompletion(srcPromise, promise));
        return promise;
    }
    
    /**
     * Runs task on the main looper and completes with SIGNAL.
     */
    public Promise submit(Runnable task) {
        final Promise promise = new Promise(this, mainExecutor);
        promise.submit(new RunThenComplete(task, promise));
        return promise;
    }
    
    void unregister(Promise promise) {
        promises.remove(promise);
    }
}
