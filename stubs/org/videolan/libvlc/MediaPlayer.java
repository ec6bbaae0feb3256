/*
 * Stand-in for tests: replaces libVLC's MediaPlayer on the test class path (the native engine cannot
 * load on the JVM). It decodes nothing. play() opens the media's URI on a background thread
 * (StreamInfo: an http(s) GET with the LibVLC user agent and the media's ":http-referrer=" option,
 * or a file) and reports to the EventListener, on the main looper, what an engine reports for the
 * calls made: MediaChanged on setMedia; Opening, then Playing when the URI answers or
 * EncounteredError when it does not; LengthChanged and SeekableChanged, ESAdded for the tracks the
 * stream names, Vout (and the video size to the layout listener) while views are attached;
 * TimeChanged every 250 ms of wall clock while playing; EndReached when a known length is reached;
 * Paused/Playing on pause()/play(); Stopped on stop(). Volume, track choice and seeking (when a
 * length is known) act on its own clock and track lists; the other setters (renderer, aspect, scale,
 * video track, subtitles view, window size) change nothing, as nothing is drawn.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MediaPlayer {

    public static class Event {
        public static final int MediaChanged = 256;
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;
        public static final int PositionChanged = 268;
        public static final int SeekableChanged = 269;
        public static final int PausableChanged = 270;
        public static final int LengthChanged = 273;
        public static final int Vout = 274;
        public static final int ESAdded = 276;

        public final int type;
        private final long value;

        Event(int type, long value) {
            this.type = type;
            this.value = value;
        }

        public long getTimeChanged() {
            return value;
        }

        public long getLengthChanged() {
            return value;
        }

        public boolean getSeekable() {
            return value != 0;
        }

        public int getVoutCount() {
            return (int) value;
        }

        public int getEsChangedType() {
            return (int) value;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private enum State { IDLE, OPENING, PLAYING, PAUSED, ENDED, ERROR }

    private static final long TICK_MS = 250;
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "MediaPlayer-clock");
        thread.setDaemon(true);
        return thread;
    });

    private final LibVLC libVLC;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VideoOutput vout = new VideoOutput();
    private volatile EventListener listener;

    private Media media;
    private State state = State.IDLE;
    private boolean released;
    /** Counts playbacks; an open or tick of an older one is dropped. */
    private int session;
    private StreamInfo stream;
    private ScheduledFuture<?> clock;
    /** Position at the last start, pause or seek, and when that was (now()). */
    private long baseTime;
    private long baseClock;
    private long pendingTime = -1;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private int volume = 100;

    /**
     * Any ILibVLC that is not this stub's LibVLC makes the cast throw ClassCastException, whereas
     * libVLC's MediaPlayer takes any ILibVLC.
     */
    public MediaPlayer(ILibVLC libVLC) {
        this.libVLC = (LibVLC) libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /** Sets the media (null for none), ending any playback of the previous one without events. */
    public synchronized void setMedia(IMedia media) {
        if (media != null) {
            media.setDefaultMediaPlayerOptions();
        }
        halt(State.IDLE);
        this.media = (Media) media;
        post(Event.MediaChanged, 0);
    }

    public synchronized boolean hasMedia() {
        return media != null;
    }

    public synchronized IMedia getMedia() {
        return media;
    }

    public synchronized void play() {
        if (released || media == null || state == State.OPENING || state == State.PLAYING) {
            return;
        }
        if (state == State.PAUSED) {
            baseClock = now();
            state = State.PLAYING;
            post(Event.Playing, 0);
            return;
        }
        final int id = ++session;
        state = State.OPENING;
        stream = null;
        baseTime = 0;
        post(Event.Opening, 0);
        final String location = media.getUri().toString();
        final String userAgent = libVLC.getHttpUserAgent();
        final String referer = media.getOption(":http-referrer=");
        new Thread(() -> {
            StreamInfo info;
            try {
                info = StreamInfo.open(location, userAgent, referer);
            } catch (IOException e) {
                info = null;
            }
            opened(id, info);
        }, "MediaPlayer-open").start();
    }

    private synchronized void opened(int id, StreamInfo info) {
        if (id != session || state != State.OPENING) {
            return;
        }
        if (info == null) {
            state = State.ERROR;
            post(Event.EncounteredError, 0);
            return;
        }
        stream = info;
        audioTrack = info.audio.isEmpty() ? -1 : Math.max(info.defaultAudio, 0);
        spuTrack = info.defaultSubtitle;
        state = State.PLAYING;
        baseTime = info.length > 0 && pendingTime > 0 ? Math.min(pendingTime, info.length) : 0;
        baseClock = now();
        post(Event.Playing, 0);
        if (info.length > 0) {
            post(Event.LengthChanged, info.length);
        }
        post(Event.SeekableChanged, info.length > 0 ? 1 : 0);
        if (info.width > 0) {
            post(Event.ESAdded, IMedia.Track.Type.Video);
        }
        for (int i = 0; i < info.audio.size(); i++) {
            post(Event.ESAdded, IMedia.Track.Type.Audio);
        }
        for (int i = 0; i < info.subtitles.size(); i++) {
            post(Event.ESAdded, IMedia.Track.Type.Text);
        }
        vout.showVideo();
        clock = CLOCK.scheduleAtFixedRate(() -> tick(id), TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void tick(int id) {
        if (id != session || state != State.PLAYING) {
            return;
        }
        long time = getTime();
        if (stream.length > 0 && time >= stream.length) {
            halt(State.ENDED);
            baseTime = stream.length;
            post(Event.TimeChanged, stream.length);
            post(Event.EndReached, 0);
        } else {
            post(Event.TimeChanged, time);
        }
    }

    public synchronized void pause() {
        if (state == State.PLAYING) {
            baseTime = getTime();
            state = State.PAUSED;
            post(Event.Paused, 0);
        }
    }

    public synchronized void stop() {
        if (state == State.OPENING || state == State.PLAYING || state == State.PAUSED || state == State.ENDED) {
            halt(State.IDLE);
            post(Event.Stopped, 0);
        }
    }

    /** Ends the current playback (its open and clock are dropped) and enters the given state. */
    private void halt(State next) {
        session++;
        if (clock != null) {
            clock.cancel(false);
            clock = null;
        }
        state = next;
        pendingTime = -1;
    }

    public synchronized boolean isPlaying() {
        return state == State.PLAYING;
    }

    /** Wall clock in ms (Robolectric's SystemClock only moves when a test moves it). */
    private static long now() {
        return System.nanoTime() / 1000000;
    }

    /** The position in ms: frozen while paused, moving with the wall clock while playing. */
    synchronized long getTime() {
        return state == State.PLAYING ? baseTime + now() - baseClock : baseTime;
    }

    /**
     * Seeks when the stream has a known length; while opening, the time is applied once it opens.
     * Returns the time reached, or -1 when the stream cannot seek.
     */
    public synchronized long setTime(long time) {
        if (state == State.OPENING) {
            pendingTime = time;
            return time;
        }
        if (stream == null || stream.length <= 0 || (state != State.PLAYING && state != State.PAUSED)) {
            return -1;
        }
        baseTime = Math.max(0, Math.min(time, stream.length));
        baseClock = now();
        post(Event.TimeChanged, baseTime);
        return baseTime;
    }

    public synchronized TrackDescription[] getAudioTracks() {
        return stream == null ? null : describe(stream.audio);
    }

    public synchronized int getAudioTrack() {
        return audioTrack;
    }

    public synchronized boolean setAudioTrack(int id) {
        if (stream == null || id < -1 || id >= stream.audio.size()) {
            return false;
        }
        audioTrack = id;
        return true;
    }

    public synchronized TrackDescription[] getSpuTracks() {
        return stream == null ? null : describe(stream.subtitles);
    }

    public synchronized int getSpuTrack() {
        return spuTrack;
    }

    public synchronized boolean setSpuTrack(int id) {
        if (stream == null || id < -1 || id >= stream.subtitles.size()) {
            return false;
        }
        spuTrack = id;
        return true;
    }

    /** libVLC's shape: null without tracks, else "Disable" (id -1) and then each track by index. */
    private static TrackDescription[] describe(List<String> names) {
        if (names.isEmpty()) {
            return null;
        }
        TrackDescription[] tracks = new TrackDescription[names.size() + 1];
        tracks[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < names.size(); i++) {
            tracks[i + 1] = new TrackDescription(i, names.get(i));
        }
        return tracks;
    }

    public synchronized int getVolume() {
        return volume;
    }

    /** Returns 0, or -1 for a negative volume. */
    public synchronized int setVolume(int volume) {
        if (volume < 0) {
            return -1;
        }
        this.volume = volume;
        return 0;
    }

    /**
     * Always returns 0 here, while libVLC's version returns -1 when the renderer cannot be set.
     */
    public int setRenderer(RendererItem item) {
        return 0;
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    public void setVideoTrackEnabled(boolean enabled) {
    }

    public synchronized boolean isReleased() {
        return released;
    }

    /** Ends playback without further events. */
    public synchronized void release() {
        if (!released) {
            released = true;
            listener = null;
            halt(State.IDLE);
        }
    }

    private void post(int type, long value) {
        final Event event = new Event(type, value);
        mainHandler.post(() -> {
            EventListener l = listener;
            if (l != null) {
                l.onEvent(event);
            }
        });
    }

    /** The video output: the views the app attaches, and the video it shows while playing. */
    private final class VideoOutput implements IVLCVout {
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private SurfaceView videoView;
        private OnNewVideoLayoutListener layoutListener;
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView view) {
            synchronized (MediaPlayer.this) {
                videoView = view;
            }
        }

        @Override
        public void setSubtitlesView(SurfaceView view) {
        }

        /** Throws IllegalStateException when no video view was set. */
        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            synchronized (MediaPlayer.this) {
                if (videoView == null) {
                    throw new IllegalStateException("no video view to attach");
                }
                attached = true;
                layoutListener = listener;
                mainHandler.post(() -> {
                    for (Callback callback : callbacks) {
                        callback.onSurfacesCreated(this);
                    }
                });
                if (state == State.PLAYING || state == State.PAUSED) {
                    showVideo();
                }
            }
        }

        @Override
        public void detachViews() {
            synchronized (MediaPlayer.this) {
                if (!attached) {
                    return;
                }
                attached = false;
                layoutListener = null;
                videoView = null;
                mainHandler.post(() -> {
                    for (Callback callback : callbacks) {
                        callback.onSurfacesDestroyed(this);
                    }
                });
            }
        }

        @Override
        public boolean areViewsAttached() {
            synchronized (MediaPlayer.this) {
                return attached;
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        /** While views are attached: a video output, and the stream's video size when known. */
        void showVideo() {
            if (!attached) {
                return;
            }
            post(Event.Vout, 1);
            final OnNewVideoLayoutListener listener = layoutListener;
            final int width = stream.width;
            final int height = stream.height;
            if (listener != null && width > 0) {
                mainHandler.post(() -> listener.onNewVideoLayout(this, width, height, width, height, 1, 1));
            }
        }
    }
}
