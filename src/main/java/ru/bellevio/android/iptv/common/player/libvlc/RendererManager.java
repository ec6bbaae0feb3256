package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.RendererItem;

/**
 * The renderer the engine sends new players to; null renders on this device.
 */
public final class RendererManager {

    private static final RendererManager instance = new RendererManager();

    private volatile RendererItem renderer;

    private RendererManager() {
    }

    public static RendererManager getInstance() {
        return instance;
    }

    public RendererItem getRenderer() {
        return renderer;
    }

    public void setRenderer(RendererItem renderer) {
        this.renderer = renderer;
    }
}
