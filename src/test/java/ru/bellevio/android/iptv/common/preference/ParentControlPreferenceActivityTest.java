package ru.bellevio.android.iptv.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bellevio.android.iptv.common.parent.ParentalControlChannelPlayDecoratorTest.waitPastLockTime;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.ChannelListLoaderCallbacks;
import ru.bellevio.android.iptv.common.category.ChannelInfoEvent;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class ParentControlPreferenceActivityTest {

    /** Clicks a preference through the screen's list, as a user's tap does. */
    static void click(PreferenceActivity activity, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        Preference preference = activity.findPreference(key);
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                activity.getListView().performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a code into the PIN dialog and presses OK. */
    static void enter(AlertDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.pin_code)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String error(AlertDialog dialog) {
        CharSequence error = ((TextInputLayout) dialog.findViewById(R.id.pin_code_layout)).getError();
        return error == null ? null : error.toString();
    }

    /** Until the app's own provider is merged, a stand-in answers for its authority. */
    @Before
    public void setUp() {
        Context context = Robolectric.setupContentProvider(TestProvider.class, IptvUris.AUTHORITY).getContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("playlist_url", "http://127.0.0.1/list.m3u").commit();
    }

    private static ParentControlPreferenceActivity start() {
        return Robolectric.buildActivity(ParentControlPreferenceActivity.class).setup().get();
    }

    @Test
    public void pinTypedTwiceIsStored() {
        ParentControlPreferenceActivity activity = start();
        click(activity, "parental_control_change_pin");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        enter(dialog, "1234");
        enter(dialog, "1234");

        assertFalse(dialog.isShowing());
        assertTrue(new ParentalControlSettings(activity).matchesValue("1234"));
        assertEquals(activity.getString(R.string.preference_change_pin_code),
                activity.findPreference("parental_control_change_pin").getTitle());
    }

    @Test
    public void shortPinAndMismatchAreRefused() {
        ParentControlPreferenceActivity activity = start();
        click(activity, "parental_control_change_pin");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        enter(dialog, "123");
        assertEquals(activity.getString(R.string.dialog_error_pin_code_min), error(dialog));
        enter(dialog, "1234");
        enter(dialog, "1235");
        assertEquals(activity.getString(R.string.dialog_error_pin_dont_match), error(dialog));

        assertTrue(dialog.isShowing());
        assertFalse(new ParentalControlSettings(activity).hasValue());
    }

    @Test
    public void lockedCategoryIsStoredAndHiddenFromTheList() {
        ParentControlPreferenceActivity activity = start();
        Context context = activity;

        // No PIN yet: the PIN is set first, then the categories open.
        click(activity, "parental_control_locked_categories");
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        enter(pinDialog, "1234");
        enter(pinDialog, "1234");
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        categories.getListView().performItemClick(null, 1, 0);

        // Parental control on and locked (the clock past the lock time): Kids is hidden.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("parental_control_enabled", true).commit();
        waitPastLockTime();
        assertEquals(List.of("News", "Movies"), loadCategories(activity));

        // Unlocked, or parental control off: every category is listed.
        new ParentalControlSettings(activity).postponeExpiry();
        assertEquals(List.of("News", "Kids", "Movies"), loadCategories(activity));
        new ParentalControlSettings(activity).markUpdated();
        waitPastLockTime();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("parental_control_enabled", false).commit();
        assertEquals(List.of("News", "Kids", "Movies"), loadCategories(activity));
    }

    private static List<String> loadCategories(Context context) {
        List<String> titles = new ArrayList<>();
        ChannelListLoaderCallbacks callbacks = new ChannelListLoaderCallbacks(false) {
            @Override
            protected Context getContext() {
                return context;
            }

            @Override
            protected long getPlaylistId() {
                return 1;
            }

            @Override
            protected void onChannelsLoaded(List<ChannelInfoEvent> channels) {
                for (ChannelInfoEvent event : channels) {
                    titles.add(event.getHolder().getTitle());
                }
            }

            @Override
            protected void onChannelsReset() {
            }
        };
        Loader<Cursor> loader = callbacks.onCreateLoader(0, null);
        callbacks.onLoadFinished(loader, ((CursorLoader) loader).loadInBackground());
        return titles;
    }

    /** Stands in for the app's provider: one playlist with three categories. */
    public static class TestProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, playlist_url TEXT)");
            db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                    + " title TEXT, parental_control INTEGER DEFAULT 0, channels_count INTEGER)");
            db.execSQL("INSERT INTO playlists VALUES (1, 'http://127.0.0.1/list.m3u')");
            db.execSQL("INSERT INTO categories (playlist_id, title, channels_count) VALUES"
                    + " (1, 'News', 2), (1, 'Kids', 1), (1, 'Movies', 3), (2, 'Other', 1)");
            return true;
        }

        @Override
        public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public int update(@NonNull Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getLastPathSegment(), values, selection, args);
        }

        @Override
        public Uri insert(@NonNull Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(@NonNull Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(@NonNull Uri uri) {
            return null;
        }
    }
}
