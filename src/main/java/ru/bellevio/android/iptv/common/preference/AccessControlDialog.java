/*
 * Puts the shared PIN dialog into text-password mode for access control. Its settings store is the
 * access-control preference, so entered passwords and unlock state are kept apart from the
 * parental PIN.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;

import java.util.EnumSet;

import ru.bellevio.android.iptv.common.parent.BasePinCodeDialog;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;
import ru.bellevio.android.iptv.common.util.TimedPreference;

/**
 * The access-control password dialog: text-password mode over the access-control settings.
 */
public class AccessControlDialog extends BasePinCodeDialog {

    @Override
    protected TimedPreference getSettingsStore() {
        // Looked up on every call rather than cached.
        return AccessControlStore.getSettings(getContext());
    }

    /**
     * Only builds the dialog; the caller shows it. initPinCode selects the set-and-confirm flow.
     */
    public static BasePinCodeDialog create(PinCodeHelper.PinCodeDialogListener listener, Context context, boolean initPinCode) {
        // TEXT_PASSWORD is always set; INIT_PIN_CODE is added only when initPinCode is true.
        EnumSet<DialogFlag> flags = EnumSet.of(DialogFlag.TEXT_PASSWORD);
        if (initPinCode) {
            flags.add(DialogFlag.INIT_PIN_CODE);
        }
        return show(listener, context, new AccessControlDialog(), flags);
    }
}
