package ru.bellevio.android.iptv.common.provider;

import android.content.Context;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class ChannelPreferences {

    public ChannelPreferences(Context context) {
    }

    /** Stores the option for the channel (channel_options, kept across imports). */
    public void putInt(long channelId, String key, int value) {
    }

    public int getInt(long channelId, String key, int defaultValue) {
        return defaultValue;
    }
}
