package ru.bellevio.android.iptv.common.parent;

import android.content.Context;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.PlaybackController;
import ru.bellevio.android.iptv.common.util.TimedPreference;

public class ParentalControlGuard {
    protected final PlaybackController playback;
    protected final Context context;

    /**
     * Does nothing when the stored expiry already equals desired. Otherwise it prompts if expired,
     * or confirms at once if not. With no stored value it always opens the set-PIN dialog.
     * initPinCode is passed on to create.
     */
    public void confirmOrPrompt(TimedPreference settings, boolean desired, PinCodeHelper.PinCodeDialogListener listener, boolean initPinCode) {
        if (settings.hasValue()) {
            if (settings.isExpired() == desired) {
                return;
            }

            if (settings.isExpired()) {
                playback.getDialogs().show(PinCodeDialog.create(listener, context, initPinCode));
            } else {
                listener.onPinConfirmed(playback, context);
            }
        } else {
            playback.getDialogs().show(PinCodeDialog.create(listener, context, true));
        }
    }

    public ParentalControlGuard(PlaybackController playbackController,
                          Context context,
                          Fragment dialogsFragment) {
        this.playback = playbackController;
        this.context = context;
    }

}
