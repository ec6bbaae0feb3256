/*
 * Maps parsed playlist attributes onto channels table columns and passes them to a Sink.
 * writeHeader takes the guide address from the #EXTM3U attributes, and writeChannel builds one
 * ContentValues per entry and hands it over in the order it is called. Every value goes through
 * text(), so absent or blank attributes become null columns. Numeric columns go through number(),
 * which stores 0 instead of failing on bad input. One shared instance is created lazily.
 */
package ru.bellevio.android.iptv.common.store;

import android.content.ContentValues;
import android.content.Context;

import java.util.Map;

/**
 * Turns what the playlist parser reads into rows of the channels table and hands them to a sink.
 */
public class ChannelWriter {

    /**
     * Created on the first getInstance call; it holds no per-playlist state, so all callers share
     * it.
     */
    private static ChannelWriter instance;

    /**
     * Where a parsed playlist goes.
     */
    public interface Sink {
        /** The playlist's guide address (url-tvg). */
        void setTvgUrl(String url);

        /** One channel in playlist order, with the channels table's columns. */
        void addChannel(ContentValues channel);
    }

    public static synchronized ChannelWriter getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelWriter();
        }
        return instance;
    }

    /** The address to fetch the icon from at about that size in pixels. */
    public String getIconUrl(String url, int size) {
        return url;
    }

    /**
     * The #EXTM3U attributes: the guide address is url-tvg, else x-tvg-url.
     */
    public void writeHeader(Sink sink, Map<String, String> attributes) {
        // A blank url-tvg counts as absent, so x-tvg-url is tried next; when both are missing the
        // sink is not called at all.
        String url = text(attributes, "url-tvg");
        if (url == null) {
            url = text(attributes, "x-tvg-url");
        }
        if (url != null) {
            sink.setTvgUrl(url);
        }
    }

    /**
     * One channel: "name", "url", the #EXTINF attributes, "group" (#EXTGRP), "user-agent" and
     * "referrer". The group-title attribute wins over #EXTGRP.
     */
    public void writeChannel(Sink sink, Map<String, String> attributes) {
        ContentValues values = new ContentValues();
        values.put("name", text(attributes, "name"));
        values.put("url", text(attributes, "url"));
        // Example: group-title "News" with #EXTGRP "Sport" stores "News"; a blank group-title
        // falls back to "Sport".
        String category = text(attributes, "group-title");
        values.put("category", category != null ? category : text(attributes, "group"));
        values.put("icon", text(attributes, "tvg-logo"));
        values.put("tvg_id", text(attributes, "tvg-id"));
        values.put("tvg_name", text(attributes, "tvg-name"));
        // tvg-shift is in hours; "+2" and "2.5" parse as floats and round to 2 and 3.
        values.put("tvg_shift", number(attributes, "tvg-shift"));
        values.put("catchup", text(attributes, "catchup"));
        values.put("catchup_source", text(attributes, "catchup-source"));
        values.put("catchup_days", number(attributes, "catchup-days"));
        values.put("user_agent", text(attributes, "user-agent"));
        values.put("referrer", text(attributes, "referrer"));
        sink.addChannel(values);
    }

    /**
     * The trimmed value; null when absent or blank.
     */
    private static String text(Map<String, String> attributes, String key) {
        String value = attributes.get(key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /**
     * The value rounded to a whole number; 0 when absent or not a number.
     */
    private static int number(Map<String, String> attributes, String key) {
        String value = text(attributes, key);
        try {
            // Math.round on a float returns an int, so "7.4" gives 7; "abc" throws, and the catch
            // turns it into 0, the same as a missing value.
            return value == null ? 0 : Math.round(Float.parseFloat(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
