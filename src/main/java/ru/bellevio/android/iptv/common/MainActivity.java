/*
 * The launcher screen. onCreate builds the views and starts the import loader. The import result
 * sets playlistId, which restarts the categories loader and replaces the channel fragment. The
 * fragment reads playlistId and the selected category from its arguments and the search text
 * through getSearchQuery. Clicks on categories change category and rebuild the fragment. Typed
 * digits are collected in typedNumber and resolved after a delay on the main-thread handler.
 * Returning from settings compares playlistUrl and displaySettings with their stored snapshots and
 * recreates the screen when either differs.
 */
package ru.bellevio.android.iptv.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lib.iptv.data.core.query.QueryBuilder;
import ru.bellevio.android.iptv.common.category.ChannelInfoEvent;
import ru.bellevio.android.iptv.common.category.ChannelInfoHolder;
import ru.bellevio.android.iptv.common.dialog.AboutDialogFragment;
import ru.bellevio.android.iptv.common.dialog.DelayedDialogManager;
import ru.bellevio.android.iptv.common.dialog.NoWifiDialogFragment;
import ru.bellevio.android.iptv.common.dialog.ProxySetupDialogFragment;
import ru.bellevio.android.iptv.common.loader.ChannelLoaderStarter;
import ru.bellevio.android.iptv.common.loader.LoaderResult;
import ru.bellevio.android.iptv.common.loader.Playlist;
import ru.bellevio.android.iptv.common.loader.PlaylistImportLoader;
import ru.bellevio.android.iptv.common.parent.ParentalControlChannelPlayDecorator;
import ru.bellevio.android.iptv.common.parent.ParentalControlGlobalToggleManager;
import ru.bellevio.android.iptv.common.parent.PlaylistLoaderBase;
import ru.bellevio.android.iptv.common.player.VideoActivity;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.playable.PlayableItem;
import ru.bellevio.android.iptv.common.player.playable.PlayableItemFactory;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.provider.PlaylistPreferences;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.bellevio.android.iptv.common.widget.recycler.ChannelsAdapter;
import ru.bellevio.android.iptv.common.widget.recycler.RecyclerList;
import ru.net.tritel.tv.R;

/**
 * The launcher: imports the active playlist, lists its categories (all channels and favourites
 * first) and the channels of the chosen one in the view mode set, narrowed by the search text. A
 * click plays a channel in the player screen, a long click marks or unmarks it favourite, typed
 * digits play the channel of that number. The menu holds the parental-control toggle, settings,
 * export and about.
 */
