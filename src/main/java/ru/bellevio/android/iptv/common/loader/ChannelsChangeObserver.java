/*
 * Tracks the TVG entries of the active playlist across content changes, asks the import service
 * for guide updates when entries appear and cancels TVG work for entries that disappear. The
 * constructor starts a single-thread executor and queues initialize, which takes the first
 * snapshot and, when a playlist is active, attaches a PlaylistWorkObserver on the main thread.
 * Each onChange queues another snapshot on the same executor. queryChanges compares a fresh query
 * with knownTvgs, and applyChanges stores the new set and cancels removed work.
 * notifyPlaylistChanged runs the same step on the caller's thread and then requests updates for
 * every known entry.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import lib.iptv.data.core.work.TvgWorkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.bellevio.android.iptv.common.analytics.Analytics;
import ru.bellevio.android.iptv.common.provider.PlaylistPreferences;
import ru.bellevio.android.iptv.common.provider.IptvUris;
import ru.bellevio.android.iptv.common.tvg.TvgSources;
import ru.bellevio.android.iptv.common.util.tvg.TvgLinks;

/**
 * Observes channel changes and requests TVG updates for the active playlist.
 */
class ChannelsChangeObserver extends ContentObserver {

    private static final String TAG = ChannelsChangeObserver.class.getSimpleName();

    /**
     * Columns read from each TVG source row; queryChanges looks each one up by name.
     */
    private static final String[] CHANNEL_COLUMNS =
            new String[]{"_id", "url", "source", "playlist_id"};
    private final ExecutorService executor;
    /**
     * Last snapshot of TVG entries. It stays null until the first query completes, and while null
     * queryChanges reports every matching entry as new and none as removed. PlaylistWorkObserver
     * reads it directly.
     */
    @SuppressWarnings("java:S2885")
    Set<TvgEntry> knownTvgs;

    private final Context context;

    /**
     * Unlike onChange, it requests an update for every entry in the snapshot, not only new ones.
     * It returns without requests when the active playlist is not the one given. Entries with no
     * playlist but a source are moved to the playlist before their request.
     */
    void notifyPlaylistChanged(long playlistId, final boolean force, final TvgLoadTracker.TvgCause cause) {
        final ChangeSet changeSet = applyChanges();
        if (changeSet.playlistId != playlistId)
            return;

        for (TvgEntry tvg : changeSet.knownTvgs) {
            if (tvg.playlistId == null && tvg.source != null) {
                TvgLinks.moveToPlaylist(context, tvg, true);
            }

            ImportService.getInstance(context).requestTvgUpdate(playlistId, tvg.url, force, cause);
        }
    }

    @Override
    public void onChange(final boolean selfChange) {
        executor.submit(() -> {
            // Runs on the single executor thread, so snapshots are taken one at a time in the
            // order the notifications arrived.
            final ChangeSet changedTvgs = applyChanges();

            // playlistId = -1 means no active playlist.
            if (changedTvgs.playlistId != -1) {
                final ImportService importService = ImportService.getInstance(context);
                // Only URLs absent from the previous snapshot are requested, without forcing.
                for (String url : changedTvgs.newTvgs) {
                    importService.requestTvgUpdate(changedTvgs.playlistId, url, false,
                            TvgLoadTracker.TvgCause.tvg_changed);
                }
            }
        });
    }

    ChannelsChangeObserver(final Context context) {
        // A Handler built without a looper binds to the current thread's looper, so the observer
        // has to be created on a thread that has one.
        super(new Handler());

        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();

        // Queued first on the single-thread executor, so initialize runs before any work that
        // onChange queues.
        executor.submit(this::initialize);
    }
    
    public synchronized void initialize() {
        final ChangeSet changedTvgs = queryChanges();
        // The first snapshot is stored without cancelling work for removed entries, unlike
        // applyChanges.
        knownTvgs = changedTvgs.knownTvgs;

        final long playlistId = changedTvgs.playlistId;
        if (playlistId != -1) {
            final ImportService importService = ImportService.getInstance(context);

            // Ensure TVG work is initialized.
            LiveData<WorkInfos> liveData = importService.getTvgWorkInfos();
            // The observer reads owner.knownTvgs, which was assigned just above.
            final Observer<WorkInfos> observer = new PlaylistWorkObserver(this, liveData,
                importService, playlistId);
            // LiveData.observeForever has to be called on the main thread, hence the post from the
            // executor thread.
            new Handler(android.os.Looper.getMainLooper()).post(() -> liveData.observeForever(observer));
        }
    }

