package ru.bellevio.android.iptv.common.player;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Rebuilds the options menu. If the fragment is detached, getActivity returns null and nothing
 * happens.
 */
public final class MenuInvalidateRunnable implements Runnable {
    public final MediaControllerFragment fragment;

    @Override
    public final void run() {
        Fragment fragment = this.fragment;
        int initState = MediaControllerFragment.initState;
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public MenuInvalidateRunnable(MediaControllerFragment mediaControllerFragment) {
        this.fragment = mediaControllerFragment;
    }
}
