/*
 * Sizes a video SurfaceView, and an optional overlay surface, inside its FrameLayout parent from
 * the source aspect, pixel aspect, scale mode and zoom. attachSurface listens to the parent's
 * layout changes, which post a refresh on the main thread. refresh calls updateSurfaceLayout,
 * which uses computeLayout to fill the view's layout params, applies them on the UI thread and
 * reports the size to the controller at once. setActivity subscribes an observer to the app's
 * playback entry, which copies the channel's scale mode and zoom and resets sizes when the channel
 * changes.
 */
package ru.bellevio.android.iptv.common.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import ru.bellevio.android.iptv.common.AppContainer;
import ru.bellevio.android.iptv.common.chromecast.ChromecastService;
import ru.bellevio.android.iptv.common.player.media.ChannelItem;
import ru.bellevio.android.iptv.common.player.media.PlaybackEntry;
import ru.bellevio.android.iptv.common.player.media.PlayerConfig;

public class SurfaceAspectHelper implements View.OnLayoutChangeListener {
    private static final String TAG = SurfaceAspectHelper.class.getSimpleName();

    protected final PlayerController controller;
    /**
     * Decoded video size. computeLayout scales the fitted size by videoWidth/sourceWidth and
     * videoHeight/sourceHeight, so equal values leave the fit unchanged.
     */
    protected int videoWidth;
    protected int videoHeight;

    protected PlayerEventSource activity;
    private SurfaceView surfaceView;
    private SurfaceView overlaySurface;

    /**
     * Divisors in computeLayout and the base of the aspect ratio. reset() zeroes them, so they
     * need positive values before a layout gives usable sizes.
     */
    protected int sourceWidth;
    protected int sourceHeight;
    protected PlayerConfig.ScaleMode scaleMode = PlayerConfig.ScaleMode.BEST_FIT;
    protected float zoom = 1.0F;
    /**
     * Applied only in the first computeLayout after a refresh. aspectApplied then stays true until
     * the next refresh, and later layouts use the plain source width.
     */
    protected volatile double pixelAspect = 1.0D;
    protected boolean aspectApplied;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PlayerStateObserver observer;
    /**
     * Set by updateSurfaceLayout from computeLayout's result. refresh and reset clear it, and
     * early returns leave it false.
     */
    private boolean layoutValid;

    /**
     * The observer is detached from the old screen before it is attached to the new one, so it is
     * never registered twice. Passing null also drops the surface listener and the overlay.
     */
    public void setActivity(PlayerEventSource activity) {
        if (this.activity != null) {
            AppContainer.getInstance().getPlaybackEntry().removeObserver(this.observer);
        }

        this.activity = activity;
        if (activity == null) {
            this.detachSurface();
            overlaySurface = null;
        } else {
            AppContainer.getInstance().getPlaybackEntry().observe(this.observer);
        }

    }

    /**
     * Single shared instance so onLayoutChange can remove a pending post before posting again.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh(true);
        }
    };

    public SurfaceAspectHelper(PlayerController controller) {
        this.controller = controller;
        this.observer = new PlayerStateObserver();
    }

    public void setOverlaySurface(SurfaceView surface) {
        this.overlaySurface = surface;
    }

    /**
     * The listener goes only to the parent the view has at this moment. A view without a parent
     * gets no layout-driven refreshes until it is attached again.
     */
    public void attachSurface(@NonNull SurfaceView view) {
        this.surfaceView = view;
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((View)parent).addOnLayoutChangeListener(this);
        }

