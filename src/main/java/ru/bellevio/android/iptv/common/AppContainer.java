/*
 * Holds one process-wide AppContainer whose fields are filled by init, so init has to run before
 * any getter returns something other than null. The controller registry tracks playback control
 * fragments through weak references. Two ObservableValue slots carry the current playback entry
 * and programme for observers across screens.
 */
package ru.bellevio.android.iptv.common;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.bellevio.android.iptv.common.player.MediaControllerFragment;
import ru.bellevio.android.iptv.common.util.ObservableValue;

/**
 * The app-wide parts: who owns the user's data, the playback controls on screen, what plays and
 * its guide programme.
 */
public class AppContainer {

    private static AppContainer instance;

    /**
     * The playlist whose data is being used.
     */
    public interface Owner {
        String getId();
    }

    /**
     * The playback controls on screen, newest last; gone screens drop out.
     */
    public static class ControllerRegistry {
        private final List<WeakReference<MediaControllerFragment>> controllers = new ArrayList<>();

        /**
         * Removing the controller first keeps one entry per controller and moves a re-registered
         * one to the newest end.
         */
        public synchronized void register(MediaControllerFragment controller) {
            unregister(controller);
            controllers.add(new WeakReference<>(controller));
        }

        public synchronized void unregister(MediaControllerFragment controller) {
            // Walks backwards so that removals do not shift entries still to be checked; cleared
            // references are pruned on the same pass.
            for (int i = controllers.size() - 1; i >= 0; i--) {
                MediaControllerFragment c = controllers.get(i).get();
                if (c == null || c == controller) {
                    controllers.remove(i);
                }
            }
        }

        /**
         * The newest registered controls still shown, or null.
         */
        public synchronized MediaControllerFragment getActive() {
            for (int i = controllers.size() - 1; i >= 0; i--) {
                MediaControllerFragment c = controllers.get(i).get();
                // Skips collected fragments and fragments no longer added to an activity, falling
                // back to older registrations.
                if (c != null && c.isAdded()) {
                    return c;
                }
            }
            return null;
        }
    }

    private Context context;
    private ControllerRegistry controllerRegistry;
    private ObservableValue playbackEntry;
    private ObservableValue currentProgram;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized AppContainer getInstance() {
        if (instance == null) {
            instance = new AppContainer();
        }
        return instance;
    }

    /**
     * A second call replaces the registry and both values, so holders obtained earlier keep the
     * old objects.
     */
    void init(Context context) {
        this.context = context.getApplicationContext();
        controllerRegistry = new ControllerRegistry();
        playbackEntry = new ObservableValue();
        currentProgram = new ObservableValue();
    }

    public Owner getOwner() {
        // The id is read once here, and the returned Owner keeps answering with it even after the
        // current playlist changes.
        final long playlistId = FragmentUtils.getCurrentPlaylistId(context);
        return () -> String.valueOf(playlistId);
    }

    public ControllerRegistry getControllerRegistry() {
        return controllerRegistry;
    }

    /**
     * The PlaybackEntry being played, null when nothing plays.
     */
    public ObservableValue getPlaybackEntry() {
        return playbackEntry;
    }

    /**
     * The ChannelCurrentProgram of what plays, null without one.
     */
    public ObservableValue getCurrentProgram() {
        return currentProgram;
    }
}
