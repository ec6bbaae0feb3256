/*
 * Immutable value that carries a channel's catchup settings. ChannelResolver reads it to build an
 * archive address, and the seven-argument constructor turns the live settings into an archive
 * request with times in milliseconds.
 */
package ru.bellevio.android.iptv.common.catchup;

import tvguide.epg.data.model.Program;

/**
 * A channel's archive settings from the playlist (catchup type, URL template, days, offset), and,
 * for an archive playback, the time it was asked for, the time it starts at and its programme.
 */
public class CatchupOptions {

    private final String type;
    private final String source;
    private final int days;
    private final long offset;
    private final long requestTime;
    private final long positionTime;
    private final Program program;

    /**
     * Live settings only: the request and position times are zero and there is no programme, so
     * isArchive is false.
     */
    public CatchupOptions(String type, String source, int days, long offset) {
        this(type, source, days, offset, 0L, 0L, null);
    }

    /**
     * positionTime is where the archive playback starts, and requestTime is the moment it was
     * asked for; ChannelResolver turns both into seconds.
     */
    public CatchupOptions(String type, String source, int days, long offset, long requestTime,
                          long positionTime, Program program) {
        this.type = type;
        this.source = source;
        this.days = days;
        this.offset = offset;
        this.requestTime = requestTime;
        this.positionTime = positionTime;
        this.program = program;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public int getDays() {
        return days;
    }

    public long getOffset() {
        return offset;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getPositionTime() {
        return positionTime;
    }

    public Program getProgram() {
        return program;
    }

    /**
     * An archive playback, as opposed to the live channel's settings alone.
     */
    public boolean isArchive() {
        // Zero or a negative position means live; for example, the four-argument constructor sets
        // the position to 0, so it gives false.
        return positionTime > 0;
    }

    @Override
    public String toString() {
        return "CatchupOptions{" + type + ", " + source + ", days=" + days + ", position=" + positionTime + '}';
    }
}