        this.refresh(true);
    }

    public final void detachSurface() {
        SurfaceView view = this.surfaceView;
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((View)parent).removeOnLayoutChangeListener(this);
            }
        }

        this.surfaceView = null;
    }

    /**
     * With layout false, only the flags are cleared. The next layout pass then re-applies the
     * pixel aspect.
     */
    public void refresh(boolean layout) {
        this.aspectApplied = false;
        this.layoutValid = false;
        if (layout) {
            this.updateSurfaceLayout();
        }

    }

    public boolean isLayoutValid() {
        return this.layoutValid;
    }

    /**
     * Example: parent 1920x1080 (aspect 1.778) and source 720x576 with pixel aspect 1 (aspect
     * 1.25). Case 0 keeps the height and sets width 1080*1.25 = 1350, giving 1350x1080 with bars.
     * Case 3 keeps the width and sets height 1920/1.25 = 1536, overflowing vertically. Zoom 1.0
     * with video equal to source leaves these numbers as they are. This implementation always
     * returns true.
     */
    protected boolean computeLayout(int width, int height, ViewGroup.LayoutParams params, PlayerController.VideoGeometry size) {
        double layoutWidth = width;
        double layoutHeight = height;
        double aspectWidth;
        if (Double.compare(1.0D, this.pixelAspect) != 0 && !this.aspectApplied) {
            aspectWidth = (double)this.sourceWidth * this.pixelAspect;
            this.aspectApplied = true;
        } else {
            aspectWidth = this.sourceWidth;
        }
        double aspectRatio = aspectWidth / (double)this.sourceHeight;

        double screenAspect = layoutWidth / layoutHeight;
        // Depends on the declaration order of ScaleMode. 0 fits inside the area, 1 forces
        // 16:9, 2 forces 4:3, 3 fills the area and crops. Reordering the constants changes this
        // mapping.
        switch (this.scaleMode.ordinal()) {
            case 0:
                if (!(screenAspect < aspectRatio)) {
                    layoutWidth = layoutHeight * aspectRatio;
                } else {
                    layoutHeight = layoutWidth / aspectRatio;
                }
                break;
            case 1:
                // Cases 1 and 2 ignore the source aspect and fit a fixed 16:9 or 4:3 box the same
                // way as case 0.
                aspectRatio = 1.7777777777777777D;
                if (!(screenAspect < 1.7777777777777777D)) {
                    layoutWidth = layoutHeight * aspectRatio;
                } else {
                    layoutHeight = layoutWidth / aspectRatio;
                }
                break;
            case 2:
                aspectRatio = 1.3333333333333333D;
                if (!(screenAspect < 1.3333333333333333D)) {
                    layoutWidth = layoutHeight * aspectRatio;
                } else {
                    layoutHeight = layoutWidth / aspectRatio;
                }
                break;
            case 3:
                if (!(screenAspect > aspectRatio)) {
                    layoutWidth = layoutHeight * aspectRatio;
                } else {
                    layoutHeight = layoutWidth / aspectRatio;
                }
                break;
            // Any other ordinal keeps the parent's own width and height, stretching the video.
            default:
                break;
        }

        // The view's own LayoutParams object is changed here, before the UI-thread update applies
        // it.
        params.width = (int) Math.ceil(layoutWidth * this.zoom * this.videoWidth / this.sourceWidth);
        params.height = (int) Math.ceil(layoutHeight * this.zoom * this.videoHeight / this.sourceHeight);
        size.width = params.width;
        size.height = params.height;
        return true;
    }

    protected void updateSurfaceLayout() {
        SurfaceView view = this.surfaceView;
        PlayerEventSource screen = this.activity;
        if (view != null && screen != null) {
            // The parent must be a FrameLayout, otherwise the cast throws.
            FrameLayout parent = (FrameLayout)view.getParent();
            if (parent == null) {
                return;
            }

            int w = parent.getWidth();
            int h = parent.getHeight();
            // A parent that has not been measured yet has zero area. The method returns with
            // layoutValid still false and waits for the next layout change.
            if (w * h == 0) {
                Log.e(TAG, "Invalid surface size");
                return;
            }

            // If the parent has not yet been laid out for the new orientation, width and height are
            // swapped to match it.
            boolean portrait = ((Context) screen).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Example: a portrait configuration while the parent still reports 1920x1080 is
            // treated as 1080x1920.
            if (w > h && portrait || w < h && !portrait) {
                int i = w;
                w = h;
                h = i;
            }

            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            PlayerController.VideoGeometry size = new PlayerController.VideoGeometry();
            this.layoutValid = this.computeLayout(w, h, layoutParams, size);
            // The surface is read again when the runnable runs, so a detach in between skips the
            // update. The overlay receives the same params object and therefore the same size.
            final Runnable doUpdate = new Runnable() {
                @Override
                public void run() {
                    SurfaceView current = surfaceView;
                    if (current == null) {
                        return;
                    }

                    current.setLayoutParams(layoutParams);
                    current.invalidate();
                    SurfaceView overlay = overlaySurface;
                    if (overlay != null) {
                        overlay.setLayoutParams(layoutParams);
                        overlay.invalidate();
                    }

                }
            };
            PlayerEventSource currentScreen = this.activity;
            if (currentScreen != null) {
                currentScreen.runOnUiThread(doUpdate);
            }

            // The controller gets the size right away on the calling thread, possibly before the
            // posted view update has run.
            this.controller.updateVideoLayout(size);
        }
    }

    /**
     * Clears sizes and pixel aspect when the channel changes. Scale mode and zoom are kept.
     */
    protected void reset() {
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.sourceWidth = 0;
        this.sourceHeight = 0;
        this.pixelAspect = 1.0D;
        this.layoutValid = false;
    }

    /**
     * Only a real change triggers a relayout, so setting the same mode again costs nothing.
     */
    public void setScaleMode(PlayerConfig.ScaleMode mode) {
        if (this.scaleMode != mode) {
            this.scaleMode = mode;
            this.refresh(true);
        }

    }

    public void setZoom(float zoom) {
        if (this.zoom != zoom) {
            this.zoom = zoom;
            this.refresh(true);
        }

    }

    @Override
    public void onLayoutChange(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        // Only bound changes count. Removing the pending runnable before posting merges a burst of
        // layout changes into one refresh on the main thread.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            mainHandler.removeCallbacks(refreshRunnable);
            mainHandler.post(refreshRunnable);
        }
    }

    /**
     * Observes the playback entry and keeps the last channel and decoder type, so repeated updates
     * with unchanged settings cause no work.
     */
    private class PlayerStateObserver implements Observer {
        private ChannelItem lastSource;
        private PlayerConfig.DecoderType lastDecoderType;

        @Override
        public void onChanged(@Nullable Object o) {
            PlaybackEntry entry = (PlaybackEntry)o;
            if (entry == null) {
                // A cleared entry only restores the defaults and forgets the last channel. No
                // refresh runs, so the current surface size stays until something else refreshes
                // it.
                scaleMode = PlayerConfig.ScaleMode.BEST_FIT;
                zoom = 1.0F;
                lastSource = null;
                lastDecoderType = null;
            } else {
                ChannelItem source = entry.getChannel();
                PlayerConfig config = source.getPlayerConfig();

                PlayerConfig.ScaleMode mode = config.getScaleMode();
                // The percent becomes a factor, e.g. 150 gives zoom 1.5.
                float scale = config.getZoomPercent() / 100.0F;
                boolean sourceChanged = !source.isSameChannel(this.lastSource);
                if (sourceChanged)
                    reset();

                // activity is non-null here because the observer is registered only while a screen
                // is set. It must be a Context for this cast.
                PlayerConfig.DecoderType decoderType = config.getDecoderType(ChromecastService.getInstance((Context) activity).isCasting());
                if (scaleMode != mode || Float.compare(zoom, scale) != 0 || sourceChanged || decoderType != lastDecoderType) {
                    // A layout pass runs only when mode or zoom change on the same channel. A new
                    // channel or a decoder change alone calls refresh(false), which just clears
                    // the flags.
                    boolean relayout = (scaleMode != mode || zoom != scale) && !sourceChanged;
                    scaleMode = mode;
                    zoom = scale;

                    lastSource = source;
                    lastDecoderType = decoderType;
                    refresh(relayout);
                }
            }
        }
    }


}
