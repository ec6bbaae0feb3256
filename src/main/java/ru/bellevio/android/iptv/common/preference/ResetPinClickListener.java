/*
 * Guards the password reset behind a confirmation dialog shown over the preference activity.
 */
package ru.bellevio.android.iptv.common.preference;

import android.app.AlertDialog;
import android.preference.Preference;

import ru.net.tritel.tv.R;

/**
 * Asks before the access-control password and its settings are reset; Reset runs
 * AccessControlPreferenceActivity.onResetConfirmed.
 */
public class ResetPinClickListener implements Preference.OnPreferenceClickListener {

    private final AccessControlPreferenceActivity activity;

    public ResetPinClickListener(AccessControlPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.preference_reset_password)
                .setMessage(R.string.reset_password_message)
                .setPositiveButton(R.string.button_reset, activity::onResetConfirmed)
                .setNegativeButton(R.string.button_cancel, null)
                .show();
        // Returning true reports the click as handled to the preference framework.
        return true;
    }
}
