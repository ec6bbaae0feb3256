/*
 * Groups the work infos of guide downloads by the URL that TvgWorkManager reads from each one,
 * keeping one Entry per URL.
 */
package ru.bellevio.android.iptv.common.loader;

import androidx.work.WorkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.iptv.data.core.work.TvgWorkManager;

/**
 * The guide works by URL; of several works for one URL the unfinished one counts.
 */
public class WorkInfos {

    private final Map<String, Entry> entries = new HashMap<>();

    public static class Entry {
        private final WorkInfo info;

        Entry(WorkInfo info) {
            this.info = info;
        }

        public WorkInfo.State getState() {
            return info.getState();
        }
    }

    WorkInfos(List<WorkInfo> infos) {
        // Infos are taken in list order, and a later one replaces the kept one only when the kept
        // one is finished. Finished A then running B keeps B; running B then finished C keeps B.
        // Infos without a URL are skipped.
        for (WorkInfo info : infos) {
            String url = TvgWorkManager.getUrl(info);
            Entry known = entries.get(url);
            if (url != null && (known == null || known.getState().isFinished())) {
                entries.put(url, new Entry(info));
            }
        }
    }

    /** Whether a guide is being fetched or waits to be. */
    public boolean isUpdating() {
        // Returns true as soon as any kept entry is unfinished; an empty map gives false.
        for (Entry entry : entries.values()) {
            if (!entry.getState().isFinished()) {
                return true;
            }
        }
        return false;
    }

    /** Null when the URL has no work. */
    public Entry get(String url) {
        return entries.get(url);
    }
}
