/*
 * An eagerly built singleton shared by every caller of getInstance; it holds no state.
 */
package ru.bellevio.android.iptv.common.player.libvlc;

import org.videolan.libvlc.RendererItem;

/**
 * The renderer the engine sends new players to; null renders on this device. Nothing in the app
 * picks a renderer, so it is always null.
 */
public final class RendererManager {

    private static final RendererManager instance = new RendererManager();

    private RendererManager() {
    }

    public static RendererManager getInstance() {
        return instance;
    }

    public RendererItem getRenderer() {
        return null;
    }
}
