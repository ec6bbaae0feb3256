package ru.bellevio.android.iptv.common.preference;

import ru.bellevio.android.iptv.common.AppCompatPreferenceActivity;

// PLACEHOLDER: signatures agreed for the other areas; the settings work replaces the bodies.
public class SettingsActivity extends AppCompatPreferenceActivity {
}
