/*
 * PIN dialog backed by ParentalControlSettings. create turns the initPinCode choice into the
 * INIT_PIN_CODE flag or an empty flag set, and hands a new instance to BasePinCodeDialog.show,
 * which fills in its arguments.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;

import java.util.EnumSet;

import ru.bellevio.android.iptv.common.util.TimedPreference;

public class PinCodeDialog extends BasePinCodeDialog {

    @Override
    protected TimedPreference getSettingsStore() {
        return new ParentalControlSettings(getContext());
    }

    public static BasePinCodeDialog create(PinCodeHelper.PinCodeDialogListener listener, Context context, boolean initPinCode) {
        EnumSet<DialogFlag> flags = initPinCode ? EnumSet.of(DialogFlag.INIT_PIN_CODE) : EnumSet.noneOf(DialogFlag.class);
        return show(listener, context, new PinCodeDialog(), flags);
    }
}
