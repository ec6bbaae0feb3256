/*
 * Stores a string value along with a time stamp in the default shared preferences, so callers can
 * tell when the value is due for refresh. Subclasses supply both keys and the duration.
 * postponeExpiry writes the expiry time as now plus the duration, which isExpired compares with
 * the clock; markUpdated writes the current time to the same key. All writes use apply.
 */
package ru.bellevio.android.iptv.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class TimedPreference {
    protected final SharedPreferences prefs;

    protected abstract String getValueKey();
    protected abstract String getTimeKey();
    protected abstract long getDurationMillis();

    public TimedPreference(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public boolean matchesValue(String value) {
        // A null argument never matches, even when no value is stored.
        return value != null && value.equals(prefs.getString(getValueKey(), null));
    }

    public boolean isExpired() {
        // Expired only when a value exists and the stored time has passed; with no stored time, 0
        // counts as passed.
        return hasValue() && System.currentTimeMillis() > prefs.getLong(getTimeKey(), 0);
    }

    public boolean hasValue() {
        return prefs.getString(getValueKey(), null) != null;
    }

    public void markUpdated() {
        long time = System.currentTimeMillis();
        // Stores the current time in the key isExpired reads, so the value counts as expired as
        // soon as the clock moves past it.
        prefs.edit().putLong(getTimeKey(), time).apply();
    }

    public void postponeExpiry() {
        // For example, a duration of 86,400,000 ms keeps the value fresh for 24 hours from now.
        long time = System.currentTimeMillis() + getDurationMillis();
        prefs.edit().putLong(getTimeKey(), time).apply();
    }

    public void setValue(Context context, String value) {
        prefs.edit().putString(getValueKey(), value).apply();
    }
}
