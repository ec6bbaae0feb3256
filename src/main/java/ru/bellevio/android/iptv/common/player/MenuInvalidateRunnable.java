/*
 * When run, asks the fragment's host activity to rebuild its options menu. If the fragment has no
 * activity at that moment, for example after it is detached, nothing happens.
 */
package ru.bellevio.android.iptv.common.player;

import android.app.Activity;

public final class MenuInvalidateRunnable implements Runnable {
    public final MediaControllerFragment fragment;

    @Override
    public final void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public MenuInvalidateRunnable(MediaControllerFragment mediaControllerFragment) {
        this.fragment = mediaControllerFragment;
    }
}
