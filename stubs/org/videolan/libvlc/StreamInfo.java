/*
 * Stand-in for tests (no libVLC counterpart): what the stand-in MediaPlayer learns by opening a
 * media's URI, an http(s) GET (with user agent and referer) or a file. An HLS playlist (#EXTM3U with
 * #EXT-X- tags) gives its length (the #EXTINF sum when it has #EXT-X-ENDLIST, else live), its
 * #EXT-X-MEDIA audio and subtitle renditions and the RESOLUTION of its first variant; the first
 * variant's own playlist is opened for the length. Any other answer is a live stream of unknown
 * content. A refused connection, an HTTP status of 400 or more or a missing file is an IOException.
 */
package org.videolan.libvlc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamInfo {

    private static final int MAX_PLAYLIST = 1 << 20;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    /** Milliseconds; 0 for a live stream. */
    long length;
    int width;
    int height;
    final List<String> audio = new ArrayList<>();
    final List<String> subtitles = new ArrayList<>();
    int defaultAudio = -1;
    int defaultSubtitle = -1;

    private final String userAgent;
    private final String referer;

    private StreamInfo(String userAgent, String referer) {
        this.userAgent = userAgent;
        this.referer = referer;
    }

    /** Opens the location (a URL or a file path) and reads what its start says. */
    static StreamInfo open(String location, String userAgent, String referer) throws IOException {
        // A location that starts with a scheme and a colon, such as http: or file:, is used as a
        // URL as it stands; anything else is a file path turned into a file: URL.
        URL url = location.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")
                ? new URL(location) : new File(location).toURI().toURL();
        StreamInfo info = new StreamInfo(userAgent, referer);
        String playlist = info.readPlaylist(url);
        if (playlist != null) {
            info.parse(playlist, url, true);
        }
        return info;
    }

    /** The text when the answer is an HLS playlist, else null (the rest is left unread). */
    private String readPlaylist(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (userAgent != null && !userAgent.isEmpty()) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (referer != null && !referer.isEmpty()) {
            connection.setRequestProperty("Referer", referer);
        }
        if (connection instanceof HttpURLConnection) {
            int status = ((HttpURLConnection) connection).getResponseCode();
            if (status >= 400) {
                ((HttpURLConnection) connection).disconnect();
                throw new IOException("HTTP " + status + " from " + url);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            byte[] start = in.readNBytes(7);
            if (!new String(start, StandardCharsets.UTF_8).equals("#EXTM3U")) {
                return null;
            }
            // After the seven header bytes, at most 1 << 20 more bytes are read, so a longer
            // playlist is cut off there.
            String text = "#EXTM3U" + new String(in.readNBytes(MAX_PLAYLIST), StandardCharsets.UTF_8);
            return text.contains("#EXT-X-") ? text : null;
        }
    }

    private void parse(String playlist, URL base, boolean master) throws IOException {
        double seconds = 0;
        boolean ended = false;
        boolean variantNext = false;
        String variant = null;
        try {
            for (String raw : playlist.split("\n")) {
                String line = raw.trim();
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",", 2)[0].trim());
                } else if (line.equals("#EXT-X-ENDLIST")) {
                    ended = true;
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    addRendition(attributes(line));
                } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    String resolution = attributes(line).get("RESOLUTION");
                    if (resolution != null && width == 0) {
                        String[] size = resolution.split("x");
                        width = Integer.parseInt(size[0].trim());
                        height = Integer.parseInt(size[1].trim());
                    }
                    // Only the URI line after the first #EXT-X-STREAM-INF is kept, because variant
                    // stays non-null once set.
                    variantNext = variant == null;
                } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                    variant = line;
                    variantNext = false;
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("malformed playlist " + base, e);
        }
        // The nested call passes master false, so no deeper variant is opened; a master naming no
        // variant uses its own #EXTINF sum.
        if (master && variant != null) {
            URL variantUrl = new URL(base, variant);
            String media = readPlaylist(variantUrl);
            if (media != null) {
                parse(media, variantUrl, false);
            }
        } else if (ended) {
            // Three #EXTINF:6.0 lines plus #EXT-X-ENDLIST give 18000 ms; without ENDLIST, length
            // stays 0.
            length = Math.round(seconds * 1000);
        }
    }

    private void addRendition(Map<String, String> attributes) {
        boolean isDefault = "YES".equals(attributes.get("DEFAULT"));
        String name = attributes.get("NAME");
        if ("AUDIO".equals(attributes.get("TYPE"))) {
            if (isDefault && defaultAudio == -1) {
                defaultAudio = audio.size();
            }
            audio.add(name);
        } else if ("SUBTITLES".equals(attributes.get("TYPE"))) {
            if (isDefault && defaultSubtitle == -1) {
                defaultSubtitle = subtitles.size();
            }
            subtitles.add(name);
        }
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> result = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            String value = m.group(2);
            result.put(m.group(1), value.startsWith("\"") ? value.substring(1, value.length() - 1) : value);
        }
        return result;
    }
}
