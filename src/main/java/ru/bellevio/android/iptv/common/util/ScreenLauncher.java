/*
 * Maps menu request codes to activities that are started for a result on the host screen.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Intent;

import ru.bellevio.android.iptv.common.ExportConfigActivity;
import ru.bellevio.android.iptv.common.HostScreen;

/**
 * Opens the screens that the menu's requests name.
 */
public final class ScreenLauncher {

    public static final int REQUEST_EXPORT = 103;

    private ScreenLauncher() {
    }

    public static final class Request {

        private Request() {
        }

        public static void start(HostScreen owner, int requestCode) {
            // Only REQUEST_EXPORT starts a screen, ExportConfigActivity; any other code does
            // nothing. The same code returns with the host's activity result, where it can be
            // matched.
            if (requestCode == REQUEST_EXPORT) {
                owner.startActivityForResult(
                        new Intent(owner.getApplicationContext(), ExportConfigActivity.class), requestCode);
            }
        }
    }
}
