/*
 * A single shared instance, for callers that must pass a Runnable but have no work.
 */
package ru.bellevio.android.iptv.common.player;

/**
 * Does nothing when run.
 */
public final class IdleRunnable implements Runnable {
    public static final IdleRunnable INSTANCE = new IdleRunnable();

    private IdleRunnable() {}

    @Override
    public final void run() {
    }
}
