/*
 * Computes seek-bar state for catchup playback by turning the player's position into a guide time.
 * Both getState and getProgram read the position, raise a negative value to 0, add the starting
 * catchup options' position time, and seek the channel's shared program tracker to that instant.
 * When no program is found there, getState falls back to the live strategy if the guide is
 * enabled, or to the idle state otherwise. onSeek shows how far the reached position is from the
 * requested time, and the strategy stays inactive while the user drags the bar.
 */
package ru.bellevio.android.iptv.common.player.progress;

import android.content.Context;

import androidx.annotation.NonNull;

import tvguide.epg.data.model.Program;

import java.util.Date;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.player.MediaControllerView;
import ru.bellevio.android.iptv.common.player.tvg.ChannelCurrentProgram;
import ru.bellevio.android.iptv.common.tvg.ProgramPosition;
import ru.net.tritel.tv.R;

public class CatchupProgress extends ProgressStrategy {

    public CatchupProgress(ProgressContext context) {
        super(context);
    }

    @NonNull
    @Override
    public ProgressState getState() {
        // if current program is null
        Program program = getProgram();
        // No program at the mapped time: the live state is used when guide data is on, otherwise
        // the idle state.
        if (program == null) {
            if (context.isTvgEnabled())
                return new LiveProgress(context).getState();
            else
                return ProgressProvider.idle;
        }

        // playback position
        long position = context.getService().getPlayerController().getPosition();
        // A negative player position is treated as 0, so the guide time never falls before the
        // catchup start.
        if (position < 0)
            position = 0L;

        ChannelCurrentProgram channelProgram = context.getChannelProgram();
        CatchupOptions catchupOptions = channelProgram.getStartingCatchupOptions();
        // Guide time is the playback offset plus the catchup start time. For example, a position
        // of 90 000 ms from a start at 10:00:00 gives 10:01:30.
        long now = position + catchupOptions.getPositionTime();
        ProgramPosition programPosition = channelProgram.seekCurrentProgram(now);

        String seekingRepr = context.isSeeking()
                ? "tvg seek program=" + program.getTitle() + " now=" + new Date(now)
                : "tvg !seek, tvg.start=" + new Date(catchupOptions.getProgram().getStartTime())
                + " tvg.pos=" + new Date(catchupOptions.getPositionTime())
                + " tvg.progress=" + programPosition.getProgress();

        // The bar length is the program length less one second. A 10:00–11:00 program gives 3 599
        // 000 ms.
        int max = (int)(program.getEndTime() - 1000L - program.getStartTime());
        int progress = (int)(now - program.getStartTime());

        // Progress is capped at max, so the thumb never passes the end. Example: now at 10:59:59.5
        // gives 3 599 500, which is shown as 3 599 000.
        long realProgress = Math.min(progress, max);

        // Calling getProgram() again repeats the position-to-guide mapping, seeking the tracker
        // once more.
        ProgressState state = new ProgressState(
                true,
                getProgram() != null,
                (int)realProgress,
                max,
                timeFormat.format(new Date(program.getStartTime())),
                timeFormat.format(new Date(program.getEndTime())),
                "catchup progress updater: playbackPos=" + position + "-> progress=" + realProgress +
                        ": " + (isNoTitleProgram(context.getContext(), program) ? "fake " + seekingRepr : seekingRepr)
        );
        return state;
    }

    @Override
    public void onSeek(long progress, long seekTimeMs, ProgressView view) {
        // Shows the gap between the requested seek time and the position the player reached. For
        // example, 600 000 − 590 000 gives 10 000 ms.
        String time = context.getFormatter()
                .formatDuration(seekTimeMs - progress, true);
        ((MediaControllerView)view).setSeekTime(time);
    }

    public static boolean isNoTitleProgram(Context context, Program program) {
        // Matches the title against the localized placeholder string. The result only marks the
        // debug text as "fake".
        return context.getString(R.string.program_no_title).equals(program.getTitle());
    }

    @Override
    public Program getProgram() {
        long position = context.getService().getPlayerController().getPosition();
        if (position < 0)
            position = 0L;

        ChannelCurrentProgram channelProgram = context.getChannelProgram();
        CatchupOptions catchupOptions = channelProgram.getStartingCatchupOptions();
        // Uses the same mapping as getState: clamped position plus catchup position time, then a
        // seek of the shared tracker.
        return channelProgram
                .seekCurrentProgram(position + catchupOptions.getPositionTime())
                .getProgram();
    }

    @Override
    public boolean isActive() {
        // Drag updates are left to the user, so periodic refreshes skip this strategy while
        // seeking.
        return !context.isSeeking();
    }
}
