/*
 * Computes seek-bar state for live playback from the wall clock. With a guide program at the
 * current time, the bar shows its progress within the program's duration. Without one, the bar
 * shows the formatted current time, a live label and an empty 0 of 1000 bar. Seeking has no effect
 * on it, and it is active only when the guide is enabled and the user is not dragging.
 */
package ru.bellevio.android.iptv.common.player.progress;

import androidx.annotation.NonNull;

import tvguide.epg.data.model.Program;

import java.util.Date;

import ru.bellevio.android.iptv.common.player.tvg.ChannelCurrentProgram;
import ru.net.tritel.tv.R;

class LiveProgress extends ProgressStrategy {

    LiveProgress(ProgressContext context) {
        super(context);
    }

    @NonNull
    @Override
    public ProgressState getState() {
        long now = System.currentTimeMillis();
        Program program = getProgram();
        if (program != null) {
            // The duration is cast to int, so it must stay under about 24.8 days in milliseconds.
            int duration = (int) program.getDuration();
            int currentPos = program.getProgress(now, duration);

            return new ProgressState(true,
                    false,
                    currentPos,
                    duration,
                    timeFormat.format(new Date(program.getStartTime())),
                    timeFormat.format(new Date(program.getEndTime())),
                    "live progress updater " + program.getTitle() +
                            " now:" + new Date(now) +
                            " duration:" + duration);
        } else {
            String time = context.getFormatter().formatTime(now, context.getTimeOffset());
            // No guide program: the bar has a fixed length of 1000 with progress 0, so it draws as
            // empty.
            return new ProgressState(true,
                    false,
                    0,
                    1000,
                    time,
                    context.getContext().getResources().getString(R.string.time_live),
                    "live no tvg");
        }
    }

    @Override
    public void onSeek(long progress, long seekTimeMs, ProgressView view) {
    }

    @Override
    public Program getProgram() {
        long now = System.currentTimeMillis();
        ChannelCurrentProgram channelProgram = context.getChannelProgram();
        // A missing channel program yields null, which sends getState into the no-guide branch.
        return channelProgram != null ? channelProgram.seekCurrentProgram(now).getProgram() : null;
    }

    @Override
    public boolean isActive() {
        return context.isTvgEnabled()
                && !context.isSeeking();
    }
}