    /**
     * Stores the new snapshot and cancels the TVG work keyed by the URL of each entry that
     * disappeared.
     */
    private synchronized ChangeSet applyChanges() {
        final ChangeSet changedTvgs = queryChanges();
        this.knownTvgs = changedTvgs.knownTvgs;

        for (TvgEntry tvg : changedTvgs.removedTvgs) {
            TvgWorkManager.getInstance(context).cancel(tvg.url);
        }

        return changedTvgs;
    }

    /**
     * Produces the active playlist id, or -1 when there is none, together with all current
     * entries, the URLs that are new against knownTvgs and the entries that are gone.
     */
    private ChangeSet queryChanges() {
        final long playlistId;
        // Get id of the active playlist
        {
            String url = PlaylistPreferences.getInstance(context).getActivePlaylistUrl();
            if (url != null) {
                // Only a playlist with update_time above zero counts as active; if several rows
                // match the URL, the first is taken.
                try (final Cursor cursor = context.getContentResolver().
                        query(IptvUris.get().playlistsUri(), new String[]{"_id"},
                                "playlist_url=? AND update_time >0",
                                new String[]{url},
                                null)) {
                    if (cursor == null || cursor.getCount() == 0) {
                        playlistId = -1;
                    } else {
                        cursor.moveToFirst();
                        playlistId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    }
                }
            } else {
                playlistId = -1;
            }
        }

        // TVG urls
        final List<String> newTvgs = new ArrayList<>();
        // all TVG entries
        final Set<TvgEntry> allTvgEntries = new LinkedHashSet<>();

        try {
            // Query channels.
            try (final Cursor cursor = TvgSources.query(context, playlistId, CHANNEL_COLUMNS)) {
                if (cursor != null && cursor.getCount() > 0) {
                    final int urlIndex = cursor.getColumnIndexOrThrow("url");
                    final int idIndex = cursor.getColumnIndexOrThrow("_id");
                    final int sourceIdIndex = cursor.getColumnIndexOrThrow("source");
                    final int playlistIdIndex = cursor.getColumnIndexOrThrow("playlist_id");
                    TvgEntry tvg;

                    // A fresh cursor sits before its first row, so moveToNext visits every row.
                    while (cursor.moveToNext()) {
                        tvg = new TvgEntry(cursor.getLong(idIndex), cursor.getString(urlIndex),
                                cursor.getString(sourceIdIndex),
                                cursor.isNull(playlistIdIndex) ? null : cursor.getLong(playlistIdIndex));
                        allTvgEntries.add(tvg);
                        // An entry is new when it belongs to no playlist or to the active one and
                        // was not in the last snapshot. With an active playlist 7, an entry with
                        // playlist_id 3 enters allTvgEntries but never newTvgs.
                        if ((tvg.playlistId == null || tvg.playlistId == playlistId)
                                && (knownTvgs == null || !knownTvgs.contains(tvg))) {
                            newTvgs.add(tvg.url);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On failure the collected set is empty or partial, so the known entries stay and
            // nothing is reported as new or removed.
            Analytics.getInstance();
            return new ChangeSet(playlistId, knownTvgs != null ? knownTvgs : allTvgEntries,
                    Collections.emptyList(), Collections.emptyList());
        }

        // TVG entries which are no longer present
        final List<TvgEntry> removedTvgs;

        ChangeSet result;
        if (knownTvgs != null) {
            // TVGs of channels which were deleted from the playlist.
            removedTvgs = new ArrayList<>(knownTvgs);
            // Whatever was known before but is not in the fresh set counts as removed; the
            // comparison uses TvgEntry equality.
            removedTvgs.removeAll(allTvgEntries);
            result = new ChangeSet(playlistId, allTvgEntries, newTvgs, removedTvgs);
        } else {
            // No known TVGs yet, so nothing is reported as removed.
            result = new ChangeSet(playlistId, allTvgEntries, newTvgs, Collections.emptyList());
        }
        return result;
    }

    private static class ChangeSet {
        private final List<String> newTvgs;
        private final List<TvgEntry> removedTvgs;
        private final Set<TvgEntry> knownTvgs;
        private final long playlistId;

        ChangeSet(final long playlistId, final Set<TvgEntry> knownTvgs, final List<String> newTvgs, final List<TvgEntry> removedTvgs) {
            this.playlistId = playlistId;
            this.knownTvgs = knownTvgs;
            this.newTvgs = newTvgs;
            this.removedTvgs = removedTvgs;
        }
    }
}
