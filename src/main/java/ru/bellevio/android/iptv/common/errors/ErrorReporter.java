package ru.bellevio.android.iptv.common.errors;

import android.util.Log;

/**
 * Crash and error reports, written to the local log; no reporting service is called.
 */
public class ErrorReporter {

    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter get() {
        return instance;
    }

    public void report(Throwable e) {
        Log.e("ErrorReporter", "error", e);
    }
}
