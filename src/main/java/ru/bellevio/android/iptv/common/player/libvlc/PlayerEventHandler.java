/*
 * Receives the engine's events and maps each one in translate to a PlaybackEvent or null; only
 * non-null results reach the notifier. Events that arrive after playerRef is cleared are dropped.
 * Two flags, set by the player, steer the mapping: stopRequested turns Stopped into Paused until
 * the next Playing clears it, and mediaChanged lets exactly one MediaChanged through after it is
 * set. Opening resets the PositionTracker, and time, length and seekable events feed it. The flags
 * are volatile, so a write made on one thread is seen by the listener running on another.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.content.Context;

import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;

import java.util.concurrent.atomic.AtomicReference;

import ru.bellevio.android.iptv.common.player.PlaybackStateNotifier;
import ru.bellevio.android.iptv.common.player.state.PlaybackEvent;

/**
 * Turns the engine's events into PlaybackEvents for the notifier, keeping the position tracker up
 * to date. A stop the player asked for (a live pause) is reported as a pause.
 */
final class PlayerEventHandler implements MediaPlayer.EventListener {

    private final PlaybackStateNotifier notifier;
    private final PositionTracker positionTracker;
    private final AtomicReference<MediaPlayer> playerRef;
    /**
     * Set by the player around a stop it makes itself, and cleared here by Playing.
     */
    private volatile boolean stopRequested;
    /**
     * Armed by the player; consumed by the first MediaChanged after it is set.
     */
    private volatile boolean mediaChanged;

    PlayerEventHandler(Context context, VideoSurfaceController videoSurface, PlaybackStateNotifier notifier,
                       PositionTracker positionTracker, AtomicReference<MediaPlayer> playerRef) {
        this.notifier = notifier;
        this.positionTracker = positionTracker;
        this.playerRef = playerRef;
    }

    void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    boolean isStopRequested() {
        return stopRequested;
    }

    void setMediaChanged(boolean mediaChanged) {
        this.mediaChanged = mediaChanged;
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // An empty reference means the player is gone, so late events are ignored.
        if (playerRef.get() == null) {
            return;
        }
        PlaybackEvent playbackEvent = translate(event);
        if (playbackEvent != null) {
            notifier.onPlaybackEvent(playbackEvent);
        }
    }

    private PlaybackEvent translate(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.MediaChanged:
                // Engine MediaChanged events arriving while unarmed are dropped, and the flag is
                // cleared, so a repeated event is dropped too.
                if (!mediaChanged) {
                    return null;
                }
                mediaChanged = false;
                return PlaybackEvent.MediaChanged;
            case MediaPlayer.Event.Opening:
                // Clears the previous media's time, length and seekable before the new media
                // reports its own.
                positionTracker.reset();
                return PlaybackEvent.Opening;
            case MediaPlayer.Event.Buffering:
                return PlaybackEvent.Buffering;
            case MediaPlayer.Event.Playing:
                // Clearing the flag here means a later stop the player did not ask for reports as
                // Stopped.
                stopRequested = false;
                return PlaybackEvent.Playing;
            case MediaPlayer.Event.Paused:
                return PlaybackEvent.Paused;
            case MediaPlayer.Event.Stopped:
                return stopRequested ? PlaybackEvent.Paused : PlaybackEvent.Stopped;
            case MediaPlayer.Event.EndReached:
                return PlaybackEvent.EndReached;
            case MediaPlayer.Event.EncounteredError:
                return PlaybackEvent.Error;
            case MediaPlayer.Event.TimeChanged:
                positionTracker.onTimeChanged(event.getTimeChanged());
                return PlaybackEvent.TimeChanged;
            case MediaPlayer.Event.PositionChanged:
                return PlaybackEvent.PositionChanged;
            case MediaPlayer.Event.LengthChanged:
                positionTracker.onLengthChanged(event.getLengthChanged());
                return PlaybackEvent.LengthChanged;
            case MediaPlayer.Event.SeekableChanged:
                positionTracker.onSeekableChanged(event.getSeekable());
                return PlaybackEvent.SeekableChanged;
            case MediaPlayer.Event.PausableChanged:
                return PlaybackEvent.PausableChanged;
            case MediaPlayer.Event.Vout:
                // A Vout event with zero outputs produces nothing.
                return event.getVoutCount() > 0 ? PlaybackEvent.Vout : null;
            case MediaPlayer.Event.ESAdded:
                // Only audio and text streams map to events; video and other stream types give
                // null.
                if (event.getEsChangedType() == IMedia.Track.Type.Audio) {
                    return PlaybackEvent.AudioTrackAdded;
                }
                return event.getEsChangedType() == IMedia.Track.Type.Text ? PlaybackEvent.SubtitleTrackAdded : null;
            default:
                return null;
        }
    }
}
