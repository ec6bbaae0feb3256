/*
 * Checks Promise chains built by a PromiseScheduler. map, filter and flatMap transform or stop
 * values, thenAcceptOnMain delivers on the main looper, completed holds a value ready for later
 * consumers, and close drops results still pending. Each test gets a new scheduler, which is
 * closed after it; closeCancelsPendingPromises closes it once more before that.
 */
package ru.bellevio.android.iptv.common.util.promise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ru.bellevio.android.iptv.common.loader.DataTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PromiseTest {

    private final PromiseScheduler scheduler = PromiseScheduler.create();

    @After
    public void close() {
        scheduler.close();
    }

    @Test
    public void chainDeliversOnMainLooper() {
        AtomicReference<Object> value = new AtomicReference<>();
        AtomicReference<Object> thread = new AtomicReference<>();
        // 20 + 1 = 21 passes the filter, so 21 reaches the consumer.
        scheduler.supply(() -> 20)
                .map(v -> (Integer) v + 1)
                .filter(v -> (Integer) v > 0)
                .thenAcceptOnMain(v -> {
                    thread.set(Thread.currentThread());
                    value.set(v);
                });
        DataTestSupport.await(() -> value.get() != null);
        assertEquals(21, value.get());
        // The consumer must run on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void falseFilterOrFlatMapStopsChain() throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        AtomicReference<Object> reached = new AtomicReference<>();
        Promise source = scheduler.supply(() -> 5);
        // A false filter, or a flatMap to FALSE, must stop its branch, leaving reached null.
        source.filter(v -> false).map(v -> { reached.set(v); return v; });
        source.flatMap(v -> scheduler.completed(Boolean.FALSE)).map(v -> { reached.set(v); return v; });
        // Both branches registered before these, so their consumers have run when these do.
        source.filter(v -> true).map(v -> { done.countDown(); return v; });
        source.flatMap(v -> scheduler.completed(Boolean.TRUE)).map(v -> { done.countDown(); return v; });
        done.await(5, TimeUnit.SECONDS);
        assertNull(reached.get());

        AtomicReference<Object> passed = new AtomicReference<>();
        // flatMap to TRUE passes on the original value, not TRUE. On completed promises the chain
        // runs at once, so passed is set before the assert with no wait.
        scheduler.completed("kept").flatMap(v -> scheduler.completed(Boolean.TRUE))
                .whenComplete(passed::set);
        assertEquals("kept", passed.get());
    }

    @Test
    public void closeCancelsPendingPromises() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicReference<Object> notified = new AtomicReference<>();
        Promise pending = scheduler.supply(() -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            return "late";
        });
        // The consumer is registered before close, and the supplier can only return after close,
        // once release is counted down.
        pending.whenComplete(notified::set);
        scheduler.close();
        release.countDown();
        // Gives a late delivery 200 ms to arrive, so a null afterwards shows that none came.
        Thread.sleep(200);
        assertNull(notified.get());
    }

    @Test
    public void completedValueReachesLaterConsumers() {
        Promise promise = scheduler.completed("stored");
        AtomicReference<Object> first = new AtomicReference<>();
        AtomicReference<Object> second = new AtomicReference<>();
        // Both consumers run at once on a completed promise, which is why the asserts need no
        // wait.
        promise.whenComplete(first::set);
        promise.map(v -> v + "!").whenComplete(second::set);
        assertEquals("stored", first.get());
        assertEquals("stored!", second.get());
    }
}
