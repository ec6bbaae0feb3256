/*
 * A single shared instance sends events to Android's log at info level and exceptions at warning
 * level, and callers reach it only through getInstance.
 */
package ru.bellevio.android.iptv.common.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * App events and caught exceptions, written to the local log; no analytics service is called.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static final Analytics instance = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // The bundle is joined through its toString, so a null bundle prints as "null".
        Log.i(TAG, name + " " + params);
    }

    public void recordException(Throwable e) {
        Log.w(TAG, "recorded exception", e);
    }
}
