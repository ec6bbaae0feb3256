/*
 * Holds one ErrorReporter, created when the class loads; get always returns that same instance,
 * and the class does nothing else.
 */
package ru.bellevio.android.iptv.common.errors;

/**
 * Crash and error reporting: no reporting service is called.
 */
public class ErrorReporter {

    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter get() {
        return instance;
    }
}
