/*
 * Holds the app's one LibVLC, created from the application context with fixed options. get creates
 * it when none is held or the held one is released, and release drops it. get, release and peek
 * all lock on the class. The HTTP referer is a volatile static that IptvMedia reads when media is
 * set. execute runs tasks one at a time, in submission order, on a single daemon thread.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.content.Context;

import org.videolan.libvlc.LibVLC;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one LibVLC instance, its HTTP referer, and a thread for work on the instance.
 */
public final class VlcInstance {

    /**
     * The same options are passed to every instance get creates.
     */
    private static final List<String> OPTIONS = Arrays.asList("--http-reconnect", "--network-caching=1500");
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "VlcInstance");
        thread.setDaemon(true);
        return thread;
    });

    private static LibVLC libVLC;
    /**
     * Starts empty, and IptvMedia adds no referer for an empty value.
     */
    private static volatile String httpReferer = "";

    private VlcInstance() {
    }

    public static synchronized LibVLC get(Context context) {
        if (libVLC == null || libVLC.isReleased()) {
            // The application context is used, so the instance never holds an activity.
            libVLC = new LibVLC(context.getApplicationContext(), OPTIONS);
        }
        return libVLC;
    }

    /**
     * Lets the instance go; players holding it keep it until they are released, and the next get
     * makes a new one.
     */
    public static synchronized void release() {
        if (libVLC != null) {
            LibVLC old = libVLC;
            // The field is cleared before the old instance is released, so the next get creates a
            // new one even if the release throws.
            libVLC = null;
            old.release();
        }
    }

    /**
     * Whether an instance is held now.
     */
    static synchronized LibVLC peek() {
        return libVLC;
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Sent with the stream requests of the media set from now on; empty for none.
     */
    public static void setHttpReferer(String referer) {
        httpReferer = referer;
    }

    static String getHttpReferer() {
        return httpReferer;
    }
}