public class MainActivity extends PlaylistLoaderBase implements PlaybackController, HostScreen,
        PlaylistImportLoader.ImportListener, ChannelsRecyclerFragment.ChannelsHost, ChannelsAdapter.ChannelListener {

    /**
     * Loader ids must be distinct within this screen's LoaderManager. REQUEST_SETTINGS shares a
     * value with CATEGORIES_LOADER, but request codes and loader ids are separate spaces.
     */
    private static final int IMPORT_LOADER = 0;
    private static final int CATEGORIES_LOADER = 1;
    private static final int NUMBER_LOADER = 2;
    private static final int REQUEST_SETTINGS = 1;
    /** How long a typed channel number waits for a further digit. */
    private static final long NUMBER_DELAY_MS = 1500;

    /**
     * The menu's checkable parental-control item: checked while parental control is locked.
     */
    private class ParentalToggle extends ParentalControlGlobalToggleManager {
        /**
         * Null until onCreateOptionsMenu attaches the menu item.
         */
        private MenuItem item;
        /**
         * True normally. It is false only while applyState pushes a tap's value through
         * setEnabled, so the preference change that follows does not reach super.
         */
        private boolean notify = true;

        ParentalToggle() {
            super(MainActivity.this, MainActivity.this, null);
        }

        void attach(MenuItem item) {
            this.item = item;
            syncState();
        }

        @Override
        protected Boolean getEnabledState() {
            // Null until the item is attached, so the state reads as unknown before the menu
            // exists.
            return item == null ? null : item.isChecked();
        }

        @Override
        protected void setStateSilently(boolean value) {
            notify = value;
        }

        /**
         * A tap's own change is not synced back: the lock it sets is stored as now, and it counts
         * as expired only once the clock has moved past that.
         */
        @Override
        protected void applyState(boolean nextValue) {
            item.setChecked(nextValue);
            if (notify) {
                notify = false;
                setEnabled(nextValue);
                // Restored so that later outside changes to the preferences reach super again.
                notify = true;
            }
        }

        /** A change of the lock shows or hides the locked categories. */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (notify) {
                super.onSharedPreferenceChanged(prefs, key);
            }
            // Reloads even for this screen's own taps, because the reload does not depend on
            // notify. It is skipped before any playlist is imported (id 0) and for a null key.
            if (key != null && key.startsWith("parental_control") && playlistId != 0) {
                // restartLoader drops the previous categories result and queries again under the
                // new lock.
                LoaderManager.getInstance(MainActivity.this).restartLoader(CATEGORIES_LOADER, null, categoriesCallbacks);
            }
        }
    }

    /**
     * The import loader's callbacks. Results go to onResult, and errors go to the status line.
     */
    private final LoaderManager.LoaderCallbacks<Object> importCallbacks = new LoaderManager.LoaderCallbacks<Object>() {
        @NonNull
        @Override
        public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
            // The active playlist is read when the loader is created, and this screen is the
            // loader's import listener.
            PlaylistImportLoader loader = new PlaylistImportLoader(MainActivity.this, MainActivity.this,
                    Playlist.getActive(MainActivity.this));
            // Arguments come only with "Update playlist", which imports within the interval too.
            loader.setForceUpdate(args != null);
            return loader;
        }

        /** Also reached when a kept import is delivered again to a recreated screen. */
        @Override
        public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
            // This loader always delivers a LoaderResult, which carries both an error text and an
            // import result.
            LoaderResult result = (LoaderResult) data;
            if (result.getError() != null) {
                // The error stays on screen unless onResult receives a non-null result, which
                // clears it.
                status.setText(result.getError());
                // The server did not answer: the connection settings may need a proxy.
                if (result.getError().endsWith(getString(R.string.server_connection_error))) {
                    dialogs.show(new ProxySetupDialogFragment());
                }
            }
            // Called even after an error, so a result delivered alongside the error is still
            // shown.
            onResult(result.getResult());
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Object> loader) {
        }
    };

    /**
     * Supplies the context and the current playlistId on each load. The loaded list goes to
     * showCategories.
     */
    private final ChannelListLoaderCallbacks categoriesCallbacks = new ChannelListLoaderCallbacks(true) {
        @Override
        protected Context getContext() {
            return MainActivity.this;
        }

        @Override
        protected long getPlaylistId() {
            // Read only when the loader starts, so a new id takes effect only through
            // restartLoader.
            return playlistId;
        }

        @Override
        protected void onChannelsLoaded(List<ChannelInfoEvent> channels) {
            showCategories(channels);
        }

        @Override
        protected void onChannelsReset() {
            // Both lists are cleared together. The click handler indexes categories by the
            // adapter's row position, so the two must stay the same length and order.
            categories.clear();
            categoriesAdapter.clear();
        }
    };

    /**
     * Bound to the main looper, so playTypedNumber runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The digits typed so far, at most five, which keeps parseInt well within int range.
     */
    private final StringBuilder typedNumber = new StringBuilder();
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the pending post.
     */
    private final Runnable playTypedNumber = this::playTypedNumber;
    /**
     * Parallel to categoriesAdapter: row n of the list is categories.get(n).
     */
    private final List<ChannelInfoEvent> categories = new ArrayList<>();
    private DelayedDialogManager dialogs;
    private ParentalToggle toggle;
    private TextView status;
    private ListView categoriesView;
    private ArrayAdapter<String> categoriesAdapter;
    /**
     * The selected category. It is restored from saved state and saved again in
     * onSaveInstanceState.
     */
    private ChannelInfoHolder category;
    /**
     * Stays 0 until the first import result arrives. Number typing and the parental reload check
     * this value.
     */
    private long playlistId;
    /**
     * Null until the first edit. The channel fragment reads it on every reload.
     */
    private String searchQuery;
    /**
     * The URL that was active when the screen was created, compared again after settings.
     */
    private String playlistUrl;
    /**
     * A snapshot compared after settings to decide whether the screen needs rebuilding.
     */
    private String displaySettings;
    /**
     * The last channel played or updated, returned by getChannelId.
     */
    private long channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Dialogs shown through this manager are hidden in onPause and handled again in onResume.
        dialogs = new DelayedDialogManager(getSupportFragmentManager());
        toggle = new ParentalToggle();
        // Counterpart of onSaveInstanceState, which writes category.toBundle().
        category = ChannelInfoHolder.fromBundle(savedInstanceState);
        playlistUrl = PlaylistPreferences.getInstance(this).getActivePlaylistUrl();
        displaySettings = getDisplaySettings();
        status = findViewById(R.id.status);
        // The activated row layout draws the row that setItemChecked marks.
        categoriesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1);
        categoriesView = findViewById(R.id.categories);
        categoriesView.setAdapter(categoriesAdapter);
        categoriesView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes categories, because both lists are filled in the same order.
            category = categories.get(position).getHolder();
            showChannels();
        });
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke reloads the shown fragment with the new text.
                searchQuery = s.toString();
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.channels);
                // There is no fragment before the first showChannels commit; the text is then
                // still used when one is created.
                if (fragment != null) {
                    ((ChannelsRecyclerFragment) fragment).reloadChannels();
                }
            }
        });

        // Only on a fresh start, so a rotation does not show the dialog again.
        if (savedInstanceState == null && AppSettings.getInstance(this).isShowNoWifiDialog() && !isOnLocalNetwork()) {
            dialogs.show(new NoWifiDialogFragment());
        }
        // With no playlist no import runs, and playlistId stays 0.
        if (playlistUrl == null) {
            status.setText(R.string.no_playlist);
            // The list restored from before shows the channels of no playlist.
            showChannels();
        } else {
            // initLoader keeps an existing import across recreation instead of starting a new one.
            LoaderManager.getInstance(this).initLoader(IMPORT_LOADER, null, importCallbacks);
        }
    }

    private boolean isOnLocalNetwork() {
        // No active network gives null, which counts as not local, so the dialog is shown offline
        // too.
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && (network.getType() == ConnectivityManager.TYPE_WIFI
                || network.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /** The settings the screen is built with: language, theme and view mode. */
    private String getDisplaySettings() {
        // Unset values join as "null", for example "null|x|" followed by the view mode. The whole
        // string is compared, so a change in any one of the three triggers a rebuild.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getString("language", null) + "|" + prefs.getString("active_theme", null) + "|"
                + AppSettings.getInstance(this).getViewMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with hide in onPause.
        dialogs.onResume();
    }

    @Override
    protected void onPause() {
        // Hidden before super.onPause, while the fragment state may still change.
        dialogs.hide();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the category is saved. playlistId comes back with the import result, and
        // searchQuery is not kept.
        outState.putAll(category.toBundle());
    }

    @Override
    protected void onDestroy() {
        // A pending number must not run on a destroyed screen.
        handler.removeCallbacks(playTypedNumber);
        // Stops the toggle's preference listening for this screen.
        toggle.unregisterListener();
        Loader<Object> loader = LoaderManager.getInstance(this).getLoader(IMPORT_LOADER);
        if (loader != null) {
            ((PlaylistImportLoader) loader).clearListener(this);
        }
        super.onDestroy();
    }

    /** A changed playlist is imported anew; it or changed display settings rebuild the screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            // Objects.equals treats null on either side without throwing.
            boolean playlistChanged = !Objects.equals(playlistUrl, PlaylistPreferences.getInstance(this).getActivePlaylistUrl());
            if (playlistChanged) {
                // Destroyed so that the recreated screen's initLoader builds a loader for the new
                // playlist instead of redelivering the old result.
                LoaderManager.getInstance(this).destroyLoader(IMPORT_LOADER);
            }
            if (playlistChanged || !displaySettings.equals(getDisplaySettings())) {
                // Recreation applies the new playlist, language, theme or view mode.
                recreate();
            }
        }
    }

    /** Shows the imported playlist, unless it is shown already. */
    @Override
    public void onResult(PlaylistImportLoader.ImportResult result) {
        // A null result leaves the status text as it is, for example an import error.
        if (result != null) {
            status.setText(null);
        }
        // For example, with playlistId 0 a result with id 7 sets 7, reloads the categories and
        // shows the channels. A later update that returns 7 again changes nothing on screen.
        if (result != null && result.getPlaylistId() != playlistId) {
            playlistId = result.getPlaylistId();
            // Restarted rather than initialised, so the query runs with the new id.
            LoaderManager.getInstance(this).restartLoader(CATEGORIES_LOADER, null, categoriesCallbacks);
            showChannels();
        }
    }

    @Override
    public void onStatus(String status) {
        this.status.setText(status);
    }

    /** Lists the categories; a selected one that is now hidden gives way to all channels. */
    private void showCategories(List<ChannelInfoEvent> list) {
        categories.clear();
        categories.addAll(list);
        categoriesAdapter.clear();
        // Only the category type has to appear in the list. All channels and favourites always
        // count as listed.
        boolean listed = category.getType() != ChannelInfoHolder.TYPE_CATEGORY;
        for (ChannelInfoEvent event : list) {
            ChannelInfoHolder holder = event.getHolder();
            // All channels and favourites take their titles from resources; other categories use
            // their own title.
            categoriesAdapter.add(holder.getType() == ChannelInfoHolder.TYPE_ALL ? getString(R.string.all_channels)
                    : holder.getType() == ChannelInfoHolder.TYPE_FAVORITES ? getString(R.string.favorites)
                    : holder.getTitle());
            if (holder.equals(category)) {
                listed = true;
                // getCount() - 1 is the index of the row just added.
                categoriesView.setItemChecked(categoriesAdapter.getCount() - 1, true);
            }
        }
        if (!listed) {
            // For example, a category hidden by the parental lock falls back to all channels.
            category = ChannelInfoHolder.allChannels();
            showChannels();
        }
    }

    /** Shows the chosen category's channels in the view mode set. */
    private void showChannels() {
        // Tile mode gets tile fragments, and every other mode gets the grid.
        ChannelsRecyclerFragment fragment = AppSettings.getInstance(this).getViewMode() == AppSettings.ViewMode.Tile
                ? new TileChannelsFragment() : new GridChannelsFragment();
        // The arguments carry the playlist and category. The search text is read from this screen
        // instead.
        fragment.setArguments(ChannelsRecyclerFragment.arguments(playlistId, category));
        // Each call makes a new fragment, which loads its channels anew.
        getSupportFragmentManager().beginTransaction().replace(R.id.channels, fragment).commit();
    }

    @Override
    public ChannelsAdapter.ChannelListener getChannelListener() {
        return this;
    }

    @Override
    public String getSearchQuery() {
        return searchQuery;
    }

    /** Plays the channel, asking for the parental PIN first where it is locked. */
    @Override
    public void onChannelClick(ChannelItem channel) {
        // A null item means nothing is played.
        PlayableItem item = PlayableItemFactory.create(this, getSupportFragmentManager(), channel);
        if (item != null) {
            // The decorator plays through this screen, so playChannel is reached after any PIN
            // check.
            new ParentalControlChannelPlayDecorator(this).playChannel(item);
        }
    }

    /** Marks the channel favourite (by playlist and name), or unmarks it. */
    @Override
    public void onChannelLongClick(ChannelItem channel) {
        ContentResolver resolver = getContentResolver();
        Uri favorites = IptvUris.get().favoritesUri();
        // Deleting first decides the direction: a deleted row means it was a favourite, and no row
        // means it is added.
        boolean removed = resolver.delete(favorites, "playlist_id=? AND name=?",
                new String[]{String.valueOf(channel.getPlaylistId()), channel.getName()}) > 0;
        if (!removed) {
            ContentValues values = new ContentValues();
            values.put("playlist_id", channel.getPlaylistId());
            values.put("name", channel.getName());
            // The stream URL is stored with the row; matching uses only the playlist and name.
            values.put("url", channel.getUrl());
            resolver.insert(favorites, values);
        }
        Toast.makeText(this, getString(removed ? R.string.favorite_removed : R.string.favorite_added,
                channel.getName()), Toast.LENGTH_SHORT).show();
    }

    /** Digits make up a channel number, played once no further digit follows for a moment. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digits are ignored until a playlist is imported. Other keys go to super.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && playlistId != 0) {
            if (typedNumber.length() < 5) {
                // Key codes 0 to 9 run consecutively, so KEYCODE_7 - KEYCODE_0 is 7. Digits beyond
                // the fifth are dropped but still restart the wait.
                typedNumber.append(keyCode - KeyEvent.KEYCODE_0);
            }
            status.setText(typedNumber);
            handler.removeCallbacks(playTypedNumber);
            // Each digit restarts the wait. For example, 1 and then 2 within 1.5 s play channel 12
            // one and a half seconds after the 2.
            handler.postDelayed(playTypedNumber, NUMBER_DELAY_MS);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void playTypedNumber() {
        // Never empty here, since a post always follows an append or an existing digit. Leading
        // zeros vanish: "007" is 7.
        int number = Integer.parseInt(typedNumber.toString());
        // Cleared before the lookup, so the next digit starts a new number.
        typedNumber.setLength(0);
        status.setText(null);
        // Looks the number up within the current category through NUMBER_LOADER. The callback only
        // reports a miss.
        ChannelLoaderStarter.startLoader(this, this, playlistId, number, category, NUMBER_LOADER, item -> {
            if (item == null) {
                Toast.makeText(this, getString(R.string.channel_not_found, number), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Attached on each menu creation, so a rebuilt menu shows the current state.
        toggle.attach(menu.findItem(R.id.menu_parental_control));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_parental_control) {
            toggle.toggle();
        } else if (id == R.id.menu_update_playlist && playlistUrl != null) {
            // A non-null Bundle makes onCreateLoader set forceUpdate, and restartLoader replaces
            // any running import.
            LoaderManager.getInstance(this).restartLoader(IMPORT_LOADER, new Bundle(), importCallbacks);
        } else if (id == R.id.menu_settings) {
            // The result is handled in onActivityResult under REQUEST_SETTINGS.
            startActivityForResult(new Intent(this, IptvApplication.get(this).getSettingsActivity()), REQUEST_SETTINGS);
        } else if (id == R.id.menu_export) {
            // Invoked directly with no view.
            new ExportClickListener(this).onClick(null);
        } else if (id == R.id.menu_about) {
            dialogs.show(new AboutDialogFragment());
        } else {
            // Unhandled items go to super; handled ones return true below.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public ParentalControlGlobalToggleManager getToggleManager() {
        return toggle;
    }

    @Override
    public DelayedDialogManager getDialogs() {
        return dialogs;
    }

    /** Opens the player screen on the channel. */
    @Override
    public void playChannel(ChannelItem channelItem) {
        // Remembered for getChannelId.
        channelId = channelItem.getId();
        Intent intent = new Intent(this, VideoActivity.class);
        // The channel is written into the intent for the player screen to read.
        channelItem.writeToIntent(intent);
        startActivity(intent);
    }

    /** Plays the channel with that id or tvg id, else the one at that index of the list shown. */
    @Override
    public void playTvgChannel(long channelId, int channelIndex, String tvgId, boolean show) {
        // A temporary adapter used only to build the same query and read rows the same way as the
        // shown list.
        ChannelsAdapter adapter = new ChannelsAdapter(this, false, category, false);
        // The extra condition matches the id when it is positive, otherwise the tvg id, otherwise
        // none. For example, with id 0, a null tvg id and index 3, this is the shown list's query
        // and row 3 is played.
        QueryBuilder query = adapter.buildQuery(playlistId, category.getType(), category.getTitle(), searchQuery,
                channelId > 0 ? q -> q.add("channels._id=?", String.valueOf(channelId))
                        : tvgId != null ? q -> q.add("tvg_id=?", tvgId) : null);
        try (Cursor cursor = getContentResolver().query(IptvUris.get().channelsUri(), null, query.getSelection(),
                query.getSelectionArgs(), query.getSortOrder())) {
            // A filtered query plays its first match. An index past the end makes moveToPosition
            // fail, so nothing plays.
            if (cursor != null && cursor.moveToPosition(channelId > 0 || tvgId != null ? 0 : channelIndex)) {
                adapter.bindColumns(cursor);
                playChannel(adapter.createChannelItem(category.getType(), category.getTitle(), cursor));
            }
        }
    }

    @Override
    public long getChannelId() {
        return channelId;
    }

    @Override
    public void updateChannel(long channelId, String channelName) {
        // The name is not kept.
        this.channelId = channelId;
    }

    /** The row of the channel list that has the focus. */
    @Nullable
    @Override
    public RecyclerList.Item getCurrentItem() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.channels);
        View focus = getCurrentFocus();
        // Null without a fragment, without focus, or when the fragment's view is not a
        // RecyclerView.
        if (fragment == null || focus == null || !(fragment.getView() instanceof RecyclerView)) {
            return null;
        }
        // findContainingViewHolder gives null when the focus lies outside the list. The cast
        // requires the list's holders to be RecyclerList.Item.
        return (RecyclerList.Item) ((RecyclerView) fragment.getView()).findContainingViewHolder(focus);
    }

    /** The launcher plays nothing itself. */
    @Override
    public boolean isPlaying() {
        // Both play-state queries answer false for the same reason.
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }
}
