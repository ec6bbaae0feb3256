/*
 * Gives TimedPreference its keys for the settings PIN and its lock time, and the length of the
 * unlock window.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;

import ru.bellevio.android.iptv.common.util.TimedPreference;

/**
 * The password that protects settings, and the window after it was typed in which they open
 * without asking.
 */
public class AccessControlSettings extends TimedPreference {

    public AccessControlSettings(Context context) {
        super(context);
    }

    @Override
    protected String getValueKey() {
        return "access_control_pin_code";
    }

    @Override
    protected String getTimeKey() {
        return "access_control_lock_time";
    }

    @Override
    protected long getDurationMillis() {
        // The minutes come from the settings, with 5 as the default; the long literals keep the
        // product in long, so 5 minutes is 300000 ms.
        return prefs.getInt("access_control_unlock_minutes", 5) * 60L * 1000L;
    }
}
