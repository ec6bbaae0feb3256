/*
 * Turns raw touch events on the video screen into volume, brightness and channel-switch gestures.
 * handleTouch keeps a start point and a GestureMode across one touch sequence. Vertical swipes on
 * one outer side change volume through the playback service. On the other outer side they change
 * window brightness and save it in AppSettings. Horizontal swipes on the volume side switch to the
 * previous or next channel. Side and distance are measured against the ScreenConfig, which
 * setConfig can replace between events, and the returned flag tells the caller whether the touch
 * was taken as a gesture.
 */
package ru.bellevio.android.iptv.common.player;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import ru.bellevio.android.iptv.common.FragmentUtils;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.slide.CompatUtils;
import ru.bellevio.android.iptv.common.player.gesture.TouchGestureDetector;
import ru.bellevio.android.iptv.common.util.AppSettings;
import ru.net.tritel.tv.R;

public class GestureHandler implements TouchGestureDetector.GestureCallbacks {

    private final Activity activity;
    /**
     * When true, volume and channel swipes move to the left outer side and brightness moves to the
     * right.
     */
    private final boolean swapped;
    private ScreenConfig config;
    private final PlayerEventSource.ActivityHostState host;
    /**
     * NONE until a gesture acts. IGNORE blocks the remaining moves of a touch, and only ACTION_UP
     * or the next ACTION_DOWN clears it. Any other mode stays set until the next ACTION_DOWN.
     */
    private GestureMode mode = GestureMode.NONE;
    /**
     * -1 in either coordinate means no touch is being tracked. While a gesture runs, these hold
     * the last point that produced a change, not the original touch-down point.
     */
    private float startY = -1;
    private float startX = -1;

    private enum GestureMode {NONE, VOLUME, BRIGHTNESS, CHANNELS, IGNORE}

    boolean handleTouch(MotionEvent event, boolean vertical, boolean horizontal) {
        // Without a recorded start, for example a move that arrives after ACTION_UP, both deltas
        // are 0.
        float xDelta = startX != -1 && startY != -1 ? event.getRawX() - startX : 0.0f;
        float yDelta = startX != -1 && startY != -1 ? event.getRawY() - startY : 0.0f;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                mode = GestureMode.NONE;
                startX = event.getRawX();
                break;

            case MotionEvent.ACTION_UP:
                if (mode == GestureMode.IGNORE)
                    mode = GestureMode.NONE;

                // VOLUME, BRIGHTNESS or CHANNELS survives this reset, so the up event itself still
                // returns true.
                startX = startY = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == GestureMode.IGNORE)
                    return false;

