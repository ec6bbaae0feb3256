/*
 * Gives a single entry point for the access-control settings, which are built by
 * ParentalControlSettingsBase.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;

import ru.bellevio.android.iptv.common.parent.ParentalControlSettingsBase;
import ru.bellevio.android.iptv.common.util.TimedPreference;

/**
 * Where the access-control password and its unlocked window are kept.
 */
public final class AccessControlStore {

    private AccessControlStore() {
    }

    public static TimedPreference getSettings(Context context) {
        // Builds a new settings object on each call.
        return ParentalControlSettingsBase.createAccessControlSettings(context);
    }
}
