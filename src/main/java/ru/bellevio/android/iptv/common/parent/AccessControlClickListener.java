/*
 * Stateless preference click handler: it opens the access-control dialog in set-PIN mode with a
 * listener that ignores the result, and reports the click as handled.
 */
package ru.bellevio.android.iptv.common.parent;

import android.preference.Preference;

import ru.bellevio.android.iptv.common.preference.AccessControlDialog;

public final class AccessControlClickListener implements Preference.OnPreferenceClickListener {

    public static final AccessControlClickListener INSTANCE = new AccessControlClickListener();

    private AccessControlClickListener() {
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AccessControlDialog.create(PinCodeHelper.emptyListener, preference.getContext(), true).showDialog();
        return true;
    }
}
