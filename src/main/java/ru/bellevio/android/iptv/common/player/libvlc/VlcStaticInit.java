/*
 * Its constructor loads the engine's native libraries. Any Throwable, link errors included, is
 * recorded through Analytics and swallowed, so building this object never throws.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.LibVLC;

import ru.bellevio.android.iptv.common.analytics.Analytics;

/**
 * Loads the engine's native libraries once, when VlcPlayer is first used.
 */
final class VlcStaticInit {

    VlcStaticInit() {
        try {
            LibVLC.loadLibraries();
        } catch (Throwable e) {
            Analytics.getInstance().recordException(e);
        }
    }
}
