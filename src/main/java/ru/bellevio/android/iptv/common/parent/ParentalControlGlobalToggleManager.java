/*
 * Keeps an on/off control for parental control in step with the stored lock state. Subclasses
 * supply the control through getEnabledState, setStateSilently and applyState. toggle requests the
 * opposite state, and setEnabled passes the request to confirmOrPrompt with a
 * GlobalToggleListener. Changes to the PIN or lock-time preferences call syncState, which pushes
 * the stored state into the control between setStateSilently(false) and setStateSilently(true).
 * The constructor registers for preference changes, so unregisterListener must be called when the
 * manager is dropped.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import ru.bellevio.android.iptv.common.PlaybackController;
import ru.bellevio.android.iptv.common.util.TimedPreference;

public abstract class ParentalControlGlobalToggleManager extends ParentalControlGuard implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Null means the state cannot be read; toggle and syncState then do nothing.
     */
    protected abstract Boolean getEnabledState();

    protected abstract void setStateSilently(boolean value);

    protected abstract void applyState(boolean nextValue);

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the two keys used by ParentalControlSettingsBase trigger a resync.
        if ("parental_control_pin_code".equals(key) || "parental_control_lock_time_view".equals(key)) {
            syncState();
        }
    }

    public void unregisterListener() {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
    }

    public final void toggle() {
        Boolean currentState = getEnabledState();
        if (currentState == null) {
            return;
        }
        applyState(!currentState);
    }

    protected final void setEnabled(boolean enabled) {
        final TimedPreference settings = new ParentalControlSettings(context);
        // Asks to check the stored PIN (initPinCode false); when no PIN is stored yet, the guard
        // opens the set-PIN dialog instead.
        confirmOrPrompt(settings, enabled, new GlobalToggleListener(enabled), false);
    }

    protected void syncState() {
        final TimedPreference settings = new ParentalControlSettings(context);
        // enabled is true exactly when the stored lock has expired.
        boolean enabled = settings.isExpired();
        Boolean currentState = getEnabledState();

        // Acts only when the control and the store disagree, so a matching state causes no
        // applyState call.
        if (currentState != null && currentState != enabled) {
            setStateSilently(false);
            applyState(enabled);
            setStateSilently(true);
        }
    }

    public ParentalControlGlobalToggleManager(PlaybackController playbackController, Context context, Fragment listenerFragment) {
        super(playbackController, context, null);
        PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(this);
    }

    private static class GlobalToggleListener implements PinCodeHelper.PinCodeDialogListener {
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new GlobalToggleListener(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new GlobalToggleListener[size];
            }
        };
        private final boolean enabled;

        public GlobalToggleListener(boolean enabled) {
            this.enabled = enabled;
        }

        public GlobalToggleListener(Parcel in) {
            // Reads the int written by writeToParcel; any nonzero value means true.
            this.enabled = in.readInt() != 0;
        }

        @Override
        public void onPinConfirmed(Object object, Context context) {
            PlaylistLoaderBase activity = (PlaylistLoaderBase) object;
            applyToggle(context);
        }

        /**
         * Enabling calls markUpdated on the parental settings, and disabling calls postponeExpiry.
         * When enabling while the access-control lock has not expired, that lock is marked updated
         * as well; in every other case access control is left unchanged.
         */
        public void applyToggle(Context context) {
            TimedPreference settings = new ParentalControlSettings(context);
            if (enabled) {
                settings.markUpdated();
            } else {
                settings.postponeExpiry();
            }

            if (!enabled || new AccessControlSettings(context).isExpired()) {
                return;
            }
            new AccessControlSettings(context).markUpdated();
        }

        @Override
        public void onPinCancelled(Object object) {
            PlaylistLoaderBase activity = (PlaylistLoaderBase) object;
            // On cancel, the control is reset from the store so it does not keep the refused
            // state.
            activity.getToggleManager().syncState();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(enabled ? 1 : 0);
        }
    }
}
