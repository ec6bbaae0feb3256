package ru.bellevio.android.iptv.common.provider;

import android.content.Context;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class CustomIconsProvider {

    public CustomIconsProvider(Context context) {
    }

    /** Removes every custom channel icon. */
    public void clear() {
    }
}
