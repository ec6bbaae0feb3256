package ru.bellevio.android.iptv.common.store;

import android.content.Context;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class ChannelWriter {

    private static ChannelWriter instance;

    public static synchronized ChannelWriter getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelWriter();
        }
        return instance;
    }

    /** The address to fetch the icon from at about that size in pixels. */
    public String getIconUrl(String url, int size) {
        return url;
    }
}
