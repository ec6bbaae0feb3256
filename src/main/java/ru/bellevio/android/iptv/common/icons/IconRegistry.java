package ru.bellevio.android.iptv.common.icons;

import android.content.Context;
import android.net.Uri;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class IconRegistry {

    private static IconRegistry instance;

    public static synchronized IconRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new IconRegistry();
        }
        return instance;
    }

    public void register(Uri icon) {
    }
}
