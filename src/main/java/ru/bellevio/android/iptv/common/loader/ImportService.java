/*
 * Ties playlist loads to guide downloads for one application context. start registers a
 * ChannelsChangeObserver on the channels URI and its subtree, and onPlaylistLoaded passes the
 * playlist to that observer. requestTvgUpdate enqueues the guide work for a URL through
 * TvgWorkManager, and getTvgWorkInfos exposes those works grouped by URL as WorkInfos.
 */
package ru.bellevio.android.iptv.common.loader;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import lib.iptv.data.core.work.TvgWorkManager;
import ru.bellevio.android.iptv.common.provider.IptvUris;

/**
 * Keeps the guide of the active playlist up to date: watches the channels for guide sources and
 * requests their background work.
 */
public class ImportService {

    private static ImportService instance;

    private final Context context;
    private ChannelsChangeObserver observer;

    private ImportService(Context context) {
        this.context = context;
    }

    /**
     * One service per application context.
     */
    public static synchronized ImportService getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Contexts are compared by identity; a different application context gets a new service,
        // whose observer stays null until its own start runs.
        if (instance == null || instance.context != app) {
            instance = new ImportService(app);
        }
        return instance;
    }

    /** Registers ChannelsChangeObserver on the channels URI; called once when the app starts. */
    public void start() {
        observer = new ChannelsChangeObserver(context);
        // Passing true also registers for descendant URIs, so changes below the channels URI reach
        // the observer as well.
        context.getContentResolver().registerContentObserver(IptvUris.get().channelsUri(), true, observer);
    }

    /**
     * The playlist is loaded: every guide source known for it is requested, forced when
     * registerTvg (after a fresh import).
     */
    public void onPlaylistLoaded(long playlistId, String playlistUrl, boolean registerTvg, TvgLoadTracker.TvgCause cause) {
        // The observer is null until start has run, and a load reported before then is ignored.
        if (observer != null) {
            observer.notifyPlaylistChanged(playlistId, registerTvg, cause);
        }
    }

    /**
     * Enqueues the guide work for the URL: a waiting or running one is kept unless forced.
     */
    public void requestTvgUpdate(long playlistId, String url, boolean force, TvgLoadTracker.TvgCause cause) {
        // When TvgWorkManager calls back with the work id, the tracker for this URL records that
        // request together with its cause.
        TvgWorkManager.getInstance(context).enqueue(url, force,
                id -> TvgLoadTracker.getInstance(url).onRequest(id, cause));
    }

    /** The guide works by URL. */
    public LiveData<WorkInfos> getTvgWorkInfos() {
        // Each new list of work infos from TvgWorkManager is rebuilt into a WorkInfos.
        return Transformations.map(TvgWorkManager.getInstance(context).getWorkInfos(), WorkInfos::new);
    }
}
