/*
 * Robolectric tests of the parental-control settings screen: PIN entry and its checks, choosing
 * locked categories, and how a locked category drops out of the channel-list loader's results. The
 * static click, enter and error helpers are also used by AccessControlPreferenceActivityTest. They
 * work through the preference list and the PIN dialog, and idle the main looper so dialogs and
 * results are in place before asserting. setUp writes into the app's provider an active playlist
 * with three ordered categories, plus a second playlist whose category must never show up.
 */
package ru.bellevio.android.iptv.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bellevio.android.iptv.common.parent.ParentalControlChannelPlayDecoratorTest.waitPastLockTime;
import static ru.bellevio.android.iptv.common.provider.IptvProviderTest.insert;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // Idle first so the preference list is built before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Preference preference = activity.findPreference(key);
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares by identity against the Preference the screen itself holds. If the key is
            // not found, nothing is clicked.
            if (adapter.getItem(i) == preference) {
                // Goes through the list's item click, so the screen's own click handling runs just
                // as it does for a tap.
                activity.getListView().performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a code into the PIN dialog and presses OK. */
    public static void enter(AlertDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.pin_code)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String error(AlertDialog dialog) {
        // The error is read from the TextInputLayout around the field; it is null when the dialog
        // shows no error.
        CharSequence error = ((TextInputLayout) dialog.findViewById(R.id.pin_code_layout)).getError();
        return error == null ? null : error.toString();
    }

    private long playlistId;

    /**
     * The active playlist in the app's provider, with three categories; a category of another
     * playlist is never listed.
     */
    @Before
    public void setUp() {
        // The saved URL matches the first playlist row, which makes that playlist the active one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("playlist_url", "http://127.0.0.1/list.m3u").commit();
        IptvUris uris = IptvUris.get();
        playlistId = ContentUris.parseId(insert(uris.playlistsUri(), "playlist_url", "http://127.0.0.1/list.m3u"));
        long other = ContentUris.parseId(insert(uris.playlistsUri(), "playlist_url", "http://127.0.0.1/other.m3u"));
        // Positions 0 to 2 fix the order News, Kids, Movies that the assertions below expect.
        insert(uris.categoriesUri(), "playlist_id", playlistId, "title", "News", "channels_count", 2, "position", 0);
        insert(uris.categoriesUri(), "playlist_id", playlistId, "title", "Kids", "channels_count", 1, "position", 1);
        insert(uris.categoriesUri(), "playlist_id", playlistId, "title", "Movies", "channels_count", 3, "position", 2);
        // This category belongs to the other playlist and must never appear among the loaded
        // titles.
        insert(uris.categoriesUri(), "playlist_id", other, "title", "Other", "channels_count", 1, "position", 0);
    }

    private static ParentControlPreferenceActivity start() {
        return Robolectric.buildActivity(ParentControlPreferenceActivity.class).setup().get();
    }

    @Test
    public void pinTypedTwiceIsStored() {
        ParentControlPreferenceActivity activity = start();
        click(activity, "parental_control_change_pin");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first entry is the new PIN and the second its confirmation; the dialog closes only
        // when both agree.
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

        // Three digits is too short, so the dialog shows the minimum-length error.
        enter(dialog, "123");
        assertEquals(activity.getString(R.string.dialog_error_pin_code_min), error(dialog));
        enter(dialog, "1234");
        // A confirmation that differs gets the mismatch error. The dialog stays open and no PIN is
        // stored.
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
        // Setting the PIN first opens the category list straight away as the latest dialog.
        enter(pinDialog, "1234");
        enter(pinDialog, "1234");
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        // Row 1 is Kids, going by the positions written in setUp.
        categories.getListView().performItemClick(null, 1, 0);

        // Parental control on and locked (the clock past the lock time): Kids is hidden.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("parental_control_enabled", true).commit();
        waitPastLockTime();
        assertEquals(List.of("News", "Movies"), loadCategories(activity));

        // Unlocked, or parental control off: every category is listed.
        new ParentalControlSettings(activity).postponeExpiry();
        assertEquals(List.of("News", "Kids", "Movies"), loadCategories(activity));
        // markUpdated followed by waitPastLockTime locks again, as earlier in this test, so only
        // the disabled flag keeps Kids in the list.
        new ParentalControlSettings(activity).markUpdated();
        waitPastLockTime();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("parental_control_enabled", false).commit();
        assertEquals(List.of("News", "Kids", "Movies"), loadCategories(activity));
    }

    /**
     * Runs the channel-list loader synchronously on the test thread. It calls loadInBackground
     * directly, feeds the cursor to onLoadFinished, and collects each holder's title in order.
     */
    private List<String> loadCategories(Context context) {
        List<String> titles = new ArrayList<>();
        // The anonymous subclass points the callbacks at this context and the playlist created in
        // setUp, and records titles instead of updating a screen.
        ChannelListLoaderCallbacks callbacks = new ChannelListLoaderCallbacks(false) {
            @Override
            protected Context getContext() {
                return context;
            }

            @Override
            protected long getPlaylistId() {
                return playlistId;
            }

            @Override
            protected void onChannelsLoaded(List<ChannelInfoEvent> channels) {
                for (ChannelInfoEvent event : channels) {
                    titles.add(event.getHolder().getTitle());
                }
            }

            // Reset needs no action here, since the titles list is only read after the load.
            @Override
            protected void onChannelsReset() {
            }
        };
        Loader<Cursor> loader = callbacks.onCreateLoader(0, null);
        // The cast holds because onCreateLoader is expected to return a CursorLoader; calling
        // loadInBackground directly avoids starting the loader machinery.
        callbacks.onLoadFinished(loader, ((CursorLoader) loader).loadInBackground());
        return titles;
    }
}
