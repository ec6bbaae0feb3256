/*
 * Tests RemoteFileSync against a loopback HTTP server. The server serves one body with a
 * Last-Modified date and answers 304 when If-Modified-Since is not older than that date. The first
 * getSyncedFile call downloads before it returns. Once the stored sync time is two hours old, the
 * next call still returns the current file and fetches the changed body into a sibling .new file
 * in the background, and a later call swaps that file in. A second test feeds a cut-off chunked
 * response and expects null with no file left.
 */
package ru.bellevio.android.iptv.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import ru.bellevio.android.iptv.common.loader.DataTestSupport;

@RunWith(RobolectricTestRunner.class)
public class RemoteFileSyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Counts every request, 304 answers included, so a test can tell whether a call reached the
     * server.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the test thread changes body and modified while the server's thread reads
     * them.
     */
    private volatile String body = "v1";
    private volatile long modified = 1_600_000_000_000L;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, which sync() reads back through getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/guide.xml", exchange -> {
            requests.incrementAndGet();
            // A new formatter on every request, because SimpleDateFormat is not thread-safe. The
            // pattern is the HTTP date form, in GMT.
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            try {
                // HTTP dates carry whole seconds only. Both 1,600,000,000,000 and that value plus
                // 60,000 are whole seconds, so the comparison with the parsed date stays exact.
                if (since != null && http.parse(since).getTime() >= modified) {
                    // A length of -1 sends the 304 with no body.
                    exchange.sendResponseHeaders(304, -1);
                    exchange.close();
                    return;
                }
            } catch (java.text.ParseException e) {
                // An unparsable date fails the exchange instead of serving the body.
                throw new java.io.IOException(e);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Last-Modified", http.format(new Date(modified)));
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Delay 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private RemoteFileSync sync(File file) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/guide.xml");
        // "guide" is the key the last sync time is stored under, which the test later backdates.
        return new RemoteFileSync(file, url, RuntimeEnvironment.getApplication(), "guide");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadsThenRefreshesHourlyThroughNewFile() throws Exception {
        File file = new File(folder.getRoot(), "guide.xml");
        RemoteFileSync sync = sync(file);

        assertEquals(file, sync.getSyncedFile());
        // The first call downloads before it returns, so the file already holds v1.
        assertEquals("v1", read(file));

        // Within the hour: the same file, no request.
        assertEquals(file, sync.getSyncedFile());
        assertEquals(1, requests.get());

        // An hour later with a changed file: it arrives as .new in the background ...
        body = "v2";
        // One minute newer than the date the copy was served with, so the conditional request gets
        // a 200 carrying v2.
        modified += 60_000;
        Context context = RuntimeEnvironment.getApplication();
        // Backdating the stored sync time by two hours makes the next call due without waiting an
        // hour.
        context.getSharedPreferences(context.getPackageName() + "_filesync", 0).edit()
                .putLong("guide", System.currentTimeMillis() - 2 * 3600_000L).commit();
        File newFile = new File(folder.getRoot(), "guide.xml.new");
        // The due call still returns the old file at once.
        assertEquals(file, sync.getSyncedFile());
        // A second call while that sync runs starts no other.
        assertEquals(file, sync.getSyncedFile());
        // Waits for the background download. The sleep then gives any second sync time to make a
        // third request before the count is checked.
        DataTestSupport.await(newFile::exists);
        Thread.sleep(200);
        assertEquals(2, requests.get());
        assertEquals("v1", read(file));
        assertEquals("v2", read(newFile));

        // ... and is swapped in on the next call.
        assertEquals(file, sync.getSyncedFile());
        assertEquals("v2", read(file));
        assertFalse(newFile.exists());
    }

    /** A broken first download gives null and leaves no partial file to be taken as the copy. */
    @Test
    public void failedFirstDownloadLeavesNoFile() throws Exception {
        // Backlog 1 on loopback, since the hand-written server answers one connection only.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket client = socket.accept()) {
                    // Reads the request once, without parsing it, so the reply follows the
                    // client's request.
                    client.getInputStream().read(new byte[4096]);
                    // The chunk header announces hex 64, that is 100 bytes, but only 2 follow
                    // before the socket closes, so the download breaks off partway.
                    client.getOutputStream().write(
                            "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\nv1".getBytes(StandardCharsets.US_ASCII));
                } catch (java.io.IOException ignored) {
                }
            });
            answer.start();
            File file = new File(folder.getRoot(), "guide.xml");
            URL url = new URL("http://127.0.0.1:" + socket.getLocalPort() + "/guide.xml");

            assertNull(new RemoteFileSync(file, url, RuntimeEnvironment.getApplication(), "guide").getSyncedFile());
            assertFalse(file.exists());
            // Joining here lets the answering thread finish before the server socket is closed.
            answer.join();
        }
    }
}
