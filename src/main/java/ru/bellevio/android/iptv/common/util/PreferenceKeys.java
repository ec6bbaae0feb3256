package ru.bellevio.android.iptv.common.util;

/**
 * Groups of SharedPreferences keys.
 */
public final class PreferenceKeys {

    /**
     * What the access-control screen stores besides the password: its unlocked window and the
     * choices of what the password protects. Resetting the password removes them.
     */
    public static final String[] ACCESS_CONTROL = {
            "access_control_lock_time",
            "access_control_playlist",
            "access_control_settings"
    };

    private PreferenceKeys() {
    }
}
