/*
 * Reads the stream line by line as UTF-8 and collects one channel's fields into a map. An address
 * line hands the map to ChannelWriter.writeChannel, and a fresh map starts. Tag lines fill the
 * map, and lines starting with # that match no branch are skipped. The header's attributes go to
 * writeHeader whenever a #EXTM3U line is met.
 */
package lib.iptv.io.playlist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.iptv.io.playlist.error.InvalidFormatException;
import ru.bellevio.android.iptv.common.store.ChannelWriter;

/**
 * Reads an M3U/M3U8 playlist: the #EXTM3U header, then per channel #EXTINF (duration, attributes,
 * the name after the comma), #EXTGRP, #EXTVLCOPT:http-user-agent= / http-referrer= and the
 * address line that ends the channel.
 */
public final class ChannelParser {

    /**
     * Matches key="value" pairs, where a key is letters, digits, underscores or hyphens and a
     * value holds no quote. Unquoted values such as the duration are not matched.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private ChannelParser() {
    }

    /**
     * Writes the header and each channel through the writer into the sink. Throws
     * InvalidFormatException when the first line is neither #EXTM3U nor #EXTINF, and
     * CancellationException as soon as cancelCheck says so.
     */
    public static void parse(InputStream stream, ChannelWriter writer, ChannelWriter.Sink sink,
            BooleanSupplier cancelCheck) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        Map<String, String> channel = new HashMap<>();
        boolean started = false;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (cancelCheck.getAsBoolean()) {
                throw new CancellationException();
            }
            // Byte-order marks are removed before trimming, so a UTF-8 file starting with one
            // still passes the header test below.
            line = line.replace("\uFEFF", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            // Blank lines were skipped above, so leading empty lines are allowed; only the first
            // non-empty line is tested.
            if (!started && !line.startsWith("#EXTM3U") && !line.startsWith("#EXTINF")) {
                throw new InvalidFormatException("Not an M3U playlist");
            }
            started = true;
            if (line.startsWith("#EXTM3U")) {
                writer.writeHeader(sink, attributes(line));
            } else if (line.startsWith("#EXTINF:")) {
                // Example: #EXTINF:-1 tvg-id="a,b" group-title="News",First gives the comma before
                // First, the attributes tvg-id=a,b and group-title=News, and the name First.
                int comma = nameComma(line);
                // A new map replaces the old one, so #EXTGRP or #EXTVLCOPT lines placed before
                // #EXTINF are dropped; without a comma the whole line is searched and no name is
                // set.
                channel = attributes(comma < 0 ? line : line.substring(0, comma));
                if (comma >= 0) {
                    channel.put("name", line.substring(comma + 1));
                }
            } else if (line.startsWith("#EXTGRP:")) {
                // 8 is the length of "#EXTGRP:".
                channel.put("group", line.substring(8));
            } else if (line.startsWith("#EXTVLCOPT:http-") && line.indexOf('=') > 0) {
                // 16 is the length of "#EXTVLCOPT:http-". For example,
                // #EXTVLCOPT:http-user-agent=X stores user-agent=X, and referer is stored as
                // referrer.
                String key = line.substring(16, line.indexOf('='));
                channel.put(key.equals("referer") ? "referrer" : key, line.substring(line.indexOf('=') + 1));
            } else if (!line.startsWith("#")) {
                channel.put("url", line);
                // An address with no name given becomes the name, and an address without any
                // #EXTINF is still written.
                channel.putIfAbsent("name", line);
                writer.writeChannel(sink, channel);
                channel = new HashMap<>();
            }
        }
        // Reached when the stream held no non-empty line.
        if (!started) {
            throw new InvalidFormatException("Empty playlist");
        }
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> result = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(text);
        while (matcher.find()) {
            // Keys are lower-cased so TVG-ID and tvg-id land on the same entry; values keep their
            // case.
            result.put(matcher.group(1).toLowerCase(), matcher.group(2));
        }
        return result;
    }

    /**
     * The first comma outside quotes: the name follows it.
     */
    private static int nameComma(String line) {
        // Each quote flips the state, so commas inside quoted attribute values are passed over; -1
        // when there is no unquoted comma.
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return i;
            }
        }
        return -1;
    }
}
