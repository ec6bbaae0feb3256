/*
 * A channel's playlist data plus how to play it. It is built with the constructor and setters that
 * return this. The with methods return a copy made by the copy constructor with one field changed,
 * leaving the original as it was. Copies are shallow: they share the same Source, and so the same
 * TrackSettings, PlayerConfig and CatchupOptions. writeToIntent and fromIntent carry an item
 * through an Intent, with the URL as data and the rest in a "channel" bundle. position is not
 * written, so an item read back has null, the live edge.
 */
package ru.bellevio.android.iptv.common.player.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Objects;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import tvlib.core.tvg.model.TvgChannel;

/**
 * A playlist channel as the player gets it: its row, the list it was picked from (for next and
 * previous), the stream source and the archive options. Immutable but for the track settings.
 */
public class ChannelItem implements TvgChannel {

    /**
     * What the player sends with the stream request, and the tracks chosen for the channel.
     */
    public static class Source {
        /**
         * Null user agent or referer means none is set; the default Source has both null.
         */
        private final String userAgent;
        private final String referer;
        private final TrackSettings trackSettings;

        public Source(String userAgent, String referer, TrackSettings trackSettings) {
            this.userAgent = userAgent;
            this.referer = referer;
            this.trackSettings = trackSettings;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public String getReferer() {
            return referer;
        }

        public TrackSettings getTrackSettings() {
            return trackSettings;
        }
    }

    /**
     * Track indexes chosen for the channel; -1 means none chosen.
     */
    public static class TrackSettings {
        /**
         * Volatile so that a track set on one thread is seen by readers on another. subtitleTrack
         * has no setter, so it keeps its constructed value.
         */
        private volatile int audioTrack;
        private volatile int subtitleTrack;

        public TrackSettings(int audioTrack, int subtitleTrack) {
            this.audioTrack = audioTrack;
            this.subtitleTrack = subtitleTrack;
        }

        public int getAudioTrack() {
            return audioTrack;
        }

        public void setAudioTrack(int audioTrack) {
            this.audioTrack = audioTrack;
        }

        public int getSubtitleTrack() {
            return subtitleTrack;
        }
    }

    long id;
    long playlistId;
    int number;
    String name;
    String url;
    String iconUrl;
    String group;
    String tvgId;
    String tvgName;
    int tvgShift;
    boolean locked;
    int listType;
    String listValue;
    CatchupOptions catchupOptions;
    /**
     * Each new item gets its own Source, with no user agent or referer and both tracks at -1,
     * until setSource replaces it.
     */
    Source source = new Source(null, null, new TrackSettings(-1, -1));
    /**
     * The shared default config, used until setPlayerConfig is called.
     */
    PlayerConfig playerConfig = PlayerConfig.DEFAULT;
    /**
     * Only withPosition sets this; the constructors and fromIntent leave it null unless copying.
     */
    Long position;

    public ChannelItem(long id, long playlistId, int number, String name, String url) {
        this.id = id;
        this.playlistId = playlistId;
        this.number = number;
        this.name = name;
        this.url = url;
    }

    /**
     * Copies field by field, sharing source, playerConfig and catchupOptions by reference, so
     * track changes made through one copy show in the others.
     */
    protected ChannelItem(ChannelItem other) {
        id = other.id;
        playlistId = other.playlistId;
        number = other.number;
        name = other.name;
        url = other.url;
        iconUrl = other.iconUrl;
        group = other.group;
        tvgId = other.tvgId;
        tvgName = other.tvgName;
        tvgShift = other.tvgShift;
        locked = other.locked;
        listType = other.listType;
        listValue = other.listValue;
        catchupOptions = other.catchupOptions;
        source = other.source;
        playerConfig = other.playerConfig;
        position = other.position;
    }

    public ChannelItem setDetails(String iconUrl, String group, boolean locked) {
        this.iconUrl = iconUrl;
        this.group = group;
        this.locked = locked;
        return this;
    }

    public ChannelItem setTvg(String tvgId, String tvgName, int tvgShift) {
        this.tvgId = tvgId;
        this.tvgName = tvgName;
        this.tvgShift = tvgShift;
        return this;
    }

    /**
     * The list the channel was picked from, as ChannelInfoHolder's type and value.
     */
    public ChannelItem setList(int listType, String listValue) {
        this.listType = listType;
        this.listValue = listValue;
        return this;
    }

    public ChannelItem setSource(Source source) {
        this.source = source;
        return this;
    }

    public ChannelItem setPlayerConfig(PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
        return this;
    }

    public ChannelItem setCatchupOptions(CatchupOptions catchupOptions) {
        this.catchupOptions = catchupOptions;
        return this;
    }

    /**
     * A channel is its own channel; the items that wrap one hand out the wrapped one.
     */
    public ChannelItem getChannel() {
        return this;
    }

