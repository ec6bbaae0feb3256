package ru.bellevio.android.iptv.common.loader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test files served from 127.0.0.1, a fresh WorkManager per test and the playlist import as the
 * app runs it.
 */
public class DataTestSupport {

    /**
     * Request path to the bytes served for it; a path with no entry gets a 404 with no body.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** A request for a path held here waits until the latch opens. */
    public final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
    /**
     * Every status text the import listener reported, in arrival order, across all load() calls
     * made on this object.
     */
    public final List<String> statuses = new CopyOnWriteArrayList<>();
    /** Request path to the "User-Agent|Referer" headers it came with. */
    public final Map<String, String> headers = new ConcurrentHashMap<>();
    /**
     * The last result handed to the listener's onResult; it stays null while no import has
     * reported one.
     */
    public final AtomicReference<PlaylistImportLoader.ImportResult> listenerResult = new AtomicReference<>();
    private final HttpServer server;
    private final Context context;

    public DataTestSupport(Context context) throws IOException {
        this.context = context;
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 means
        // the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // This is recorded before any hold, so a test can see that a request arrived while its
            // answer is still held. A missing header shows as "null", by string concatenation.
            headers.put(path, exchange.getRequestHeaders().getFirst("User-Agent") + "|"
                    + exchange.getRequestHeaders().getFirst("Referer"));
            CountDownLatch hold = holds.get(path);
            try {
                if (hold != null) {
                    // The wait lasts at most 20 s, after which the file is served anyway; the body
                    // is looked up after the wait, so a file replaced meanwhile is served in its
                    // new form.
                    hold.await(20, TimeUnit.SECONDS);
                }
            } catch (InterruptedException ignored) {
            }
            byte[] body = files.get(path);
            // A length of -1 tells HttpServer that no body follows, which suits the 404 case.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        // A cached pool serves each request on its own thread, so one held response does not stall
        // the other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // A fresh WorkManager for this test's application (its static one outlives the test).
        Configuration configuration = ((Configuration.Provider) context).getWorkManagerConfiguration();
        // The cast needs the test application to implement Configuration.Provider; the new
        // instance replaces the one that WorkManager.getInstance returns.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    public void stop() {
        // The latches are opened before the server stops, so handler threads blocked in await()
        // finish instead of waiting out their 20 s.
        for (CountDownLatch hold : holds.values()) {
            hold.countDown();
        }
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void serve(String path, String body) {
        files.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Imports the playlist the settings name, as the app does. */
    public LoaderResult load(String playlistUrl, boolean force) {
        // commit() writes synchronously, so the loader sees the new address when it reads the
        // settings.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("playlist_url", playlistUrl).commit();
        PlaylistImportLoader loader = new PlaylistImportLoader(context, new PlaylistImportLoader.ImportListener() {
            @Override
            public void onResult(PlaylistImportLoader.ImportResult result) {
                listenerResult.set(result);
            }

            @Override
            public void onStatus(String status) {
                statuses.add(status);
            }
        }, Playlist.getActive(context));
        loader.setForceUpdate(force);
        AtomicReference<Object> result = new AtomicReference<>();
        // The loader's result comes through this listener and not through ImportListener; load()
        // returns it cast to LoaderResult.
        loader.registerListener(0, (l, data) -> result.set(data));
        loader.startLoading();
        // Delivery is posted to the main thread, so the looper must be idled for it to arrive.
        await(() -> result.get() != null);
        // One more idle runs whatever the delivery queued on the main looper before the caller
        // checks tables or callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        return (LoaderResult) result.get();
    }

    /**
     * A guide programme of the channel from start to stop, as XMLTV writes it; the times carry a
     * +0300 offset, so the guide's own offset is what places them.
     */
    public static String programme(String channel, long start, long stop, String title) {
        // The "Z" pattern writes the offset as +0300 because the zone is GMT+3; for example, a
        // start of 09:00 UTC is written as 120000 +0300.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        return "<programme start=\"" + format.format(new Date(start)) + "\" stop=\"" + format.format(new Date(stop))
                + "\" channel=\"" + channel + "\"><title>" + title + "</title></programme>\n";
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    public static void await(BooleanSupplier condition) {
        // The loop runs 1000 rounds of a 10 ms sleep, about 10 s, not counting the time spent
        // idling.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more after the loop, so one met during the last sleep
        // still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 10 s");
        }
    }
}
