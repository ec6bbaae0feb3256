/*
 * Turns a channel into the item the player opens. resolve checks the channel's CatchupOptions, and
 * for an archive request it rewrites the URL through archiveUrl. archiveUrl picks a scheme by
 * catchup type, then fills a template through fill or appends query parameters through shiftUrl.
 * The start position comes from the start params when they are given.
 */
package ru.bellevio.android.iptv.common.channel;

import java.util.concurrent.TimeUnit;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.player.PlayerStartParams;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;

/**
 * Works out what the engine opens for a channel: its stream, or for an archive playback the
 * address its catchup type and template give, and where to start.
 */
public final class ChannelResolver {

    private ChannelResolver() {
    }

    public static ChannelItem resolve(ChannelItem channel, PlayerStartParams params, boolean isChromecast) {
        ChannelItem result = channel;
        CatchupOptions catchup = channel.getCatchupOptions();
        if (catchup != null && catchup.isArchive()) {
            result = result.withUrl(archiveUrl(channel.getUrl(), catchup));
        }
        // Any non-null params replaces the channel's own position, even when its position field is
        // null.
        return result.withPosition(params != null ? params.position : channel.getPosition());
    }

    /**
     * Catchup types: "default" (the template is the address), "append" (the template follows the
     * stream address), "shift" (utc and lutc parameters) and "flussonic".
     */
    static String archiveUrl(String url, CatchupOptions catchup) {
        // Catchup times arrive in milliseconds, and every URL scheme here uses Unix seconds; for
        // example, 1700000000000 ms becomes 1700000000.
        long start = TimeUnit.MILLISECONDS.toSeconds(catchup.getPositionTime());
        long now = TimeUnit.MILLISECONDS.toSeconds(catchup.getRequestTime());
        // A missing type falls through to the default branch; lower-casing lets "Shift" match
        // "shift".
        String type = catchup.getType() == null ? "default" : catchup.getType().toLowerCase();
        String source = catchup.getSource();
        switch (type) {
            case "append":
                return url + fill(source == null ? "" : source, start, now, catchup);
            case "shift":
            case "archive":
                return shiftUrl(url, start, now);
            case "flussonic":
            case "fs": {
                // The duration is clamped at zero, so a start after the request time never gives a
                // negative length. For example, start 1000 and now 4600 give
                // "index-1000-3600.m3u8", placed after the URL's last slash.
                long duration = Math.max(now - start, 0);
                int slash = url.lastIndexOf('/');
                String base = url.substring(0, slash + 1);
                return url.contains(".m3u8")
                        ? base + "index-" + start + "-" + duration + ".m3u8"
                        : base + "timeshift_abs-" + start + ".ts";
            }
            default:
                // When the default type has no template, it falls back to the shift parameters, so
                // a channel with only archive days still gets an address.
                return source == null || source.isEmpty() ? shiftUrl(url, start, now) : fill(source, start, now, catchup);
        }
    }

    private static String shiftUrl(String url, long start, long now) {
        return url + (url.contains("?") ? "&" : "?") + "utc=" + start + "&lutc=" + now;
    }

    private static String fill(String template, long start, long now, CatchupOptions catchup) {
        // The end comes from the programme when there is one, otherwise from the request time. For
        // example, start 1000 and a programme ending at 4600 s give ${duration} 3600, while
        // ${offset} always uses now minus start.
        long end = catchup.getProgram() != null
                ? TimeUnit.MILLISECONDS.toSeconds(catchup.getProgram().getEndTime()) : now;
        return template
                .replace("${start}", String.valueOf(start))
                .replace("{utc}", String.valueOf(start))
                .replace("${end}", String.valueOf(end))
                .replace("{utcend}", String.valueOf(end))
                .replace("${duration}", String.valueOf(end - start))
                .replace("${timestamp}", String.valueOf(now))
                .replace("{lutc}", String.valueOf(now))
                .replace("${offset}", String.valueOf(now - start));
    }
}
