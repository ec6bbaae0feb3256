/*
 * Stateless preference click handler: it opens the parental-control PIN dialog in set-PIN mode
 * with a listener that ignores the result, and reports the click as handled.
 */
package ru.bellevio.android.iptv.common.parent;

import android.preference.Preference;

public final class ParentalControlClickListener implements Preference.OnPreferenceClickListener {

    public static final ParentalControlClickListener INSTANCE = new ParentalControlClickListener();

    private ParentalControlClickListener() {
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PinCodeDialog.create(PinCodeHelper.emptyListener, preference.getContext(), true).showDialog();
        return true;
    }
}
