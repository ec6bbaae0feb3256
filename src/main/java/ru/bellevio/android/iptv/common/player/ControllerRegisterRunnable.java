/*
 * When run, registers the fragment with the app-wide controller registry from AppContainer. This
 * lets registration be posted and done later instead of happening at once.
 */
package ru.bellevio.android.iptv.common.player;

import ru.bellevio.android.iptv.common.AppContainer;

public final class ControllerRegisterRunnable implements Runnable {
    public final MediaControllerFragment fragment;

    @Override
    public final void run() {
        AppContainer.getInstance().getControllerRegistry().register(fragment);
    }

    public ControllerRegisterRunnable(MediaControllerFragment mediaControllerFragment) {
        this.fragment = mediaControllerFragment;
    }
}