    public long getId() {
        return id;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTvgId() {
        return tvgId;
    }

    public String getTvgName() {
        return tvgName;
    }

    public int getTvgShift() {
        return tvgShift;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getListType() {
        return listType;
    }

    public String getListValue() {
        return listValue;
    }

    public CatchupOptions getCatchupOptions() {
        return catchupOptions;
    }

    public Source getSource() {
        return source;
    }

    /**
     * Reads through source, so it always reflects whichever Source was set last.
     */
    public TrackSettings getTrackSettings() {
        return source.getTrackSettings();
    }

    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    /**
     * Where playback starts, in milliseconds; null for the live edge.
     */
    public Long getPosition() {
        return position;
    }

    public ChannelItem withCatchupOptions(CatchupOptions options) {
        // Returns a new item; this item's catchup options stay as they were.
        ChannelItem copy = new ChannelItem(this);
        copy.catchupOptions = options;
        return copy;
    }

    public ChannelItem withUrl(String url) {
        ChannelItem copy = new ChannelItem(this);
        copy.url = url;
        return copy;
    }

    public ChannelItem withPosition(Long position) {
        ChannelItem copy = new ChannelItem(this);
        copy.position = position;
        return copy;
    }

    public boolean isSameChannel(ChannelItem other) {
        // Only id and URL are compared. A withPosition or withCatchupOptions copy still counts as
        // the same channel, but a withUrl copy with a different URL does not. A null argument
        // gives false.
        return other != null && other.id == id && Objects.equals(other.url, url);
    }

    /**
     * The stream URL becomes the intent's data; the rest goes into extras.
     */
    public void writeToIntent(Intent intent) {
        intent.setData(Uri.parse(url));
        Bundle b = new Bundle();
        b.putLong("id", id);
        b.putLong("playlist_id", playlistId);
        b.putInt("number", number);
        b.putString("name", name);
        b.putString("icon", iconUrl);
        b.putString("group", group);
        b.putString("tvg_id", tvgId);
        b.putString("tvg_name", tvgName);
        b.putInt("tvg_shift", tvgShift);
        b.putBoolean("locked", locked);
        b.putInt("list_type", listType);
        b.putString("list_value", listValue);
        b.putString("user_agent", source.getUserAgent());
        b.putString("referer", source.getReferer());
        // -1 means no track chosen, which matches the default fromIntent uses when the key is
        // missing.
        b.putInt("audio_track", source.getTrackSettings().getAudioTrack());
        b.putInt("subtitle_track", source.getTrackSettings().getSubtitleTrack());
        // Enum values are stored by name, and fromIntent reads them back with valueOf.
        b.putString("scale_mode", playerConfig.getScaleMode().name());
        b.putInt("zoom", playerConfig.getZoomPercent());
        b.putString("decoder", playerConfig.getDecoderType(false).name());
        // Catchup keys are written only when options exist; fromIntent checks for the "catchup"
        // key to decide whether to rebuild them.
        if (catchupOptions != null) {
            b.putString("catchup", catchupOptions.getType());
            b.putString("catchup_source", catchupOptions.getSource());
            b.putInt("catchup_days", catchupOptions.getDays());
            b.putLong("catchup_offset", catchupOptions.getOffset());
        }
        // position is not written, so it does not survive the trip through the intent.
        intent.putExtra("channel", b);
    }

    /**
     * Null when the intent carries no channel.
     */
    public static ChannelItem fromIntent(Intent intent, Context context) {
        Uri data = intent.getData();
        Bundle b = intent.getBundleExtra("channel");
        // Both the data URI and the "channel" bundle are needed; if either is missing, the result
        // is null.
        if (data == null || b == null) {
            return null;
        }
        // The URL comes from the intent data, not the bundle. Missing numeric keys read as 0.
        ChannelItem item = new ChannelItem(b.getLong("id"), b.getLong("playlist_id"), b.getInt("number"),
                b.getString("name"), data.toString());
        // Missing audio and subtitle keys give -1. Missing scale mode, zoom and decoder fall back
        // to BEST_FIT, 100 and HARDWARE_PLUS. An unknown enum name makes valueOf throw
        // IllegalArgumentException.
        item.setDetails(b.getString("icon"), b.getString("group"), b.getBoolean("locked"))
                .setTvg(b.getString("tvg_id"), b.getString("tvg_name"), b.getInt("tvg_shift"))
                .setList(b.getInt("list_type"), b.getString("list_value"))
                .setSource(new Source(b.getString("user_agent"), b.getString("referer"),
                        new TrackSettings(b.getInt("audio_track", -1), b.getInt("subtitle_track", -1))))
                .setPlayerConfig(new PlayerConfig(
                        PlayerConfig.ScaleMode.valueOf(b.getString("scale_mode", "BEST_FIT")),
                        b.getInt("zoom", 100),
                        PlayerConfig.DecoderType.valueOf(b.getString("decoder", "HARDWARE_PLUS"))));
        // The key counts as present even when it was written with a null type, so options are
        // rebuilt whenever writeToIntent had catchup options to write.
        if (b.containsKey("catchup")) {
            item.setCatchupOptions(new CatchupOptions(b.getString("catchup"), b.getString("catchup_source"),
                    b.getInt("catchup_days"), b.getLong("catchup_offset")));
        }
        return item;
    }

    @Override
    public String toString() {
        return "ChannelItem{" + id + ", " + number + ". " + name + ", " + url + '}';
    }
}
