/*
 * Base state for guide cursors: subclasses set program and time, and getProgress turns them into a
 * per-mille offset.
 */
package ru.bellevio.android.iptv.common.tvg;

import tvguide.epg.data.model.Program;

/**
 * A time in a channel's guide and the programme on at that time.
 */
public class ProgramPosition {

    protected Program program;
    protected long time;

    /** The programme at the position, or null where the guide has none. */
    public Program getProgram() {
        return program;
    }

    /** How far into that programme the position is, in thousandths (0..1000). */
    public int getProgress() {
        if (program == null || program.getDuration() <= 0) {
            return 0;
        }
        // Example: start 1000, duration 4000 and time 2000 give 250; times outside the programme
        // are clamped to 0 or 1000.
        return (int) Math.max(0, Math.min(1000, (time - program.getStartTime()) * 1000 / program.getDuration()));
    }
}
