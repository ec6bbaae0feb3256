/*
 * On a click, toggles the fragment's player control and then refreshes the fragment's controls.
 * The toggle comes first so the refresh reads the state after the toggle.
 */
package ru.bellevio.android.iptv.common.player;

import android.view.View;

public final class ControllerClickListener implements View.OnClickListener {
    public final MediaControllerFragment fragment;

    @Override
    public final void onClick(View view) {
        MediaControllerFragment mediaControllerFragment = this.fragment;
        mediaControllerFragment.getPlayerControl().toggle();
        mediaControllerFragment.updateControls();
    }

    public ControllerClickListener(
            MediaControllerFragment mediaControllerFragment) {
        this.fragment = mediaControllerFragment;
    }
}
