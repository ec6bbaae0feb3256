package ru.bellevio.android.iptv.common.tvg;

import tvguide.epg.data.model.Program;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class ProgramPosition {

    /** The programme at the position, or null where the guide has none. */
    public Program getProgram() {
        return null;
    }

    /** How far into that programme the position is, in thousandths (0..1000). */
    public int getProgress() {
        return 0;
    }
}