                // A move of 10 px sideways and 30 px down gives 3.0, a vertical swipe. 30 px
                // sideways and 10 px down gives 0.33, a horizontal one. With both deltas 0 the
                // float division yields NaN, which fails both comparisons, so nothing happens.
                float xFactor = Math.abs(yDelta / xDelta);
                if (xFactor > 2.0f) { // vertical swipe
                    // no volume/brightness gestures while casting
                    if (!vertical || isCasting() || Math.abs(yDelta / config.yRange) < 0.05)
                        return false;
                    // Rebasing the start on each accepted move makes later deltas measure only the
                    // new distance, so volume and brightness change in small steps. The guard
                    // above needs at least 5% of yRange, e.g. 50 px when yRange is 1000.
                    startY = event.getRawY();
                    startX = event.getRawX();
                    // right side
                    boolean rightSidedGesture = Float.compare(startX * 7,
                            4 * config.metrics.widthPixels) > 0;
                    // left side
                    boolean leftSidedGesture = !rightSidedGesture && Float.compare(startX * 7,
                            3 * config.metrics.widthPixels) < 0;
                    // With widthPixels 1080, a point counts as right-sided when x*7 > 4320 (x
                    // above about 617) and as left-sided when x*7 < 3240 (x below about 463). The
                    // middle band starts no gesture.
                    if (leftSidedGesture || rightSidedGesture) {
                        // volume is on the right side unless the controls are swapped
                        if (rightSidedGesture ^ swapped) {
                            // Volume is tried only on a fresh touch or one already adjusting
                            // volume, and only when the setting enables it.
                            if ((mode == GestureMode.NONE || mode == GestureMode.VOLUME) && AppSettings.getInstance(activity).isVolumeGestureEnabled()) {
                                // A 100 px upward move on a 2000 px tall screen gives +0.05.
                                // Moving down gives a negative change.
                                float volumeChange = -yDelta / config.metrics.heightPixels;
                                // IGNORE is set before the call, so if no service is bound or
                                // changeVolume returns false, the rest of this touch is ignored.
                                mode = GestureMode.IGNORE;
                                PlaybackService playbackService = PlaybackServiceBinder.getService();
                                if (playbackService != null && playbackService.getVolumeController().changeVolume(volumeChange))
                                    mode = GestureMode.VOLUME;
                            }
                        } else if ((mode == GestureMode.NONE || mode == GestureMode.BRIGHTNESS) && AppSettings.getInstance(activity).isBrightnessGestureEnabled()) {
                            // Starting from 0.6, an upward move of 100 px with yRange 1000 gives
                            // 0.7, stored and shown as 70%. The result is clamped to 0.01..1.00,
                            // so it never reaches 0.
                            float delta = -yDelta / config.yRange;
                            float newBrightness = getBrightness() + delta;
                            float brightness = Math.min(Math.max(newBrightness, 0.01f), 1.00f);
                            AppSettings.getInstance(activity).setBrightness(brightness);
                            FragmentUtils.applyBrightness(activity, brightness);
                            final int percent = Math.round(brightness * 100.0f);
                            // host must be a VideoActivity here, otherwise the cast throws
                            // ClassCastException.
                            final VideoActivity videoActivity = (VideoActivity) host;
                            final String message = videoActivity.getString(R.string.brightness) + "\n"
                                    + FragmentUtils.formatPercent(percent);
                            Runnable showInfo = () -> videoActivity.showGestureInfo(message, percent);
                            videoActivity.runOnUiThread(new RunIfActiveRunnable(videoActivity, showInfo));
                            mode = GestureMode.BRIGHTNESS;
                        }
                    }
                } else if (xFactor < 2.0f) { // horiz swipe
                    // Like the vertical case, a horizontal move shorter than 5% of xRange does
                    // nothing, e.g. 54 px with xRange 1080.
                    if (!horizontal || Math.abs(xDelta / config.xRange) < 0.05)
                        return false;
                    startY = event.getRawY();
                    startX = event.getRawX();
                    // right side
                    boolean rightSidedGesture = Float.compare(startX * 7,
                            4 * config.metrics.widthPixels) > 0;
                    // left side
                    boolean leftSidedGesture = !rightSidedGesture && Float.compare(startX * 7,
                            3 * config.metrics.widthPixels) < 0;
                    // Channel swipes use the same outer side as volume. The other side does not
                    // react horizontally.
                    if ((leftSidedGesture || rightSidedGesture) && (rightSidedGesture ^ swapped)) {
                        // Only a fresh touch may switch. After one switch the mode becomes
                        // CHANNELS, so a long swipe changes the channel once until the next
                        // ACTION_DOWN.
                        if (mode == GestureMode.NONE) {
                            float delta = -xDelta / config.xRange;
                            // Right-to-left layouts mirror the direction so the same physical
                            // swipe maps to the opposite switch.
                            if (CompatUtils.isRtl())
                                delta = -delta;
                            // In a left-to-right layout, a swipe to the right gives a positive
                            // xDelta and a negative delta, which selects the previous channel. A
                            // swipe to the left selects the next one.
                            if (delta < 0) {
                                if (delta < 0.05F) {
                                    ((VideoActivity) host).player.previousChannel();
                                    mode = GestureMode.CHANNELS;
                                }
                            } else {
                                if (delta > 0.05F) {
                                    ((VideoActivity) host).player.nextChannel();
                                    mode = GestureMode.CHANNELS;
                                }
                            }
                        }
                    }
                }
                break;
        }

        // True tells the caller that this event belongs to a gesture, including the IGNORE state.
        return mode != GestureMode.NONE;
    }

    GestureHandler(Activity activity, PlayerEventSource.ActivityHostState host, ScreenConfig config, boolean flipControls) {
        this.activity = activity;
        this.host = host;
        this.config = config;
        this.swapped = flipControls;
    }

    @Override
    public float getBrightness() {
        // A value of -1 means the window has no brightness override and follows the system
        // setting. In that case 0.6 is used as the starting point for gesture changes.
        float windowBrightness = activity.getWindow().getAttributes().screenBrightness;

        float brightness;
        if (Float.compare(windowBrightness, -1) != 0)
            brightness = windowBrightness;
        else
            brightness = 0.6f;

        return brightness;
    }

    @Override
    public void setBrightness(float brightness) {
        // Same persist-then-apply pair as the brightness gesture, so a value set here is also the
        // one saved in settings.
        AppSettings.getInstance(activity).setBrightness(brightness);
        FragmentUtils.applyBrightness(activity, brightness);
    }

    @Override
    public boolean isCasting() {
        return ChromecastService.getInstance(activity).isCasting();
    }

    /**
     * Replaces the geometry used by the next move events. The start point and mode of a running
     * touch are kept.
     */
    public void setConfig(ScreenConfig config) {
        this.config = config;
    }

    /**
     * Geometry for gesture math. metrics decides sides and the volume scale, xRange and yRange
     * scale the distance thresholds and the brightness and channel deltas, and orientation is only
     * carried along.
     */
    static class ScreenConfig {
        DisplayMetrics metrics;
        int xRange;
        int yRange;
        int orientation;

        ScreenConfig(DisplayMetrics metrics, int xRange, int yRange, int orientation) {
            this.metrics = metrics;
            this.xRange = xRange;
            this.yRange = yRange;
            this.orientation = orientation;
        }

        @Override
        public String toString() {
            return "ScreenConfig{" +
                    "metrics=" + metrics +
                    ", xRange=" + xRange +
                    ", yRange=" + yRange +
                    ", orientation=" + orientation +
                    '}';
        }
    }
}
