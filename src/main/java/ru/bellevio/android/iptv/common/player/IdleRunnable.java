package ru.bellevio.android.iptv.common.player;

/**
 * Reading the static field forces PlayerController to initialize, and nothing else runs.
 */
public final class IdleRunnable implements Runnable {
    public static final IdleRunnable INSTANCE = new IdleRunnable();

    private IdleRunnable() {}

    @Override
    public final void run() {
        int initState = PlayerController.initState;
    }
}
