/*
 * Sets the unlock window of ParentalControlSettingsBase from the settings.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;

/**
 * The parental PIN and its unlocked window: after the PIN is typed, locked content plays without
 * asking for the minutes the settings give.
 */
public class ParentalControlSettings extends ParentalControlSettingsBase {

    public ParentalControlSettings(Context context) {
        super(context);
    }

    @Override
    protected long getDurationMillis() {
        // The default of 15 minutes gives 15 × 60 × 1000 = 900000 ms; the long literals keep large
        // minute values from overflowing int.
        return prefs.getInt("parental_control_unlock_minutes", 15) * 60L * 1000L;
    }
}
