/*
 * Drives the settings screen under Robolectric. Each test seeds the default shared preferences,
 * builds the activity, opens one entry the way its list would, acts on that entry's dialog, and
 * then checks the stored value together with what AppSettings, IconRegistry or the resources'
 * configuration report. The click and press helpers idle the main looper after acting, so work
 * posted by the click or the button has run before the assertions read state.
 */
package ru.bellevio.android.iptv.common.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.bellevio.android.iptv.common.dialog.EditTextWithResetPreference;
import ru.bellevio.android.iptv.common.icons.IconRegistry;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.widget.NumberPicker;
import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // These are the preferences the entries write to. Values committed here before start() are
        // what the activity finds when it is built.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private SettingsActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // preference screen exists before findPreference is called.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Clicks the entry as the list does and returns its dialog, if it opens one. */
    @SuppressWarnings("deprecation")
    private static AlertDialog click(SettingsActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        // The preference's order is passed as the list position, with null views. The screen
        // resolves that position in its root adapter, so this clicks the right entry only while
        // the entry's order equals its place there.
        activity.getPreferenceScreen().onItemClick(null, null, preference.getOrder(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Entries that are not dialog preferences give null.
        return preference instanceof DialogPreference ? (AlertDialog) ((DialogPreference) preference).getDialog() : null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void resetRestoresDefaultPlaylistUrl() {
        // A non-empty saved URL, so the test can tell the reset value from the one that was
        // stored.
        prefs.edit().putString("playlist_url", "http://127.0.0.1/list.m3u").commit();
        SettingsActivity activity = start();
        EditTextWithResetPreference preference = (EditTextWithResetPreference) activity.findPreference("playlist_url");

        AlertDialog dialog = click(activity, "playlist_url");
        // The typed edit is never confirmed. The neutral button must drop it and reset the value.
        preference.getEditText().setText("http://127.0.0.1/other.m3u");
        press(dialog, DialogInterface.BUTTON_NEUTRAL);

        assertFalse(dialog.isShowing());
        // Reset leaves the empty string both in the preference and in storage.
        assertEquals("", preference.getText());
        assertEquals("", prefs.getString("playlist_url", null));
    }

    @Test
    public void viewModeReachesAppSettings() {
        SettingsActivity activity = start();
        // With nothing stored the mode is Grid. The dialog's entry at index 1 must map to Tile.
        assertEquals(AppSettings.ViewMode.Grid, AppSettings.getInstance(activity).getViewMode());

        AlertDialog dialog = click(activity, "view_mode");
        // Picks index 1 as a tap would. Idling then lets the dialog close and the choice reach
        // AppSettings.
        shadowOf(dialog.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppSettings.ViewMode.Tile, AppSettings.getInstance(activity).getViewMode());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void languageIsNamedAndApplied() {
        prefs.edit().putString("language", "ru").commit();
        SettingsActivity activity = start();

        ListPreference language = (ListPreference) activity.findPreference("language");
        // With "ru" stored, the entries still name each language in its own script, and the
        // activity's resources take the stored language.
        assertArrayEquals(new CharSequence[]{"System default", "English", "Русский", "简体中文", "繁體中文"},
                language.getEntries());
        assertEquals("ru", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void updateIntervalIsPickedWithKeys() {
        SettingsActivity activity = start();
        AlertDialog dialog = click(activity, "update_interval");
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        // 24 is the interval the picker shows when nothing is stored.
        assertEquals(24, picker.getValue());

        // D-pad up lowers the value.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // The preference holds hours, while AppSettings reports milliseconds: 23 × 3,600,000 =
        // 82,800,000.
        assertEquals(23, prefs.getInt("update_interval", 0));
        assertEquals(23 * 3600_000L, AppSettings.getInstance(activity).getUpdateInterval());
    }

    @Test
    public void clearCustomIconsRemovesFilesAndRecords() throws Exception {
        SettingsActivity activity = start();
        // The icon file must exist and be registered, so the clear has both a file and a record to
        // remove.
        File dir = new File(activity.getExternalFilesDir(null), "channel_icons");
        assertTrue(dir.mkdirs());
        File icon = new File(dir, "1_logo.png");
        assertTrue(icon.createNewFile());
        IconRegistry.getInstance(activity).register(android.net.Uri.fromFile(icon));

        press(click(activity, "clear_custom_icons"), DialogInterface.BUTTON_POSITIVE);

        assertFalse(icon.exists());
        // The records must be gone from the icon_registry preferences, not just emptied.
        assertFalse(activity.getSharedPreferences("icon_registry", 0).contains("icons"));
        assertEquals(activity.getString(R.string.preference_clear_custom_icons_done), ShadowToast.getTextOfLatestToast());
    }
}
