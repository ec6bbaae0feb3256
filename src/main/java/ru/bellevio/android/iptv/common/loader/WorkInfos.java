package ru.bellevio.android.iptv.common.loader;

import androidx.work.WorkInfo;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class WorkInfos {

    public static class Entry {
        public WorkInfo.State getState() {
            return null;
        }
    }

    public Entry get(String url) {
        return null;
    }
}
