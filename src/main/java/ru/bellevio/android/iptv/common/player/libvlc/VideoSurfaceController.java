/*
 * Connects the engine's video output to SurfaceAspectHelper. The setters attach the video and
 * subtitle surfaces. onNewVideoLayout copies the reported frame size, visible size and pixel
 * aspect into the helper's fields and refreshes. MediaChanged or Error resets the helper, so the
 * old layout is not kept. setRemoteRendering hides or shows the video view, and detach releases
 * the surface and forgets the view.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import android.view.SurfaceView;
import android.view.View;

import org.videolan.libvlc.interfaces.IVLCVout;

import ru.bellevio.android.iptv.common.player.PlayerController;
import ru.bellevio.android.iptv.common.player.PlayerUi;
import ru.bellevio.android.iptv.common.player.SurfaceAspectHelper;
import ru.bellevio.android.iptv.common.player.state.PlaybackEvent;
import ru.bellevio.android.iptv.common.player.state.PlaybackEventListener;

/**
 * Sizes the engine's video surface on the player screen: takes the video layout the engine
 * reports, and hides the surface while a renderer shows the video elsewhere.
 */
final class VideoSurfaceController extends SurfaceAspectHelper
        implements PlaybackEventListener, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    private SurfaceView videoView;

    VideoSurfaceController(PlayerController controller) {
        super(controller);
    }

    void setUi(PlayerUi ui) {
        setActivity(ui);
    }

    void setVideoView(SurfaceView view) {
        videoView = view;
        attachSurface(view);
    }

    void setSubtitlesView(SurfaceView view) {
        setOverlaySurface(view);
    }

    void detach() {
        detachSurface();
        // Once the view is forgotten, setRemoteRendering has nothing to change.
        videoView = null;
    }

    void setScale(float scale) {
        setZoom(scale);
    }

    void setRemoteRendering(boolean remote) {
        SurfaceView view = videoView;
        if (view != null) {
            // The change is posted to the view's own thread, since this may be called from
            // another. INVISIBLE, unlike GONE, keeps the view's layout space.
            view.post(() -> view.setVisibility(remote ? View.INVISIBLE : View.VISIBLE));
        }
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight,
                                 int sarNum, int sarDen) {
        videoWidth = width;
        videoHeight = height;
        sourceWidth = visibleWidth;
        sourceHeight = visibleHeight;
        // The sample aspect ratio as a double. For example, 16/11 gives about 1.4545. A zero
        // denominator gives 1.0, meaning square pixels, so nothing divides by zero.
        pixelAspect = sarDen == 0 ? 1.0 : (double) sarNum / sarDen;
        refresh(true);
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    @Override
    public void onPlaybackEvent(PlaybackEvent event) {
        if (event == PlaybackEvent.MediaChanged || event == PlaybackEvent.Error) {
            reset();
        }
    }
}
