/*
 * Base for providers that draw on the shared ProgressContext. It maps bar positions to seek
 * targets relative to the current programme's start time, and leaves the state and seek handling
 * to subclasses.
 */
package ru.bellevio.android.iptv.common.player.progress;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import tvguide.epg.data.model.Program;

/**
 * A progress shown along a guide programme or a stream, over the shared context.
 */
abstract class ProgressStrategy implements ProgressProvider {

    protected final ProgressContext context;
    /**
     * Each strategy instance owns its own formatter; ProgressContext's thread-local calculators
     * are separate from this one.
     */
    protected final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    ProgressStrategy(ProgressContext context) {
        this.context = context;
    }

    /**
     * A bar along a programme seeks to the guide time at that point.
     */
    @Override
    public long getSeekTime(int progress) {
        Program program = getProgram();
        // With no programme, the bar position is returned unchanged. With a programme starting at
        // 1,000,000 ms, position 30,000 gives 1,030,000.
        return program == null ? progress : program.getStartTime() + progress;
    }
}
