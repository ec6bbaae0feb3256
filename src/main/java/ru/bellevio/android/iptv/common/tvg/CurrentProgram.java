package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;

import androidx.lifecycle.Observer;

import java.util.Collections;
import java.util.List;

import tvguide.epg.data.model.Program;

// PLACEHOLDER: signatures agreed for the other areas; the data-layer work replaces the bodies.
public class CurrentProgram extends ProgramPosition {

    /** The guide cursor of a channel (a ChannelItem, whose catchup days count), at no time yet. */
    public static CurrentProgram create(Context context, tvlib.core.tvg.model.TvgChannel channel) {
        return new CurrentProgram();
    }

    /** Moves the cursor to the time; observers hear of a programme change (Program or null). */
    public void seek(long timeMs) {
    }

    /** The programme the user picked (the schedule), else the one at the cursor. */
    public Program getSelectedProgram() {
        return null;
    }

    public void setSelectedProgram(Program program) {
    }

    /** The channel's guide programmes, by start time. */
    public List<Program> getPrograms() {
        return Collections.emptyList();
    }

    /** Whether the archive holds the time: within the channel's catchup days, before now. */
    public boolean isCatchupAvailable(Context context, long timeMs) {
        return false;
    }

    public void addObserver(Observer observer) {
    }

    public void removeObserver(Observer observer) {
    }
}
