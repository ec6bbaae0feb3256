/*
 * Runs once on the first TVG work-info value: it detaches itself and asks again for a forced
 * update of each known TVG entry whose work is enqueued or cancelled.
 * ChannelsChangeObserver.initialize creates it with the playlist id that was active at that
 * moment.
 */
package ru.bellevio.android.iptv.common.loader;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

class PlaylistWorkObserver implements Observer<WorkInfos> {
    final ImportService importService;
    final LiveData liveData;
    final ChannelsChangeObserver owner;
    final long playlistId;

    PlaylistWorkObserver(final ChannelsChangeObserver owner, final LiveData liveData,
            final ImportService importService, final long playlistId) {
        this.owner = owner;
        this.liveData = liveData;
        this.importService = importService;
        this.playlistId = playlistId;
    }

    @Override
    public void onChanged(final WorkInfos workInfos) {
        // It is removed before doing any work, so later values are never handled.
        liveData.removeObserver(this);
        // Reads the owner's current snapshot; entries with no work info are skipped.
        for (TvgEntry tvg : owner.knownTvgs) {
            final String url = tvg.url;
            WorkInfos.Entry infoEntry = workInfos.get(url);
            if (infoEntry != null) {
                WorkInfo.State state = infoEntry.getState();

                if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.CANCELLED) {
                    // Request the TVG work again to make sure it is initialized.
                    importService.requestTvgUpdate(playlistId, url, true, TvgLoadTracker.TvgCause.app_initialized_hack);
                }
            }
        }
    }
}
