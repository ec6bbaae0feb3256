/*
 * Shows the access-control settings screen from a resource the application supplies. It keeps two
 * entries in step with whether a value is stored: the change entry's title and the reset entry's
 * enabled state. It listens to the default shared preferences between onCreate and onDestroy,
 * refreshes both entries when the pin key changes, and rebuilds the whole screen after a confirmed
 * reset.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import ru.bellevio.android.iptv.common.AppCompatPreferenceActivity;
import ru.bellevio.android.iptv.common.IptvApplication;
import ru.bellevio.android.iptv.common.parent.AccessControlClickListener;
import ru.bellevio.android.iptv.common.util.PreferenceKeys;
import ru.net.tritel.tv.R;

public class AccessControlPreferenceActivity extends AppCompatPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener
{

    public static final int DEFAULT_VALUE = 0;

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.access_control_title);

        addPreferencesFromResource(((IptvApplication) getApplication()).getAccessControlPreferencesResId());
        updateChangePinPreference();
        updateResetPinPreference();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void updateResetPinPreference()
    {
        // The resource must contain this key, because the result is used without a null check; the
        // entry stays disabled while no value is stored.
        Preference preference = getPreferenceScreen().findPreference("access_control_reset_parental_control_pin_code");
        preference.setEnabled(AccessControlStore.getSettings(this).hasValue());
        preference.setOnPreferenceClickListener(new ResetPinClickListener(this));
    }

    /**
     * Обработчик для меню настройки - сброс пароля
     */
    public void onResetConfirmed(DialogInterface dialog, int which)
    {
        String[] keys = PreferenceKeys.ACCESS_CONTROL;
        Context context = getApplicationContext();
        AccessControlStore.getSettings(context).setValue(getApplicationContext(), null);

        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(this).edit();

        // Removing each key makes those settings fall back to their XML defaults; apply updates
        // the in-memory values at once and writes to disk later.
        for (String key : keys)
        {
            editor.remove(key);
        }

        editor.apply();

        // Re-adding the resource creates new Preference objects that read the cleared values, and
        // the two update calls must follow because the new objects have no click listeners or
        // computed title yet.
        setPreferenceScreen(null);
        addPreferencesFromResource(((IptvApplication) getApplication()).getAccessControlPreferencesResId());
        updateChangePinPreference();
        updateResetPinPreference();
    }

    @Override
    protected void onDestroy()
    {
        // Stops change callbacks from reaching this activity once it is destroyed, pairing with
        // the registration in onCreate.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Обновляем кнопку из общих настроек (изменить PIN)
     * при наличии пина - надпись - изменить, при отсутствии - установить
     */
    private void updateChangePinPreference()
    {
        Preference changePinPreference = getPreferenceScreen().findPreference("access_control_change_pin");
        Context context = changePinPreference.getContext();
        changePinPreference.setTitle(context.getString(
                AccessControlStore.getSettings(context).hasValue() ? R.string.preference_change_password : R.string.set_password_title
        ));
        changePinPreference.setOnPreferenceClickListener(AccessControlClickListener.INSTANCE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only the pin key triggers a refresh here; after a reset, onResetConfirmed refreshes the
        // entries itself.
        if ("access_control_pin_code".equals(key))
        {
            updateChangePinPreference();
            updateResetPinPreference();
        }
    }
}
