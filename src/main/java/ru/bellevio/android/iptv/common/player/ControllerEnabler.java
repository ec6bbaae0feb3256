/*
 * Runnable that sets the owner's media control view enabled again each time it runs.
 */
package ru.bellevio.android.iptv.common.player;

public final class ControllerEnabler implements Runnable {

    public final MediaControllerView.ControllerView owner;

    public ControllerEnabler(MediaControllerView.ControllerView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.mediaView.controlView.setEnabled(true);
    }
}
