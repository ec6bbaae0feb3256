/*
 * Robolectric tests of the launcher screen, run against a local server that serves a four-channel
 * playlist and a guide in which channel one has a programme on air. setUp points the playlist
 * preference at that server before any activity starts. Each test starts MainActivity, waits for
 * the channel list, then drives it through clicks, keys, menu items and activity results. The
 * helpers read categories and channels straight from the views and idle the main looper first, so
 * posted fragment and adapter work has run. Tests that change settings take the recreated launcher
 * from resumed(), not the old reference.
 */
package ru.bellevio.android.iptv.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.bellevio.android.iptv.common.preference.ParentControlPreferenceActivityTest.enter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.dialog.AboutDialogFragment;
import ru.bellevio.android.iptv.common.dialog.NoWifiDialogFragment;
import ru.bellevio.android.iptv.common.dialog.ProxySetupDialogFragment;
import ru.bellevio.android.iptv.common.loader.DataTestSupport;
import ru.bellevio.android.iptv.common.parent.ParentalControlChannelPlayDecoratorTest;
import ru.bellevio.android.iptv.common.parent.ParentalControlSettings;
import ru.bellevio.android.iptv.common.parent.PinCodeDialog;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.preference.SettingsActivity;
import ru.bellevio.android.iptv.common.provider.ChannelPreferences;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.net.tritel.tv.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One hour in milliseconds, used to keep the guide programme on air from an hour ago to an
     * hour ahead, whenever the test runs.
     */
    private static final long HOUR = 3600_000L;

    private Context context;
    private SharedPreferences prefs;
    private DataTestSupport server;
    private String playlist;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        server = new DataTestSupport(context);
        // The programme spans now minus one hour to now plus one hour, so it is current at any run
        // time; only Channel One carries the matching tvg-id, so only its tile can show a
        // programme.
        long now = System.currentTimeMillis();
        server.serve("/guide.xml", "<tv><channel id=\"one\"/>"
                + DataTestSupport.programme("one", now - HOUR, now + HOUR, "Morning News") + "</tv>");
        // Four channels in three groups, numbered 1 to 4 by playlist order; the catch-up days and
        // user agent given to Film Two are checked by the click test.
        playlist = "#EXTM3U url-tvg=\"" + server.url("/guide.xml") + "\"\n"
                + "#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",Channel One\nhttp://127.0.0.1:1/1\n"
                + "#EXTINF:-1 group-title=\"Movies\" catchup=\"default\" catchup-days=\"3\",Film Two\n"
                + "#EXTVLCOPT:http-user-agent=Agent/2\nhttp://127.0.0.1:1/2\n"
                + "#EXTINF:-1 group-title=\"News\",News Three\nhttp://127.0.0.1:1/3\n"
                + "#EXTINF:-1 group-title=\"Kids\",Cartoons Four\nhttp://127.0.0.1:1/4\n";
        server.serve("/list.m3u", playlist);
        // The no-Wi-Fi dialog is turned off so it does not stand over the launcher; commit writes
        // synchronously, so the values are in place before any activity reads them.
        prefs.edit().putString("playlist_url", server.url("/list.m3u")).putBoolean("show_no_wifi_dialog", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper's clock by 100 ms, running tasks that are posted or fall due within
     * it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts the launcher and waits until it lists channels. */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataTestSupport.await(() -> !channels(activity).isEmpty());
        return activity;
    }

    /** The launcher on screen now (a new one once it has recreated itself). */
    private static MainActivity resumed() {
        // A launcher that recreates itself after settings leaves the earlier instance behind; this
        // picks the one now resumed, and throws if none is.
        return (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .iterator().next();
    }

    /**
     * Reads every adapter item as a String, so it sees the whole category list, not just visible
     * rows; an empty adapter gives an empty list.
     */
    static List<String> categories(Activity activity) {
        ListView list = activity.findViewById(R.id.categories);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            result.add((String) list.getAdapter().getItem(i));
        }
        return result;
    }

    private static void chooseCategory(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.categories);
        // The title must be listed, since an index of -1 would otherwise be passed on to the
        // click.
        int position = categories(activity).indexOf(title);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    static RecyclerView channelList(Activity activity) {
        Fragment fragment = ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.channels);
        // Null while no fragment sits in the channels container; channelViews turns that into an
        // empty list.
        return fragment == null ? null : (RecyclerView) fragment.getView();
    }

    /** The channel views on screen. */
    public static List<View> channelViews(Activity activity) {
        idle();
        List<View> result = new ArrayList<>();
        RecyclerView list = channelList(activity);
        // Only attached children are read, so this reflects what the RecyclerView has laid out
        // rather than every adapter item.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            result.add(list.getChildAt(i));
        }
        return result;
    }

    /** The names shown in the channel list, with the programme where a tile shows one. */
    public static List<String> channels(Activity activity) {
        List<String> result = new ArrayList<>();
        for (View item : channelViews(activity)) {
            TextView program = item.findViewById(R.id.program);
            String name = ((TextView) item.findViewById(R.id.name)).getText().toString();
            // An item without a program view, or with an empty one, gives only the name, e.g. "2.
            // Film Two"; a tile with a current programme gives "1. Channel One / Morning News".
            result.add(program == null || program.getText().length() == 0 ? name : name + " / " + program.getText());
        }
        return result;
    }

    /** The view of the channel listed as the name (as channels gives it). */
    public static View channel(Activity activity, String name) {
        // The name must match exactly, number and programme suffix included; otherwise indexOf
        // gives -1 and get throws.
        return channelViews(activity).get(channels(activity).indexOf(name));
    }

    private static ChannelItem played(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call takes the next start,
        // and a later call returns null when nothing else was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // Rebuilds the channel the player would receive, from the intent it was started with.
        return ChannelItem.fromIntent(intent, activity);
    }

    private static DialogFragment dialog(MainActivity activity, Class<?> type) {
        idle();
        // Dialogs are looked up by their class's simple name as tag; null means that dialog is not
        // shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    @Test
    public void startShowsCategoriesAndChannelsInGridThenInTilesOnceSet() {
        MainActivity activity = start();
        assertEquals(Arrays.asList("All channels", "Favorites", "News", "Movies", "Kids"), categories(activity));
        assertEquals(Arrays.asList("1. Channel One", "2. Film Two", "3. News Three", "4. Cartoons Four"), channels(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.channels) instanceof GridChannelsFragment);

        // The user picks tiles in the settings; back on the launcher, tiles show the chosen
        // category's channels with the programme on air now where the guide has one.
        chooseCategory(activity, "News");
        // Settings open for a result; the canceled result below still makes the launcher apply the
        // changed view mode by recreating itself, so the tile checks use resumed().
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        prefs.edit().putString("view_mode", "Tile").commit();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        // The recreated launcher keeps News chosen, so only Channel One and News Three are tiled.
        MainActivity tiles = resumed();
        // Waits until the programme line itself is shown, not just the channel names.
        DataTestSupport.await(() -> channels(tiles).contains("1. Channel One / Morning News"));
        assertTrue(tiles.getSupportFragmentManager().findFragmentById(R.id.channels) instanceof TileChannelsFragment);
        assertEquals(Arrays.asList("1. Channel One / Morning News", "3. News Three"), channels(tiles));
    }

    @Test
    public void searchNarrowsTheChosenListByName() {
        MainActivity activity = start();
        EditText search = activity.findViewById(R.id.search);
        // Matching ignores case: "THREE" finds News Three.
        search.setText("THREE");
        DataTestSupport.await(() -> channels(activity).equals(Collections.singletonList("3. News Three")));

        // "o" matches Channel One, Film Two and Cartoons Four but not News Three, hence three
        // items.
        search.setText("o");
        DataTestSupport.await(() -> channels(activity).size() == 3);
        // Search and category combine: within News, only Channel One contains "o".
        chooseCategory(activity, "News");
        DataTestSupport.await(() -> channels(activity).equals(Collections.singletonList("1. Channel One")));

        // Clearing the text leaves the category filter in force.
        search.setText("");
        DataTestSupport.await(() -> channels(activity).equals(Arrays.asList("1. Channel One", "3. News Three")));
    }

    @Test
    public void longPressMarksAFavoriteThatFavoritesList() {
        MainActivity activity = start();
        // A long press toggles the favorite mark and reports the change with a toast.
        channel(activity, "3. News Three").performLongClick();
        assertEquals("Added to favorites: News Three", ShadowToast.getTextOfLatestToast());
        chooseCategory(activity, "Favorites");
        DataTestSupport.await(() -> channels(activity).equals(Collections.singletonList("3. News Three")));

        // Unmarking while the Favorites list is shown drops the channel from it, leaving the list
        // empty.
        channel(activity, "3. News Three").performLongClick();
        assertEquals("Removed from favorites: News Three", ShadowToast.getTextOfLatestToast());
        DataTestSupport.await(() -> channels(activity).isEmpty());
    }

    @Test
    public void clickOpensThePlayerScreenOnTheChannel() {
        MainActivity activity = start();
        chooseCategory(activity, "Movies");
        DataTestSupport.await(() -> channels(activity).equals(Collections.singletonList("2. Film Two")));
        // The adapter's item id is the channel id the player intent carries; an audio track stored
        // under that id beforehand must reach the player.
        long id = channelList(activity).getAdapter().getItemId(0);
        new ChannelPreferences(context).putInt(id, "audio_track", 2);

        channel(activity, "2. Film Two").performClick();
        ChannelItem channel = played(activity);
        assertEquals(id, channel.getId());
        // The number is the playlist position, 2, not the channel's position within Movies.
        assertEquals(2, channel.getNumber());
        assertEquals("Film Two", channel.getName());
        assertEquals("http://127.0.0.1:1/2", channel.getUrl());
        assertEquals("Agent/2", channel.getSource().getUserAgent());
        assertEquals(2, channel.getTrackSettings().getAudioTrack());
        assertEquals(3, channel.getCatchupOptions().getDays());
        // The intent also records the list the channel was opened from, here the Movies category.
        assertEquals(ChannelInfoHolder.TYPE_CATEGORY, channel.getListType());
        assertEquals("Movies", channel.getListValue());
        assertFalse(channel.isLocked());
    }

    /**
     * Sends each key as a down event and then an up event, then lets two seconds of main-looper
     * time pass so delayed work posted by the key handling runs.
     */
    private static void type(MainActivity activity, int... keys) {
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void typedNumberPlaysThatChannelOfThePlaylist() {
        MainActivity activity = start();
        // Kids is chosen to show that a typed number addresses the whole playlist: 3 plays News
        // Three, which Kids does not list.
        chooseCategory(activity, "Kids");
        type(activity, KeyEvent.KEYCODE_3);
        // The start comes after the key events have been handled, so the test waits for a started
        // activity before reading it.
        DataTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ChannelItem channel = played(activity);
        assertEquals("News Three", channel.getName());
        assertEquals(3, channel.getNumber());

        // No channel 12: nothing plays, the user is told.
        type(activity, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2);
        // The keys 1 then 2 form 12, beyond the four channels, so only a toast follows.
        DataTestSupport.await(() -> "No channel 12".equals(ShadowToast.getTextOfLatestToast()));
        // The earlier played() call consumed News Three's start, so null here means nothing new
        // was started.
        assertNull(played(activity));
    }

    @Test
    public void unreachablePlaylistShowsTheErrorAndOffersTheProxySettings() throws Exception {
        // Binding to port 0 takes a free port; closing the socket leaves nothing listening there,
        // so the playlist load fails to connect.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        prefs.edit().putString("playlist_url", "http://127.0.0.1:" + port + "/list.m3u").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status);
        DataTestSupport.await(() -> status.getText().toString().startsWith("Failed"));
        assertEquals("Failed to load channels:\nServer connection error", status.getText().toString());
        // Besides the error in the status, the proxy settings dialog is offered and no categories
        // are listed.
        assertTrue(dialog(activity, ProxySetupDialogFragment.class).isAdded());
        assertTrue(categories(activity).isEmpty());

        // The user mends the address in the settings: back on the launcher, it is imported.
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // The fixed address is saved before the OK result arrives, so the launcher that comes back
        // loads it; resumed() is used because the old reference is replaced.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        prefs.edit().putString("playlist_url", server.url("/list.m3u")).commit();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        DataTestSupport.await(() -> channels(resumed()).size() == 4);
        // A successful load clears the error status.
        assertEquals("", ((TextView) resumed().findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void menuOpensExportAndAboutAndTheStartWarnsWithoutWifi() {
        // Turned back on here, so the launcher's start shows the no-Wi-Fi warning.
        prefs.edit().putBoolean("show_no_wifi_dialog", true).commit();
        MainActivity activity = start();
        assertTrue(dialog(activity, NoWifiDialogFragment.class).isAdded());

        shadowOf(activity).clickMenuItem(R.id.menu_export);
        // Export opens ExportConfigActivity for a result, while About opens as a dialog fragment.
        Intent export = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ExportConfigActivity.class.getName(), export.getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertTrue(dialog(activity, AboutDialogFragment.class).isAdded());
    }

    @Test
    public void lockedCategoriesAreHiddenUntilTheToggleUnlocksThem() {
        // Parental control is on with PIN 1234, so a category marked as locked is hidden from the
        // list.
        prefs.edit().putBoolean("parental_control_enabled", true).commit();
        ParentalControlSettings settings = new ParentalControlSettings(context);
        settings.setValue(context, "1234");
        MainActivity activity = start();
        // Kids is chosen before it is locked, to check what the launcher does when the chosen
        // category disappears.
        chooseCategory(activity, "Kids");
        ContentValues locked = new ContentValues();
        locked.put("parental_control", 1);
        // The lock is written to the categories table through the provider; the launcher picks it
        // up without being restarted.
        context.getContentResolver().update(IptvUris.get().categoriesUri(), locked, "title=?", new String[]{"Kids"});
        DataTestSupport.await(() -> categories(activity).equals(Arrays.asList("All channels", "Favorites", "News", "Movies")));
        // The hidden category's channels give way to all channels.
        DataTestSupport.await(() -> channels(activity).size() == 4);

        // News is chosen while Kids is hidden, so after unlocking the list should stay on News.
        chooseCategory(activity, "News");

        shadowOf(activity).clickMenuItem(R.id.menu_parental_control);
        // The PIN dialog is answered with 1234 through the preference test's helper; the right PIN
        // brings Kids back without changing the chosen category.
        enter((AlertDialog) dialog(activity, PinCodeDialog.class).getDialog(), "1234");
        DataTestSupport.await(() -> categories(activity).contains("Kids"));
        assertEquals(Arrays.asList("1. Channel One", "3. News Three"), channels(activity));
    }

    /** Locking from the menu: the item stays checked, and the next tap asks for the PIN. */
    @Test
    public void lockingFromTheMenuStaysCheckedAndTheNextTapAsksForThePin() {
        // The PIN is set and its expiry is pushed back, so the test starts unlocked with the menu
        // item unchecked.
        ParentalControlSettings settings = new ParentalControlSettings(context);
        settings.setValue(context, "1234");
        settings.postponeExpiry();
        MainActivity activity = start();
        // The menu as the action bar builds it.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The checks below rely on the activity changing the item it was given in
        // onCreateOptionsMenu.
        MenuItem item = menu.findItem(R.id.menu_parental_control);
        assertFalse(item.isChecked());

        // While unlocked, locking asks for no PIN: the item becomes checked and no PIN dialog is
        // added.
        shadowOf(activity).clickMenuItem(R.id.menu_parental_control);
        assertTrue(item.isChecked());
        assertNull(dialog(activity, PinCodeDialog.class));
        ParentalControlChannelPlayDecoratorTest.waitPastLockTime();
        assertTrue(settings.isExpired());

        shadowOf(activity).clickMenuItem(R.id.menu_parental_control);
        // Once expired, the tap needs the PIN; cancelling it keeps the item checked and the
        // settings expired.
        AlertDialog pin = (AlertDialog) dialog(activity, PinCodeDialog.class).getDialog();
        pin.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(item.isChecked());
        assertTrue(settings.isExpired());
    }

    @Test
    public void resetAddressEmptiesTheChannelList() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An empty address, saved before the OK result, makes the recreated launcher show the
        // no-playlist status with no categories or channels.
        prefs.edit().putString("playlist_url", "").commit();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        MainActivity reset = resumed();
        assertEquals(context.getString(R.string.no_playlist), ((TextView) reset.findViewById(R.id.status)).getText().toString());
        assertTrue(categories(reset).isEmpty());
        assertTrue(channels(reset).isEmpty());
    }

    /** "Update playlist" imports a changed playlist within the update interval. */
    @Test
    public void updatePlaylistImportsTheNewVersionAtOnce() {
        MainActivity activity = start();
        // The served playlist gains a fifth channel; the menu update must import it even though
        // the update interval has not passed.
        server.serve("/list.m3u", playlist + "#EXTINF:-1 group-title=\"Kids\",Quiz Five\nhttp://127.0.0.1:1/5\n");
        shadowOf(activity).clickMenuItem(R.id.menu_update_playlist);
        // Waiting for the loaders to finish as well keeps the status check from reading a load
        // that is still under way.
        DataTestSupport.await(() -> channels(activity).contains("5. Quiz Five")
                && !LoaderManager.getInstance(activity).hasRunningLoaders());
        assertEquals("", ((TextView) activity.findViewById(R.id.status)).getText().toString());
    }
}
