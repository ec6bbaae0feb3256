/*
 * Click handler that asks ScreenLauncher to start the export request for its host screen, whatever
 * view was clicked.
 */
package ru.bellevio.android.iptv.common;

import android.view.View;

import ru.bellevio.android.iptv.common.util.ScreenLauncher;

public final class ExportClickListener implements View.OnClickListener {

    public final HostScreen owner;

    public ExportClickListener(HostScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ScreenLauncher.Request.start(owner, ScreenLauncher.REQUEST_EXPORT);
    }
}
