/*
 * Opens URL connections with 15-second connect and read timeouts, and connect turns HTTP error
 * statuses into exceptions for both public methods. open hands back the response body for the
 * caller to read and close. download copies the body into a file, sends If-Modified-Since when
 * given a time, writes nothing on 304, and stamps the file with the server's Last-Modified.
 * Because the file keeps that stamp, passing file.lastModified() to the next download asks the
 * server only for something newer than what was saved.
 */
package lib.core.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

/**
 * HTTP(S) downloads: a stream to read, or a file written only when the server has a newer one.
 */
public final class FileDownloader {

    /**
     * Applied separately to connecting and to each read, so a slow transfer fails only when a
     * single read waits this long.
     */
    private static final int TIMEOUT_MS = 15000;

    private FileDownloader() {
    }

    /**
     * Opens the address for reading. A 4xx or 5xx answer throws FileNotFoundException for 404 and
     * 410, an IOException with the status otherwise.
     */
    public static BufferedInputStream open(URI uri) throws IOException {
        // No If-Modified-Since is sent, so a reachable resource always answers with its body; the
        // connection stays open until the caller closes the returned stream.
        URLConnection connection = connect(uri.toURL(), 0);
        return new BufferedInputStream(connection.getInputStream());
    }

    /**
     * Writes the address into file. With lastModified above 0 the server is asked for a newer
     * copy only; false means it answered 304 Not Modified and nothing was written. A download
     * that breaks off throws and leaves no file.
     */
    public static boolean download(File file, URL url, long lastModified) throws IOException {
        URLConnection connection = connect(url, lastModified);
        // A 304 passes connect because it is below 400; checking it here keeps the existing file
        // from being overwritten with the empty body.
        if (connection instanceof HttpURLConnection
                && ((HttpURLConnection) connection).getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            ((HttpURLConnection) connection).disconnect();
            return false;
        }
        // The catch also covers the FileOutputStream constructor, so a file that cannot be opened
        // is deleted and the error rethrown as well.
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A broken download leaves no partial file behind.
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            throw e;
        }
        // Zero means the header is missing, and the file then keeps the modification time of the
        // write.
        long modified = connection.getLastModified();
        if (modified > 0) {
            //noinspection ResultOfMethodCallIgnored
            file.setLastModified(modified);
        }
        return true;
    }

    /**
     * getResponseCode sends the request, so the timeouts, the condition header and the redirect
     * flag must all be set before it; connections that are not HTTP skip the status check and are
     * returned before any request is made.
     */
    private static URLConnection connect(URL url, long ifModifiedSince) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (ifModifiedSince > 0) {
            connection.setIfModifiedSince(ifModifiedSince);
        }
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            http.setInstanceFollowRedirects(true);
            int code = http.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
                http.disconnect();
                throw new FileNotFoundException(url.toString());
            }
            if (code >= 400) {
                http.disconnect();
                throw new IOException("HTTP " + code + " " + url);
            }
        }
        return connection;
    }
}
