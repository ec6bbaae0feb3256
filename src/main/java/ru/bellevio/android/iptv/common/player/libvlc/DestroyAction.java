/*
 * A single shared instance. Running it releases the shared LibVLC through VlcInstance, so the next
 * VlcInstance.get creates a fresh one.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

/**
 * Lets the LibVLC instance go when the player is destroyed.
 */
final class DestroyAction implements Runnable {

    static final DestroyAction INSTANCE = new DestroyAction();

    private DestroyAction() {
    }

    @Override
    public void run() {
        VlcInstance.release();
    }
}
