/*
 * Runs player actions on one daemon thread and remembers, for each ActionType, the futures not yet
 * finished, so a whole kind can be dropped at once. execute and executeDelayed both schedule onto
 * the same single-thread executor, so actions never overlap and each receives the same
 * PlayerController. cancel only stops actions that have not begun. After shutdown, the executor
 * rejects new schedules, so executeDelayed then throws RejectedExecutionException.
 */
package ru.bellevio.android.iptv.common.player.action;

import androidx.core.util.Consumer;

import ru.bellevio.android.iptv.common.player.PlayerController;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a player's actions one at a time, in order, on its own thread, so the engine is never
 * driven from two threads at once.
 */
public class ActionQueue {

    private final PlayerController target;
    /**
     * A daemon thread, so a queue left without shutdown does not keep the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "PlayerActions");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Filled lazily, one list per kind. It is read and changed only under this object's lock, in
     * executeDelayed and cancel.
     */
    private final Map<ActionType, List<Future<?>>> pending = new EnumMap<>(ActionType.class);

    public ActionQueue(PlayerController target) {
        this.target = target;
    }

    public void execute(ActionType type, Consumer<PlayerController> action) {
        executeDelayed(type, action, 0);
    }

    public synchronized void executeDelayed(ActionType type, Consumer<PlayerController> action, long delayMs) {
        List<Future<?>> list = pending.get(type);
        if (list == null) {
            list = new ArrayList<>();
            pending.put(type, list);
        }
        // Finished futures are pruned on every add, so a kind's list holds only actions still
        // waiting or running.
        list.removeIf(Future::isDone);
        list.add(executor.schedule(() -> action.accept(target), delayMs, TimeUnit.MILLISECONDS));
    }

    /**
     * Drops the actions of that kind not started yet.
     */
    public synchronized void cancel(ActionType type) {
        List<Future<?>> list = pending.get(type);
        if (list != null) {
            for (Future<?> f : list) {
                // With false, an action already running completes; only ones still waiting are
                // dropped.
                f.cancel(false);
            }
            list.clear();
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}
