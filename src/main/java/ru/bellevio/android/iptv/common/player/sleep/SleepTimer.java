/*
 * Holds a single shared timer that exits the app. start schedules AppExitTask on a one-thread
 * executor and starts a Handler loop that runs every tick listener once a second while the
 * scheduled delay is still positive. cancel stops both the scheduled exit and the loop. The
 * Handler binds to the looper of whichever thread first loads this class, and the listeners run
 * there.
 */
package ru.bellevio.android.iptv.common.player.sleep;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SleepTimer {

    public static SleepTimer instance = new SleepTimer();
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private ScheduledFuture future;
    private final Runnable exitTask = new AppExitTask(this);
    private final List listeners = new ArrayList<>();
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // tick returning true schedules the next message in one second. False ends the loop
            // until start sends a new message.
            if (SleepTimer.tick(SleepTimer.this)) {
                SleepTimer.this.handler.sendEmptyMessageDelayed(0, 1000L);
            }
            return true;
        }
    });

    static boolean tick(SleepTimer timer) {
        boolean keepTicking = false;
        // With no future, or once its delay has reached 0, listeners are not run and the loop
        // stops. Listeners run over a copy, so one may remove itself without breaking iteration.
        if (!(timer.future == null || timer.future.getDelay(TimeUnit.MILLISECONDS) <= 0L)) {
            List<?> snapshot = new ArrayList<>(timer.listeners);
            Iterator it = snapshot.iterator();
            while (it.hasNext()) {
                ((Runnable) it.next()).run();
            }
            keepTicking = true;
        }
        return keepTicking;
    }

    private SleepTimer() {
    }

    public long getRemainingSeconds() {
        if (future != null) {
            // getDelay in seconds truncates, so 92.9 s left reports 92. With no timer set, the
            // result is 0.
            return future.getDelay(TimeUnit.SECONDS);
        } else {
            return 0;
        }
    }

    public void cancel() {
        if (future != null) {
            // Passing true interrupts the exit task if it has already begun running.
            future.cancel(true);
        }
        future = null;
        // Drops any pending tick so the listener loop stops with the timer.
        handler.removeMessages(0);
    }

    public void start(long delayInMin) {
        // Cancelling first ensures at most one scheduled exit and one tick loop exist.
        cancel();
        this.future = executor.schedule(exitTask, delayInMin, TimeUnit.MINUTES);
        // The first tick is sent immediately, so listeners update without waiting a second.
        handler.sendEmptyMessage(0);
    }

    public void addTickListener(Runnable onTick) {
        this.listeners.add(onTick);
    }

    public void removeTickListener(Runnable onTick) {
        this.listeners.remove(onTick);
    }
}
