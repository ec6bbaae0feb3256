/*
 * Binds the timed preference to the parental-control PIN and lock-time keys. Saving a PIN also
 * calls markUpdated on both the parental and access-control settings. The static factories create
 * either settings object.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;

import ru.bellevio.android.iptv.common.util.TimedPreference;

public abstract class ParentalControlSettingsBase extends TimedPreference {
    ParentalControlSettingsBase(Context context) {
        super(context);
    }

    @Override
    protected String getTimeKey() {
        return "parental_control_lock_time_view";
    }

    @Override
    protected String getValueKey() {
        return "parental_control_pin_code";
    }

    @Override
    public void setValue(Context context, String value) {
        // Both lock timestamps are refreshed before the new value is stored.
        new ParentalControlSettings(context).markUpdated();
        new AccessControlSettings(context).markUpdated();
        super.setValue(context, value);
    }

    public static TimedPreference createAccessControlSettings(Context context) {
        return new AccessControlSettings(context);
    }

    public static TimedPreference createParentalControlSettings(Context context) {
        return new ParentalControlSettings(context);
    }

}
