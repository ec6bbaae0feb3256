/*
 * Holds shared key groups, so code that clears a group can remove every key by iterating one
 * array.
 */
package ru.bellevio.android.iptv.common.util;

/**
 * Groups of SharedPreferences keys.
 */
public final class PreferenceKeys {

    /**
     * What access control stores besides the password: its lock time, the length of its unlocked
     * window and whether it also protects parental control. Resetting the password removes them.
     */
    public static final String[] ACCESS_CONTROL = {
            "access_control_lock_time",
            "access_control_unlock_minutes",
            "access_control_parental_control"
    };

    /**
     * Not instantiable; only the constants are used.
     */
    private PreferenceKeys() {
    }
}
