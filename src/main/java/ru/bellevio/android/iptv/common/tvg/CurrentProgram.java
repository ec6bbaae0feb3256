/*
 * Holds one channel's guide programmes, loaded from TvgSource when create runs, and tracks which
 * of them covers a moving time. seek scans the list, stores the time and programme in the fields
 * inherited from ProgramPosition, and tells registered observers only when the programme object
 * changes. The list is never reloaded, so a guide update needs a new instance. Catchup
 * availability is judged from the channel's catchup days and the current clock.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.tvg.source.TvgSource;
import tvlib.core.tvg.model.TvgChannel;
import tvguide.epg.data.model.Program;

/**
 * A cursor over one channel's guide programmes (read once, when created).
 */
public class CurrentProgram extends ProgramPosition {

    private final List<Program> programs;
    private final int catchupDays;
    /**
     * CopyOnWriteArrayList lets an observer add or remove observers while seek is notifying,
     * without a ConcurrentModificationException.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    private CurrentProgram(List<Program> programs, int catchupDays) {
        this.programs = programs;
        this.catchupDays = catchupDays;
    }

    /** The guide cursor of a channel (a ChannelItem, whose catchup days count), at no time yet. */
    public static CurrentProgram create(Context context, TvgChannel channel) {
        // Channels that are not a ChannelItem, or that have no catchup options, get 0 days, so
        // isCatchupAvailable is then always false.
        CatchupOptions options = channel instanceof ChannelItem ? ((ChannelItem) channel).getCatchupOptions() : null;
        return new CurrentProgram(TvgSource.get(context).getPrograms(channel), options != null ? options.getDays() : 0);
    }

    /** Moves the cursor to the time; observers hear of a programme change (Program or null). */
    @SuppressWarnings("unchecked")
    public void seek(long timeMs) {
        Program previous = program;
        time = timeMs;
        program = null;
        for (Program p : programs) {
            // The first programme in list order that contains the time wins; if none does, program
            // stays null.
            if (p.contains(timeMs)) {
                program = p;
                break;
            }
        }
        // Identity comparison: moving within the same programme sends nothing, while leaving the
        // guide's range notifies once with null.
        if (program != previous) {
            for (Observer observer : observers) {
                observer.onChanged(program);
            }
        }
    }

    /** The programme at the cursor (the user picks none here). */
    public Program getSelectedProgram() {
        return program;
    }

    /** The channel's guide programmes, by start time. */
    public List<Program> getPrograms() {
        return programs;
    }

    /** Whether the archive holds the time: within the channel's catchup days, before now. */
    public boolean isCatchupAvailable(Context context, long timeMs) {
        long now = System.currentTimeMillis();
        return timeMs < now && timeMs >= now - TimeUnit.DAYS.toMillis(catchupDays);
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }
}
