/*
 * Builds the settings screen from XML and fills the language list with readable names. Each time
 * the screen resumes, it re-gates the parental-control and access-control entries. It listens for
 * preference changes while alive and recreates itself when language or theme changes. The listener
 * is registered in onCreate and removed in onDestroy.
 */
package ru.bellevio.android.iptv.common.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Arrays;

import ru.bellevio.android.iptv.common.AppCompatPreferenceActivity;
import ru.bellevio.android.iptv.common.parent.PinCodeHelper;
import ru.bellevio.android.iptv.common.util.LocaleUtils;
import ru.net.tritel.tv.R;

/**
 * The settings screen (res/xml/preferences.xml). Every entry has a key, so the parental and
 * access-control helpers can gate entries by key (e.g. "parental_control", "access_control",
 * "parental_control_enabled", "playlist_url"). A change of language or theme rebuilds the screen.
 */
public class SettingsActivity extends AppCompatPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        addPreferencesFromResource(R.xml.preferences);

        // The first value, "default", follows the system; the others are named in their language.
        ListPreference language = (ListPreference) findPreference("language");
        // The list needs at least one value, the system default, at index 0; the copy below starts
        // from index 1.
        CharSequence[] codes = language.getEntryValues();
        String[] names = new String[codes.length];
        names[0] = getString(R.string.preference_language_default);
        // With three codes, for example, the last two are named by LocaleUtils and fill names[1]
        // and names[2].
        String[] localeNames = LocaleUtils.getLocaleNames(this, Arrays.copyOfRange(codes, 1, codes.length));
        // Assumes LocaleUtils returns one name per code passed in; a shorter result would leave
        // null entries.
        System.arraycopy(localeNames, 0, names, 1, localeNames.length);
        language.setEntries(names);

        // This activity is the listener, so it must be unregistered in onDestroy.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The parental-control screen asks for the parental PIN, or for the access password when
     * access control protects it; the access-control screen asks for the access password.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void onResume() {
        super.onResume();
        Preference parental = findPreference("parental_control");
        // Read on every resume, so a change to the access-control option takes effect when the
        // user comes back to this screen.
        if (getPreferenceManager().getSharedPreferences().getBoolean("access_control_parental_control", false)) {
            PinCodeHelper.setupAccessPreference(this, parental, true);
        } else {
            PinCodeHelper.setupParentalPreference(this, parental);
        }
        // The access-control entry is always gated by the access password, whatever the parental
        // setting is.
        PinCodeHelper.setupAccessPreference(this, findPreference("access_control"), true);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("language".equals(key) || "active_theme".equals(key)) {
            // Recreating the activity redraws the screen under the new locale or theme.
            recreate();
        }
    }
}
