/*
 * A single shared instance. It clears the dialog callbacks only when an instance is held, using
 * peek so that no new LibVLC is created just to clear them.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.Dialog;
import org.videolan.libvlc.LibVLC;

/**
 * Drops the engine's dialog callbacks, which hold the screen, when the screen is destroyed;
 * VlcPlayer.restoreDialogCallbacks sets them again.
 */
final class ReleaseUiAction implements Runnable {

    static final ReleaseUiAction INSTANCE = new ReleaseUiAction();

    private ReleaseUiAction() {
    }

    @Override
    public void run() {
        LibVLC libVLC = VlcInstance.peek();
        if (libVLC != null) {
            Dialog.setCallbacks(libVLC, null);
        }
    }
}
