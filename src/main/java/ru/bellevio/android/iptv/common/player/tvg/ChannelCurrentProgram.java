/*
 * Pairs a play command with a guide-program tracker and the catchup options that playback started
 * with. seekCurrentProgram moves that shared tracker to a time and returns it, so any later reads
 * through it see the program at that time. createCatchupCommand builds a channel item for archive
 * playback of the tracked or selected program. The starting options come from the channel item and
 * can be replaced later.
 */
package ru.bellevio.android.iptv.common.player.tvg;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import ru.bellevio.android.iptv.common.catchup.CatchupOptions;
import ru.bellevio.android.iptv.common.catchup.CatchupUtils;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.command.PlayCommand;
import ru.bellevio.android.iptv.common.tvg.CurrentProgram;
import tvguide.epg.data.model.Program;

public class ChannelCurrentProgram {

    private final PlayCommand playCommand;

    @NonNull
    private final CurrentProgram currentProgram;
    private CatchupOptions startingCatchupOptions;

    public ChannelCurrentProgram(PlayCommand playCommand, @NonNull CurrentProgram currentProgram) {
        this.playCommand = playCommand;
        // Taken from the channel item. A null value makes createCatchupCommand return null.
        startingCatchupOptions = playCommand.getChannelItem().getCatchupOptions();
        this.currentProgram = currentProgram;
    }

    @Nullable
    public ChannelItem createCatchupCommand() {
        if (startingCatchupOptions == null)
            return null;

        // When getProgress is above 500, the selected program is used; otherwise the program at
        // the tracker's position is used.
        Program program = currentProgram.getProgress() > 500 ? currentProgram.getSelectedProgram() : currentProgram.getProgram();
        if (program == null)
            return null;

        return buildCatchupCommand(program.getStartTime(), System.currentTimeMillis(), program,
                playCommand.getChannelItem(), startingCatchupOptions);
    }

    public static ChannelItem buildCatchupCommand(long startTime, long now, Program program,
                                                  ChannelItem channelItem,
                                                  CatchupOptions startingCatchupOptions) {
        // A start within 2 s of now, or later, gives null options, which is a live item. Example:
        // start 10:00:00 and now 10:00:01.5 gives null. Otherwise the starting type, source, days
        // and offset are copied, with now and the start time added.
        return channelItem.withCatchupOptions(startTime + 2 * 1000 >= now ? null : new CatchupOptions(
                startingCatchupOptions.getType(),
                startingCatchupOptions.getSource(),
                startingCatchupOptions.getDays(),
                startingCatchupOptions.getOffset(),
                now, startTime, program));
    }

    public PlayCommand getPlayCommand(boolean isMulticastSupported) {
        return CatchupUtils.createPlayCommand(playCommand, isMulticastSupported);
    }

    @Deprecated
    @NonNull
    public CurrentProgram getCurrentProgram() {
        return currentProgram;
    }

    public CatchupOptions getStartingCatchupOptions() {
        return startingCatchupOptions;
    }

    public boolean isCatchupAvailable(Context context, long timeMs) {
        return currentProgram.isCatchupAvailable(context, timeMs);
    }

    public void addProgramObserver(Observer observer) {
        currentProgram.addObserver(observer);
    }

    public void removeProgramObserver(Observer observer) {
        currentProgram.removeObserver(observer);
    }

    public void setStartingCatchupOptions(CatchupOptions catchupOptions) {
        this.startingCatchupOptions = catchupOptions;
    }

    @NonNull
    public CurrentProgram seekCurrentProgram(long timeMs) {
        // Mutates the tracker held here, and the same object is returned on every call.
        currentProgram.seek(timeMs);
        return currentProgram;
    }

    @Override
    public String toString() {
        return "ChannelCurrentProgram{" +
                "_playCommand=" + playCommand +
                ", _currentProgram=" + currentProgram +
                ", _startingCatchupOptions=" + startingCatchupOptions +
                '}';
    }
}
