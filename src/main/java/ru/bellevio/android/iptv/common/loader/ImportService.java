package ru.bellevio.android.iptv.common.loader;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class ImportService {

    private static ImportService instance;

    public static synchronized ImportService getInstance(Context context) {
        if (instance == null) {
            instance = new ImportService();
        }
        return instance;
    }

    /** Registers ChannelsChangeObserver on the channels URI; called once when the app starts. */
    public void start() {
    }

    public void onPlaylistLoaded(long playlistId, String playlistUrl, boolean registerTvg, TvgLoadTracker.TvgCause cause) {
    }

    public void requestTvgUpdate(long playlistId, String url, boolean force, TvgLoadTracker.TvgCause cause) {
    }

    public LiveData<WorkInfos> getTvgWorkInfos() {
        return new MutableLiveData<>();
    }
}
