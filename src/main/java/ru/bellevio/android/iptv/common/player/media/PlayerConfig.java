/*
 * Holds one channel's video display settings as an immutable value: scale mode, zoom percentage
 * and preferred decoder. Casting overrides the preferred decoder at read time, so a config never
 * needs to be rebuilt when a cast session starts or ends.
 */
package ru.bellevio.android.iptv.common.player.media;

/**
 * How a channel's video is shown: scale mode, zoom and decoder.
 */
public class PlayerConfig {

    public enum DecoderType {SOFTWARE, HARDWARE, HARDWARE_PLUS}

    /**
     * Scale modes; SurfaceAspectHelper switches on the order: fit inside, 16:9, 4:3, fill.
     */
    public enum ScaleMode {BEST_FIT, RATIO_16_9, RATIO_4_3, FILL}

    /**
     * Used when a channel has no settings of its own: best-fit scaling at 100 percent zoom with
     * the HARDWARE_PLUS decoder.
     */
    public static final PlayerConfig DEFAULT = new PlayerConfig(ScaleMode.BEST_FIT, 100, DecoderType.HARDWARE_PLUS);

    private final ScaleMode scaleMode;
    private final int zoomPercent;
    private final DecoderType decoderType;

    public PlayerConfig(ScaleMode scaleMode, int zoomPercent, DecoderType decoderType) {
        this.scaleMode = scaleMode;
        this.zoomPercent = zoomPercent;
        this.decoderType = decoderType;
    }

    public ScaleMode getScaleMode() {
        return scaleMode;
    }

    public int getZoomPercent() {
        return zoomPercent;
    }

    /**
     * A cast receiver decodes in hardware whatever the channel asks.
     */
    public DecoderType getDecoderType(boolean casting) {
        // The stored decoder is kept, and the override happens only on read. For example, a
        // SOFTWARE config asked with casting true returns HARDWARE, and with casting false it
        // returns SOFTWARE.
        return casting ? DecoderType.HARDWARE : decoderType;
    }
}
