package ru.bellevio.android.iptv.common.tvg.source;

import android.content.Context;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class TvgSource {

    private static TvgSource instance;

    public static synchronized TvgSource get(Context context) {
        if (instance == null) {
            instance = new TvgSource();
        }
        return instance;
    }

    /** Whether any guide data is stored. */
    public boolean isEnabled() {
        return false;
    }
}
