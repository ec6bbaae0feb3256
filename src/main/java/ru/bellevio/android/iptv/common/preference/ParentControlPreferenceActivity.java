/*
 * Parental-control settings screen built from a resource the application supplies. The
 * locked-categories entry is enabled only when LockedCategoriesDialog reports categories. Clicking
 * it opens the categories dialog directly, or, when the parental settings hold no value, first
 * shows a PIN dialog whose confirmation opens it. The current categories dialog is kept in a field
 * so it can be dismissed when the window detaches, and its showing state survives recreation
 * through the saved-instance Bundle.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ru.bellevio.android.iptv.common.AppCompatPreferenceActivity;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettingsBase;
import ru.bellevio.android.iptv.common.parent.PinCodeDialog;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;
import ru.bellevio.android.iptv.common.widget.LockedCategoriesDialog;
import ru.net.tritel.tv.R;

public class ParentControlPreferenceActivity extends AppCompatPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, PinCodeHelper.PinCodeDialogListener
{
    /**
     * Null until the first showCategoriesDialog call; each call replaces it with a new dialog.
     */
    private LockedCategoriesDialog categoriesDialog;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        @Override
        public Object createFromParcel(Parcel source)
        {
            return null;
        }

        @Override
        public ParentControlPreferenceActivity[] newArray(int size)
        {
            return new ParentControlPreferenceActivity[0];
        }
    };

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.parental_control_title);

        addPreferencesFromResource(((IptvApplication) getApplication()).getParentalControlPreferencesResId());

        // Both keys must exist in the resource, because the lookups are used without null checks.
        Preference changePinPreference = getPreferenceScreen().findPreference("parental_control_change_pin");
        PinCodeHelper.setupChangePinPreference(changePinPreference);

        Preference categoriesPreference = getPreferenceScreen().findPreference("parental_control_locked_categories");
        // This dialog instance is built only to ask whether any categories exist and is never
        // shown.
        categoriesPreference.setEnabled(!new LockedCategoriesDialog(this).hasNoCategories());
        categoriesPreference.setOnPreferenceClickListener(this::onLockedCategoriesClicked);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Reopens the categories dialog after recreation when onSaveInstanceState recorded it as
        // showing; a missing flag reads as false.
        if (savedInstanceState != null && savedInstanceState.getBoolean("categories_dialog_show"))
        {
            showCategoriesDialog();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops the change callbacks registered in onCreate once the activity is destroyed.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Обработчик клика на настройку заблокированных категорий.
     * Без установленного PIN сначала показывает диалог ввода PIN.
     */
    public boolean onLockedCategoriesClicked(Preference preference)
    {
        Context context = preference.getContext();
        if (!ParentalControlSettingsBase.createParentalControlSettings(context).hasValue())
        {
            // This activity is the listener, so onPinConfirmed opens the categories dialog and
            // cancelling opens nothing.
            PinCodeDialog.create(this, context, true).showDialog();
        }
        else
        {
            showCategoriesDialog();
        }
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the change-PIN entry is refreshed here; the categories entry keeps the enabled
        // state set in onCreate.
        if ("parental_control_pin_code".equals(key))
        {
            Preference changePinPreference = getPreferenceScreen().findPreference("parental_control_change_pin");
            PinCodeHelper.setupChangePinPreference(changePinPreference);
        }
    }

    private void showCategoriesDialog()
    {
        categoriesDialog = new LockedCategoriesDialog(this);
        categoriesDialog.showDialog();
    }

    @Override
    public void onPinConfirmed(Object attachment, Context context)
    {
        showCategoriesDialog();
    }

    @Override
    public void onPinCancelled(Object attachment)
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Dismisses the last dialog shown so it does not stay up after the window has gone.
        if (categoriesDialog != null)
        {
            categoriesDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The flag is written only while the dialog is actually showing, so a closed dialog is not
        // reopened after recreation.
        if (categoriesDialog != null && categoriesDialog.getDialog() != null
                && categoriesDialog.getDialog().isShowing())
        {
            outState.putBoolean("categories_dialog_show", true);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }
}
