/*
 * Connects preference screens to PIN dialogs. The change-PIN entry always opens the parental
 * set-PIN dialog. The parental and access entries get a locker only when a PIN is stored, and the
 * access entry also only when enabled is true. A locker intercepts the click, shows the matching
 * dialog in check mode, and on confirmation replays the click with a one-shot skip flag, so the
 * preference's normal action runs. PinCodeDialogListener is the Parcelable callback that
 * BasePinCodeDialog keeps in its arguments.
 */
package ru.bellevio.android.iptv.common.parent;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import ru.bellevio.android.iptv.common.preference.AccessControlDialog;
import ru.bellevio.android.iptv.common.preference.AccessControlStore;
import ru.net.tritel.tv.R;

public final class PinCodeHelper {
    public static final EmptyListener emptyListener = new EmptyListener();

    public static void setupChangePinPreference(Preference preference) {
        Context context = preference.getContext();
        ParentalControlSettings settings = new ParentalControlSettings(context);

        // The title depends on whether a PIN is already stored.
        preference.setTitle(context.getString(
                settings.hasValue() ? R.string.preference_change_pin_code : R.string.set_pin_code_title));

        preference.setOnPreferenceClickListener(ParentalControlClickListener.INSTANCE);
    }

    public static void setupParentalPreference(PreferenceActivity activity, Preference preference) {
        ParentalControlSettings settings = new ParentalControlSettings(activity);

        // Null removes any earlier locker, so without a stored PIN the preference opens without
        // asking.
        preference.setOnPreferenceClickListener(settings.hasValue() ? new ParentalControlPreferenceLocker(activity) : null);
    }

    public static void setupAccessPreference(PreferenceActivity activity, Preference preference, boolean enabled) {
        // A missing preference is ignored.
        if (preference == null) {
            return;
        }

        preference.setOnPreferenceClickListener(enabled && AccessControlStore.getSettings(activity).hasValue()
                ? new AccessControlPreferenceLocker(activity) : null);
    }

    private static class ParentalControlPreferenceLocker extends PreferenceLocker {
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Object[] newArray(int size) {
                return new ParentalControlPreferenceLocker[size];
            }
        };

        public ParentalControlPreferenceLocker(PreferenceActivity activity) {
            super(activity);
        }

        @Override
        protected void show(PinCodeDialogListener listener, Context context, boolean initPinCode) {
            PinCodeDialog.create(listener, context, initPinCode).showDialog();
        }

    }

    private static class AccessControlPreferenceLocker extends PreferenceLocker {
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Object[] newArray(int size) {
                return new AccessControlPreferenceLocker[size];
            }
        };

        public AccessControlPreferenceLocker(PreferenceActivity activity) {
            super(activity);
        }

        @Override
        protected void show(PinCodeDialogListener listener, Context context, boolean initPinCode) {
            AccessControlDialog.create(listener, context, initPinCode).showDialog();
        }
    }

    private static abstract class PreferenceLocker implements Preference.OnPreferenceClickListener, PinCodeDialogListener {
        /**
         * Lockers hold an activity and a preference, and this creator never rebuilds one from a
         * Parcel: createFromParcel throws.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Object[] newArray(int size) {
                return new PreferenceLocker[size];
            }
        };
        private final PreferenceActivity activity;
        /**
         * Preference from the latest intercepted click; onPinConfirmed uses its order as the list
         * position to click.
         */
        private Preference preference;
        /**
         * Set just before the replayed click, so that click passes through once instead of opening
         * the dialog again.
         */
        private boolean skipClick;

        public PreferenceLocker(PreferenceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPinConfirmed(Object object, Context context) {
            PreferenceActivity preferenceActivity = (PreferenceActivity) object;
            skipClick = true;
            // Replays the click, treating the preference's order as its list position. The click
            // returns to onPreferenceClick, where skipClick lets it through.
            preferenceActivity.getListView().performItemClick(null, preference.getOrder(), 0);
        }

        @Override
        public void onPinCancelled(Object object) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Returning false on the replay lets the preference carry out its default action.
            if (skipClick) {
                skipClick = false;
                return false;
            }
            this.preference = preference;
            // Check mode (initPinCode false), with this locker as the listener.
            show(this, activity, false);
            // Returning true holds back the default action until the PIN is confirmed.
            return true;
        }

        protected abstract void show(PinCodeDialogListener listener, Context context, boolean initPinCode);
    }

    /**
     * Kept in dialog arguments, so implementations must be Parcelable. BasePinCodeDialog passes
     * its context both as object and as context to onPinConfirmed.
     */
    public interface PinCodeDialogListener extends Parcelable {
        void onPinConfirmed(Object object, Context context);

        void onPinCancelled(Object object);
    }

    static class EmptyListener implements PinCodeDialogListener {

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                // Returns the shared instance, so unparcelling never creates a second
                // EmptyListener.
                return emptyListener;
            }

            @Override
            public Object[] newArray(int size) {
                return new EmptyListener[size];
            }
        };

        @Override
        public void onPinConfirmed(Object object, Context context) {

        }

        @Override
        public void onPinCancelled(Object object) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        private EmptyListener() {

        }
    }
}
